/*
 * Splash adapter around a third-party full-screen ad. handle() resolves the activity and config
 * center, starts the splash timer and starts AdFullScreen with this adapter as its listener.
 * Receiving the ad stops the timer and shows it, and display reports success. Failure, timeout and
 * finish each send an end-of-play report to the core listener and then drop it. Clicks are counted
 * on the splash core.
 */
package com.elritia.fm.adp.a2;

import android.app.Activity;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.splash.FmSplashCore;
import com.elritia.fm.util.L;
import com.elritia.fm.ycm.android.ads.api.AdFsListener;
import com.elritia.fm.ycm.android.ads.api.AdFullScreen;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaSplashApiAdapter extends FmAdapter implements AdFsListener {
	private FmConfigInterface configInterface;
	private FmConfigCenter configCenter;
	private Activity activity;
	private AdFullScreen adFullScreen;
	/**
	 * Makes onFinishFullScreenAd send playEnd at most once per request; handle() sets it back to
	 * true for each new request.
	 */
	private boolean finishPending = true;

	public AXdXCXhXiXnXaSplashApiAdapter(FmConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		if (adFullScreen != null) {
			adFullScreen.stop();
		}
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener = null;
		}

	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "adchina api splash handle");

		configInterface = adsMogoConfigInterfaceReference.get();
		if(configInterface == null)return;
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if(activityReference == null)return;
		activity = activityReference.get();
		if(activity == null)return;
		configCenter = configInterface.getFmConfigCenter();
		if(configCenter == null)return;
		this.startSplashTimer();
		finishPending = true;
		adFullScreen = new AdFullScreen(activity, this.getRation().key);
		adFullScreen.setAdFsListener(this);
		adFullScreen.start();
	}

	@Override
	public void onClickFullScreenAd() {
		L.d("AdsMOGO SDK", " adchana splash onClickFullScreenAd");
		FmSplashCore core = (FmSplashCore)adsmogosplashCoreReference.get();
		if(core != null) {
			core.countClick(this.getRation());
		}
		

	}

	@Override
	public void onDisplayFullScreenAd() {
		L.d_developer("AdsMOGO SDK", "adchinaSplash onDisplayFullScreenAd");
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			// Success leaves the listener set, so a later finish can still send playEnd.
			adsMogoCoreListener.requestAdSuccess(null, 21);
		}

	}

	@Override
	public void onEndFullScreenLandpage() {

	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		L.e("AdsMOGO SDK", "adchina splash onFailedToReceiveFullScreenAd");
		shoutdownTimer();
		// The listener call is wrapped so that an exception from it still lets the listener be
		// cleared below.
		try {
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.ErrorPlayEnd();
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adchina splash onFailedToReceiveFullScreenAd  "
					+ e.getMessage());
		}
		adsMogoCoreListener = null;
	}

	@Override
	public void onFinishFullScreenAd() {
		if(finishPending) {
			L.d("AdsMOGO SDK", "adchina splash onFinishFullScreenAd");
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.playEnd();
				adsMogoCoreListener = null;
			}
			finishPending = false;
		}
	}

	@Override
	public void onReceiveFullScreenAd() {
		L.d("AdsMOGO SDK", "adchina splash onReceiveFullScreenAd ");
		// The timer stops on receipt, so the time spent showing the ad does not count against the
		// request.
		shoutdownTimer();
		if (adFullScreen != null) {
			adFullScreen.showFs();
		}
	}

	@Override
	public void onStartFullScreenLandPage() {

	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdChina splash Time out");
		try {
			adsMogoCoreListener.ErrorPlayEnd();
			if (adFullScreen != null) {
				// Detaching this adapter from the ad keeps later ad callbacks from reaching it
				// after the timeout has already reported.
				this.adFullScreen.setAdFsListener(null);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AdChina splash error " + e.getMessage());
		}
		adsMogoCoreListener = null;
	}
}
