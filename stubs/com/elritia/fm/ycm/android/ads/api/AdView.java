// Stand-in for the banner view of the type-21 ad network's SDK (outside code whose protocol is not in the tree): shows a plain banner naming its ad space, reports it received, and reports clicks.
package com.elritia.fm.ycm.android.ads.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {
	private String adspaceId;
	private AdBannerListener listener;

	public AdView(Activity activity, String adspaceId, boolean animation, boolean debug) {
		super(activity);
		this.adspaceId = adspaceId;
	}

	/** -1 shows one ad without refreshing; this stand-in never refreshes. */
	public void setAdRefreshTime(int seconds) {
	}

	public void setAdBannerListener(AdBannerListener listener) {
		this.listener = listener;
	}

	public void start() {
		TextView banner = new TextView(getContext());
		banner.setText("AD " + adspaceId);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(255, 224, 130));
		banner.setGravity(Gravity.CENTER);
		banner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickBanner(AdView.this);
				}
			}
		});
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}
}
