/*
 * Rotation engine of one FmLayout, run on the layout's handler thread. rotate takes the current
 * configuration, picks an untried ration by weight, loads its adapter class from the
 * configuration's class loader and lets that adapter request an ad. The adapter answers through
 * requestAdSuccess or requestAdFail, which repost to the handler. Success swaps the shown view and
 * schedules the next rotate after cycleTime seconds; failure drops the adapter and tries another
 * ration. The tried list holds the rations of the current round and is cleared when an ad is shown
 * or when every ration has failed.
 */
package com.elritia.fm.controller;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.adp.FmCoreListener;
import com.elritia.fm.av.FmLayout;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.controller.listener.FmListener;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.PlatformInfo;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.FmUtilTool;
import com.elritia.fm.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner mediation: picks a ration by weight, makes its adapter, shows what the adapter delivers
 * and moves on to the next ration after the configured cycle time. A failed ration hands over to
 * one not yet tried in this round.
 */
public class FmCore implements FmCoreListener {
	private FmLayout layout;
	private FmListener listener;
	/**
	 * requesting is the adapter whose answer is pending; showing is the adapter whose view is on
	 * screen.
	 */
	private FmAdapter requesting;
	private FmAdapter showing;
	/**
	 * Rations already tried in this round, which pick skips.
	 */
	private List<Ration> tried = new ArrayList<Ration>();
	private int clickCount;
	private final Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			rotate();
		}
	};

	public FmCore(FmLayout layout, FmListener listener) {
		this.layout = layout;
		this.listener = listener;
	}

	/** Runs on the UI thread. */
	public void rotate() {
		FmConfigData data = layout.getFmConfigCenter().adsMogoConfigDataList.getCurConfigData();
		if (data == null) {
			L.e("AdsMOGO SDK", "no config, retry later");
			if (listener != null) {
				listener.onFailedReceiveAd();
			}
			// With nothing to pick from, the whole config load is retried after 30 s instead of a
			// rotate.
			layout.getHandler().postDelayed(layout.loadConfigTask, 30000);
			return;
		}
		Ration ration = pick(data.getRations());
		// Null means every ration with positive weight has been tried, so the round restarts after
		// one cycle.
		if (ration == null) {
			tried.clear();
			if (listener != null) {
				listener.onFailedReceiveAd();
			}
			layout.getHandler().postDelayed(rotateTask, data.getExtra().cycleTime * 1000L);
			return;
		}
		// Added before the adapter is built, so a ration whose class fails to load is not picked
		// again in this round.
		tried.add(ration);
		requesting = makeAdapter(ration, data.getAdapterInfo());
		if (requesting == null) {
			// The recursion is bounded: each pass adds one ration to tried, so after at most one
			// level per ration it reaches the null branch above.
			rotate();
			return;
		}
		requesting.adsMogoCoreReference = new WeakReference<FmCore>(this);
		requesting.adsMogoCoreListener = this;
		if (listener != null) {
			listener.onRequestAd(ration.name);
		}
		L.d("AdsMOGO SDK", "request ration " + ration.name + " type " + ration.type);
		requesting.handle();
	}

	/**
	 * Weighted draw among untried rations: total sums their weights, at is uniform in [0, total),
	 * and the loop subtracts weights until at drops below zero. With A weight 1 and B weight 3, at
	 * = 2.5 leaves 1.5 after A and -1.5 after B, so B is chosen; at = 0.5 gives A. A ration with
	 * weight zero or less is never chosen, and the result is null when none qualifies.
	 */
	private Ration pick(List<Ration> rations) {
		double total = 0;
		for (Ration r : rations) {
			if (!tried.contains(r)) {
				total += r.weight;
			}
		}
		double at = Math.random() * total;
		Ration chosen = null;
		for (Ration r : rations) {
			if (!tried.contains(r) && r.weight > 0) {
				chosen = r;
				at -= r.weight;
				if (at < 0) {
					break;
				}
			}
		}
		return chosen;
	}

	/**
	 * Tries the platform's SDK adapter class, then its API adapter class. An empty name is
	 * skipped, and any load or constructor failure falls through to the next name. Each class
	 * needs a public constructor taking (FmConfigInterface, Ration).
	 */
	private FmAdapter makeAdapter(Ration ration, ClassLoader loader) {
		PlatformInfo info = FmUtilTool.getPlatformInfo(ration.type);
		for (String name : new String[] { info.bannerSdkAdapter, info.bannerApiAdapter }) {
			if (name.length() > 0) {
				try {
					return (FmAdapter) Class.forName(name, true, loader)
							.getConstructor(FmConfigInterface.class, Ration.class).newInstance(layout, ration);
				} catch (Exception e) {
					L.d("AdsMOGO SDK", "no adapter " + name);
				}
			}
		}
		return null;
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int platformType) {
		// Without an explicit size the view is laid out at its own wrap-content size.
		requestAdSuccess(view, platformType, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void requestAdSuccess(final ViewGroup view, int platformType, final int width, final int height) {
		// Adapters may answer from any thread; posting moves the view work onto the handler's
		// thread.
		layout.getHandler().post(new Runnable() {
			@Override
			public void run() {
				showAd(view, width, height);
			}
		});
	}

	@Override
	public void requestAdFail(final ViewGroup view) {
		layout.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The parent check leaves alone a view that belongs elsewhere or was never added.
				if (view != null && view.getParent() == layout) {
					layout.removeView(view);
				}
				drop(requesting);
				requesting = null;
				rotate();
			}
		});
	}

	private void showAd(ViewGroup view, int width, int height) {
		// A success ends the round, so every ration is eligible again at the next rotate.
		tried.clear();
		if (showing != requesting) {
			drop(showing);
		}
		showing = requesting;
		requesting = null;
		// Walks backwards so removing a child does not shift the ones still to visit; an earlier
		// close label is removed here too.
		for (int i = layout.getChildCount() - 1; i >= 0; i--) {
			if (layout.getChildAt(i) != view) {
				layout.removeViewAt(i);
			}
		}
		// A view that already has a parent, such as this layout, stays where it is.
		if (view != null && view.getParent() == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);
		}
		if (listener != null) {
			listener.onReceiveAd(layout, showing.getRation().name);
		}
		FmConfigData data = layout.getFmConfigCenter().adsMogoConfigDataList.getCurConfigData();
		// closeAdOn 1 adds a close label at the top right, above the ad.
		if (data.getExtra().closeAdOn == 1) {
			TextView close = new TextView(layout.getContext());
			close.setText("关闭");
			close.setTextColor(Color.WHITE);
			close.setBackgroundColor(Color.DKGRAY);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(close, closeParams);
		}
		// cycleTime is in seconds, so 30 becomes 30000 ms; the long literal makes the product be
		// computed as a long.
		layout.getHandler().postDelayed(rotateTask, data.getExtra().cycleTime * 1000L);
	}

	/** The close button (configured by Extra.closeAdOn): ends the rotation and tells the listener. */
	private void close() {
		// Unlike a failure, close posts no further rotate, so the banner stays empty until rotate
		// is called again.
		layout.getHandler().removeCallbacks(rotateTask);
		stop();
		layout.removeAllViews();
		if (listener != null) {
			listener.onCloseAd();
		}
	}

	private void drop(FmAdapter adapter) {
		if (adapter != null) {
			// The listener is cleared first, so a late answer from the finished adapter can no
			// longer reach this core through it.
			adapter.adsMogoCoreListener = null;
			adapter.clearCache();
			adapter.finish();
		}
	}

	/** Stops both adapters; the layout removes the pending tasks. */
	public void stop() {
		drop(requesting);
		drop(showing);
		requesting = null;
		showing = null;
	}

	public void countClick(Ration ration) {
		// clickCount is only logged here.
		clickCount++;
		L.d("AdsMOGO SDK", "click " + ration.name + ", clicks so far: " + clickCount);
		if (listener != null) {
			listener.onClickAd(ration.name);
		}
	}

	/** Used by the splash core only. */
	@Override
	public void playEnd() {
	}

	@Override
	public void ErrorPlayEnd() {
	}
}
