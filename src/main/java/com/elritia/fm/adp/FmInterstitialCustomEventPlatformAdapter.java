/*
 * Base class for interstitial adapters whose real loading and showing is done by subclass hooks.
 * handle() starts the full timer and then calls startRequestInterstitialAd; showInterstitialAd
 * forwards to startShowInterstitialAd; clearCache ends with onFinishClearCache. Subclasses report
 * progress through the notifyAdsmogo* methods, which turn into the inherited send* calls. A
 * successful show arms a 90-second close timer, and whichever comes first, a close notification or
 * CloseTimeoutTask firing, cancels the timer and sends the closed event. App IDs are read from the
 * ration key, which is parsed as a JSON object.
 */
package com.elritia.fm.adp;

import android.app.Activity;

import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

public abstract class FmInterstitialCustomEventPlatformAdapter extends FmAdapter {
	/**
	 * Holds the timer while a shown ad is waiting for its close, and is null otherwise.
	 */
	private Timer closeTimer = null;

	public abstract void startRequestInterstitialAd();

	public abstract void startShowInterstitialAd();

	public abstract void onFinishClearCache();

	public FmInterstitialCustomEventPlatformAdapter(FmConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform start,name:"+ration.name);
	}
	
	/**
	 * Parses the ration key again on every call and reads one string field. A malformed key or a
	 * missing field is logged and gives an empty string; for example, key {"APPID-1":"x"} gives
	 * "x" for APPID-1 and "" for APPID-2.
	 */
	private String readKeyValue(String jsonkey) {
		L.d("AdsMOGO SDK", "FmInterstitialCustomEventPlatform getAPPID");
		String result = "";
		try {
			JSONObject ids = new JSONObject(this.getRation().key);
			result = ids.getString(jsonkey);
		} catch (Exception e) {
			L.e("AdsMOGO SDK","CustomEventPlatform getAPPID error:" + e.getMessage());
		}
		return result;
	}
	
	protected String getAdsPlatformName() {
		String name = "";
		if(getRation() != null)
			name = getRation().name;
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform getAdsPlatformName:" + name);
		return name;
	}
	
	public String getAPPID_1 () {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform getAPPID_1");
		 return  readKeyValue("APPID-1");
	}
	
	public String getAPPID_2 () {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform getAPPID_2");
		 return  readKeyValue("APPID-2");	
	}
	

	/**
	 * Cancels and drops the current timer if there is one, so calling it with no timer armed does
	 * nothing.
	 */
	final void stopCloseTimer() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform shoutdownColseedTimer");
		if(closeTimer != null) {
			closeTimer.cancel();
			closeTimer = null;
		}
	}

	/**
	 * Follows the config interface and then its weak activity reference, and returns null as soon
	 * as any link in that chain has been cleared.
	 */
	protected Activity getCurrActivity() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform getFmActivity");
		Activity activity = null;
		WeakReference<Activity> activityReference;
		FmConfigInterface adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if(adsMogoConfigInterface == null) return activity;
		activityReference = adsMogoConfigInterface.getActivityReference();
		if(activityReference == null) return activity;
		
		activity = activityReference.get();
		if(activity == null){
		
			return null;
				
		}
		return activity;
	}	

	@Override
	public void clearCache() {
    	L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform onFinishClearCache");
		super.clearCache();
		onFinishClearCache();
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {

	}
	
	@Override
	public void handle() {
		// The timer starts before the subclass request so that it covers the whole request.
		this.startFullTimer();
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform startRequestInterstitialAd");
		this.startRequestInterstitialAd();
	}
	
	protected void notifyAdsmogoAdClicked() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
		this.sendInterstitialClickCount();
	}
	
	protected void notifyAdsmogoAdCloseed() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
		stopCloseTimer();
		sendInterstitialCloseed(false);
	}
	
	
	protected void notifyAdsmogoAdRequestAdFail() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		sendInterstitialRequestResult(false);
	}

	protected void notifyAdsmogoAdRequestAdSuccess() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		sendInterstitialRequestResult(true);
	
	}
	
	protected void notifyAdsmogoAdShowSuccess() {
		sendInterstitialShowSucceed();
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform startColseedTimer");
		// Cancelling first stops a repeated show from leaving an earlier timer running. The new
		// timer fires CloseTimeoutTask after 90000 ms (90 s) unless a close notification cancels
		// it first.
		stopCloseTimer();
		closeTimer = new Timer();
		closeTimer.schedule(new CloseTimeoutTask(this), 90000);
		
	}
	
	
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK","ad : " + getAdsPlatformName() + " time out");
		
	

		sendInterstitialRequestResult(false);
	

	}
	
	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform startShowInterstitialAd");
		super.showInterstitialAd();
		this.startShowInterstitialAd();
	}

}
