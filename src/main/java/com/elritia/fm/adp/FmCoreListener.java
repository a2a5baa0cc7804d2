/*
 * Callbacks an adapter uses to report a request's outcome and the end of an ad; the view argument
 * may be null, as the interstitial results pass it.
 */
package com.elritia.fm.adp;

import android.view.ViewGroup;

/** Receives an adapter's result; the banner core and the splash core implement it. */
public interface FmCoreListener {
	void requestAdSuccess(ViewGroup view, int platformType);

	void requestAdSuccess(ViewGroup view, int platformType, int width, int height);

	void requestAdFail(ViewGroup view);

	void playEnd();

	void ErrorPlayEnd();
}
