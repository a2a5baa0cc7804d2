// Stand-in for the banner listener of the type-21 ad network's SDK (outside code, not in the tree).
package com.elritia.fm.ycm.android.ads.api;

public interface AdBannerListener {
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onClickBanner(AdView adView);
}
