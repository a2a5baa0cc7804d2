/*
 * Banner adapter that wraps a third-party AdView. handle() resolves the activity and config center
 * and configures the static AdManager. For ad type 2 it then starts the timer, builds layout
 * parameters for the configured banner size, adds the view through the config interface and starts
 * it. Results arrive through the AdBannerListener callbacks or requestTimeOut, and every path ends
 * in notifyResult, which stops the timer and reports once before dropping the listener. clearCache
 * removes the view's children and drops both the view and the listener.
 */
package com.elritia.fm.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.FmScreenCalc;
import com.elritia.fm.util.FmSize;
import com.elritia.fm.util.L;
import com.elritia.fm.ycm.android.ads.api.AdBannerListener;
import com.elritia.fm.ycm.android.ads.api.AdView;
import com.elritia.fm.ycm.android.ads.common.AdManager;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaApiAdapter extends FmAdapter implements
	AdBannerListener {
	private AdView adView;
	private Activity activity;
	private boolean reportFailure = true;
	
	private FmConfigInterface configInterface;
	private FmConfigCenter configCenter;
	public AXdXCXhXiXnXaApiAdapter(FmConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * Stops the timer, then reports only when the activity is alive and the listener is set; a
	 * failure also drops the interstitial-closed listener. The core listener is nulled afterwards,
	 * so a callback that arrives after a timeout reports nothing.
	 */
	private void notifyResult(boolean success, ViewGroup viewGroupToRemove) {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!success) {
				if(adsMogoInterstitialCloseedListener != null)adsMogoInterstitialCloseedListener = null;
				adsMogoCoreListener.requestAdFail(viewGroupToRemove);
			} else {
				adsMogoCoreListener.requestAdSuccess(viewGroupToRemove, 21);
			}
			adsMogoCoreListener = null;
		}
	}
	

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "ycm banner clearCache");
		if (adView != null) {
			adView.removeAllViews();
			adView = null;
		}
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "ycm banner finish");
	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "ycm banner api handle");
		configInterface = adsMogoConfigInterfaceReference.get();
		if(configInterface == null)return;
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if(activityReference == null)return;
		
		activity = activityReference.get();
		if(activity == null)return;
		configCenter = configInterface.getFmConfigCenter();
		if(configCenter == null)return;
		// Any exception while configuring AdManager fails the request before the timer starts or a
		// view is created.
		try {
			AdManager.setAnimation(false);
			AdManager.setLocationManager((LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE));
			AdManager.setDebugMode(false);
			AdManager.setLogMode(true);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adhcina err :" + e);
			notifyResult(false, null);
			return;
		}

		/* Dynamically add AdView. */
		try {
			if (configCenter.getAdType() == 2) {
				this.startTimer();
				adView = new AdView(this.activity, this.getRation().key, true,
						false);
				RelativeLayout.LayoutParams adLayoutParams = null;
				double density = FmScreenCalc.getDensity(activity);
				// The standard banner gets a fixed 320x50 dp size converted with the screen
				// density. The medium and larger sizes are allowed only when getIsOtherSizes is
				// true; like the automatic-screen size, they use wrap_content and follow screen
				// rotation.
				if (configCenter.getAdSize() == FmSize.AdsMoGoBanner) {
					int widthAd = FmScreenCalc.convertToScreenPixels(320, density);
					int heightAd = FmScreenCalc.convertToScreenPixels(50, density);
					adLayoutParams = new RelativeLayout.LayoutParams(widthAd, heightAd);
				} else if (configCenter.getAdSize() == FmSize.AdsMoGoMediumBanner) {
					if(!this.configInterface.getIsOtherSizes()){
						// The view already exists at this point, so it is passed for removal.
						notifyResult(false, adView);
						return;
					}
					AdManager.setRelateScreenRotate(activity, true);
					adLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else if (configCenter.getAdSize() == FmSize.AdsMoGoLargerBanner) {
					if(!this.configInterface.getIsOtherSizes()){
						notifyResult(false, adView);
						return;
					}
					AdManager.setRelateScreenRotate(activity, true);
					adLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else if(configCenter.getAdSize() == FmSize.FmAutomaticScreen) {
					AdManager.setRelateScreenRotate(activity, true);
					adLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				configInterface.addMogoView(adView, adLayoutParams);
				this.reportFailure = true;
				adView.setAdRefreshTime(-1);
				// The listener is set before start() so that the callbacks which follow reach this
				// adapter.
				adView.setAdBannerListener(this);
				adView.start();
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				notifyResult(false, null);
			}
		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is caught here; it fails the request and passes
			// whatever view exists, possibly null, for removal.
			notifyResult(false, adView);
			L.e("AdsMOGO SDK", "ycm banner err :" + e);
		}

	}

	@Override
	public void onReceiveAd(AdView adView) {
		L.d_developer("AdsMOGO SDK", "ycm banner BannerAd success");
		// Returns without reporting once the activity is finishing. notifyResult would also skip
		// the report, but returning here also happens before the timer is stopped.
		if (activity.isFinishing())
			return;
		this.notifyResult(true, adView);
	}

	@Override
	public void onFailedToReceiveAd(AdView adView) {
		L.d("AdsMOGO SDK", "ycm banner onFailedToReceiveAd");
		// Passes the adapter's own view for removal, then clears the drawing cache of the view
		// given to the callback.
		this.notifyResult(false, this.adView);
		adView.destroyDrawingCache();
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ycm banner Time out");
		this.notifyResult(false, adView);
	}

	@Override
	public void onClickBanner(AdView view) {
		
	}
}
