// Stand-in for the full-screen ad listener of the type-21 ad network's SDK (outside code, not in the tree).
package com.elritia.fm.ycm.android.ads.api;

public interface AdFsListener {
	void onReceiveFullScreenAd();

	void onFailedToReceiveFullScreenAd();

	void onDisplayFullScreenAd();

	void onClickFullScreenAd();

	void onStartFullScreenLandPage();

	void onEndFullScreenLandpage();

	void onFinishFullScreenAd();
}
