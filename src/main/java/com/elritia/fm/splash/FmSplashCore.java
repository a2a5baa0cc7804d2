/*
 * The constructor chains three config sources and refreshes them on the task scheduler, then posts
 * next() to the handler thread. next() picks an untried ration by weight, builds its adapter by
 * reflection and starts it. The adapter reports back through the FmCoreListener methods, and each
 * of them moves to the handler thread. A failure drops the adapter and calls next() again, while a
 * finished play or an empty pool calls end(); end() clears FmUtil.splashPending and shuts the
 * scheduler down.
 */
package com.elritia.fm.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.adp.FmCoreListener;
import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.controller.adsmogoconfigsource.a.FastRamConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.a.FastRomConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.a.FastServiceConfigSource;
import com.elritia.fm.controller.listener.FmListener;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.PlatformInfo;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.FmSize;
import com.elritia.fm.util.FmUtil;
import com.elritia.fm.util.FmUtilTool;
import com.elritia.fm.util.L;
import com.elritia.fm.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splash ads: loads the splash configuration (ad type 32) through the fast RAM, ROM and service
 * sources, then tries the splash adapters of its rations until one plays. The listener hears
 * onReceiveAd when the ad shows, onClickAd on a click, then onCloseAd when it has played, or
 * onFailedReceiveAd when no ad could be shown.
 */
public class FmSplashCore implements FmConfigInterface, FmCoreListener {
	private WeakReference<Activity> activityReference;
	private TaskScheduler scheduler = new TaskScheduler();
	/**
	 * Bound to the Looper of the thread that runs the constructor, so the core must be built on a
	 * Looper thread. All ration selection and listener calls run there.
	 */
	private Handler handler = new Handler();
	private FmConfigCenter configCenter;
	private FmListener listener;
	private FmAdapter adapter;
	/**
	 * Rations already started in this splash. A failed ration is never picked twice, and selection
	 * ends once every ration has been used.
	 */
	private List<Ration> tried = new ArrayList<Ration>();
	private int clickCount;

	public FmSplashCore(Activity activity, String appid, FmListener listener) {
		activityReference = new WeakReference<Activity>(activity);
		this.listener = listener;
		configCenter = new FmConfigCenter(appid, 32, Locale.getDefault().getCountry(), FmSize.FmAutomaticScreen);
		final BaseConfigSource configSource = new FastRamConfigSource(this);
		configSource.nextSource = new FastRomConfigSource(this);
		configSource.nextSource.nextSource = new FastServiceConfigSource(this);
		// Stays true from here until end() runs, whether the splash plays or fails.
		FmUtil.splashPending = true;
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				configSource.refreshConfig();
				handler.post(new Runnable() {
					@Override
					public void run() {
						next();
					}
				});
			}
		});
	}

	/** Starts the next ration not tried yet, by weight; ends the splash when none is left. */
	private void next() {
		FmConfigData data = configCenter.adsMogoConfigDataList.getCurConfigData();
		Ration ration = null;
		double total = 0;
		if (data != null && activityReference.get() != null) {
			for (Ration r : data.getRations()) {
				if (!tried.contains(r)) {
					total += r.weight;
				}
			}
			// Example: untried weights 2, 3 and 5 give a total of 10. With at 4.0 the loop takes
			// the first ration (at drops to 2.0), then the second (at drops to -1.0), and skips
			// the third, so the second is chosen. A ration of weight 0 is never chosen, and a
			// total of 0 leaves ration null.
			double at = Math.random() * total;
			for (Ration r : data.getRations()) {
				if (!tried.contains(r) && r.weight > 0 && at >= 0) {
					ration = r;
					at -= r.weight;
				}
			}
		}
		if (ration == null) {
			end(false);
			return;
		}
		tried.add(ration);
		adapter = makeAdapter(ration, data.getAdapterInfo());
		if (adapter == null) {
			// The ration is already in tried, so this recursion moves on and stops once every
			// ration has been tried.
			next();
			return;
		}
		adapter.adsmogosplashCoreReference = new WeakReference<FmSplashCore>(this);
		adapter.adsMogoCoreListener = this;
		if (listener != null) {
			listener.onRequestAd(ration.name);
		}
		L.d("AdsMOGO SDK", "splash request ration " + ration.name + " type " + ration.type);
		adapter.handle();
	}

	private FmAdapter makeAdapter(Ration ration, ClassLoader loader) {
		PlatformInfo info = FmUtilTool.getPlatformInfo(ration.type);
		// The SDK adapter class is tried before the API one. An empty name is skipped, and any
		// failure to load or construct a class falls through to the next name.
		for (String name : new String[] { info.splashSdkAdapter, info.splashApiAdapter }) {
			if (name.length() > 0) {
				try {
					return (FmAdapter) Class.forName(name, true, loader)
							.getConstructor(FmConfigInterface.class, Ration.class).newInstance(this, ration);
				} catch (Exception e) {
					L.d("AdsMOGO SDK", "no splash adapter " + name);
				}
			}
		}
		return null;
	}

	private void drop() {
		// The listener field is cleared before finish, so nothing the adapter reports through it
		// afterwards reaches this core.
		if (adapter != null) {
			adapter.adsMogoCoreListener = null;
			adapter.finish();
			adapter = null;
		}
	}

	private void end(boolean played) {
		FmUtil.splashPending = false;
		drop();
		scheduler.shutdown();
		if (listener != null) {
			if (played) {
				listener.onCloseAd();
			} else {
				listener.onFailedReceiveAd();
			}
		}
	}

	public void countClick(Ration ration) {
		clickCount++;
		L.d("AdsMOGO SDK", "splash click " + ration.name + ", clicks so far: " + clickCount);
		if (listener != null) {
			listener.onClickAd(ration.name);
		}
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int platformType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The adapter may have been dropped between the callback and this post, so the
				// check avoids reporting an ad that is gone.
				if (listener != null && adapter != null) {
					listener.onReceiveAd(null, adapter.getRation().name);
				}
			}
		});
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int platformType, int width, int height) {
		requestAdSuccess(view, platformType);
	}

	@Override
	public void requestAdFail(ViewGroup view) {
		ErrorPlayEnd();
	}

	@Override
	public void ErrorPlayEnd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// On the handler thread, the failed adapter is finished and the next untried
				// ration is attempted. This ends with onFailedReceiveAd if no ration is left.
				drop();
				next();
			}
		});
	}

	@Override
	public void playEnd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				end(true);
			}
		});
	}

	@Override
	public WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public FmConfigCenter getFmConfigCenter() {
		return configCenter;
	}

	@Override
	public boolean getIsOtherSizes() {
		return false;
	}

	/** A splash view covers the Activity's content. */
	@Override
	public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params) {
		Activity activity = activityReference.get();
		if (activity != null) {
			activity.addContentView(view, params);
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
