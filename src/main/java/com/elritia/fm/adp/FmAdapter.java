/*
 * Base class of the ad network adapters. It holds the ration, weak references to the configuration
 * owner and the core, the listener that receives results, and one request timer. A subclass starts
 * the timer when it sends a request. The timer ends either by a result, which cancels it, or by
 * RequestTimeoutTask, which leads to requestTimeOut. Interstitial results, clicks and closes are
 * passed to the listener or the core.
 */
package com.elritia.fm.adp;

import com.elritia.fm.controller.FmCore;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;

/** Base of every ad network adapter: holds its ration, the layout and core references and the request timer. */
public abstract class FmAdapter {
	/** HTTP timeout of an ad request, in milliseconds. */
	public static final int TIMEOUT_TIME = 10000;

	/**
	 * The references are weak so an adapter doesn't keep the configuration owner or the core
	 * alive; every read must handle null.
	 */
	public WeakReference<FmConfigInterface> adsMogoConfigInterfaceReference;
	public WeakReference<FmCore> adsMogoCoreReference;
	public WeakReference adsmogosplashCoreReference;
	public FmCoreListener adsMogoCoreListener;
	public Object adsMogoInterstitialCloseedListener;
	private Ration ration;
	private Timer timer;

	public FmAdapter(FmConfigInterface configInterface, Ration ration) {
		this.adsMogoConfigInterfaceReference = new WeakReference<FmConfigInterface>(configInterface);
		this.ration = ration;
	}

	public abstract void handle();

	public abstract Ration click();

	public abstract void finish();

	public Ration getRation() {
		return ration;
	}

	public void clearCache() {
		shoutdownTimer();
	}

	public void requestTimeOut() {
		shoutdownTimer();
	}

	public void onStaleDatedTimeOut() {
	}

	public void onPageComplete() {
	}

	public void showInterstitialAd() {
	}

	protected void startTimer() {
		startTimer(TIMEOUT_TIME);
	}

	/**
	 * Synchronized with shoutdownTimer so a restart and a cancel from different threads don't race
	 * on timer. Any running timer is cancelled first, so at most one timeout task is pending per
	 * adapter.
	 */
	protected synchronized void startTimer(int timeout) {
		shoutdownTimer();
		timer = new Timer();
		timer.schedule(new RequestTimeoutTask(this), timeout);
	}

	protected void startFullTimer() {
		startTimer(TIMEOUT_TIME);
	}

	protected void startSplashTimer() {
		startTimer(TIMEOUT_TIME);
	}

	protected synchronized void shoutdownTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void sendInterstitialRequestResult(boolean success) {
		// The timer is cancelled before reporting, so the timeout doesn't fire after the result is
		// out.
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			if (success) {
				// Success passes no view, only the ration's type.
				adsMogoCoreListener.requestAdSuccess(null, ration.type);
			} else {
				adsMogoCoreListener.requestAdFail(null);
			}
		}
	}

	protected void sendInterstitialShowSucceed() {
		L.d("AdsMOGO SDK", "interstitial shown: " + ration.name);
	}

	protected void sendInterstitialClickCount() {
		// If the core is already gone, the click is not counted.
		FmCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(ration);
		}
	}

	protected void sendInterstitialCloseed(boolean closedByUser) {
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.playEnd();
		}
	}
}
