// Stand-in for the full-screen (splash) ad of the type-21 ad network's SDK (outside code whose protocol is not in the tree): shows a plain full-screen ad naming its ad space for a few seconds, and reports receipt, display, clicks and the end.
package com.elritia.fm.ycm.android.ads.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdFullScreen {
	/** How long a shown ad stays, in milliseconds. */
	public static long showTime = 3000;
	private Activity activity;
	private String adspaceId;
	private AdFsListener listener;
	private Dialog dialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			stop();
			if (listener != null) {
				listener.onFinishFullScreenAd();
			}
		}
	};

	public AdFullScreen(Activity activity, String adspaceId) {
		this.activity = activity;
		this.adspaceId = adspaceId;
	}

	public void setAdFsListener(AdFsListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveFullScreenAd();
				}
			}
		});
	}

	public void showFs() {
		TextView ad = new TextView(activity);
		ad.setText("AD " + adspaceId);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.rgb(255, 224, 130));
		ad.setGravity(Gravity.CENTER);
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickFullScreenAd();
				}
			}
		});
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(ad);
		dialog.setCancelable(false);
		dialog.show();
		if (listener != null) {
			listener.onDisplayFullScreenAd();
		}
		handler.postDelayed(finishTask, showTime);
	}

	/** Closes the ad without reporting its end. */
	public void stop() {
		handler.removeCallbacks(finishTask);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
