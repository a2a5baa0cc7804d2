/*
 * Banner container that wires the configuration chain to the rotation engine. The constructor
 * builds an FmConfigCenter for a banner (ad type 2) of this package and country, chains the RAM,
 * ROM and service sources and creates an FmCore. loadConfigTask then refreshes the configuration
 * on the scheduler's thread and posts FmCore.rotate back to the handler. The handler belongs to
 * the thread that built the view, so rotation and view changes stay on that thread. clearThread
 * must be called when the host goes away, to stop pending posts, the scheduler and both adapters.
 */
package com.elritia.fm.av;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elritia.fm.controller.FmCore;
import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.b.NormalRamConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.b.NormalRomConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.b.NormalServiceConfigSource;
import com.elritia.fm.controller.listener.FmListener;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.FmSize;
import com.elritia.fm.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The banner view. Inflated in the hosting Activity, which gets the FmListener callbacks if it
 * implements FmListener. When ads are on (BaseData.isShowGg) it loads the configuration through
 * the RAM, ROM and service sources and lets FmCore rotate the ads in it.
 */
public class FmLayout extends RelativeLayout implements FmConfigInterface {
	private WeakReference<Activity> activityReference;
	private TaskScheduler scheduler = new TaskScheduler();
	private Handler handler = new Handler();
	private FmConfigCenter configCenter;
	private BaseConfigSource configSource;
	private FmCore core;

	/**
	 * FmCore reposts this after 30 s when there is no configuration. refreshConfig blocks, hence
	 * the scheduler thread, and rotate changes views, hence the handler.
	 */
	public final Runnable loadConfigTask = new Runnable() {
		@Override
		public void run() {
			scheduler.execute(new Runnable() {
				@Override
				public void run() {
					configSource.refreshConfig();
					handler.post(new Runnable() {
						@Override
						public void run() {
							core.rotate();
						}
					});
				}
			});
		}
	};

	public FmLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast throws ClassCastException unless the context is an Activity; the weak reference
		// keeps config sources from holding the Activity alive.
		activityReference = new WeakReference<Activity>((Activity) context);
		configCenter = new FmConfigCenter(context.getPackageName(), 2, Locale.getDefault().getCountry(),
				FmSize.AdsMoGoBanner);
		configSource = new NormalRamConfigSource(this);
		configSource.nextSource = new NormalRomConfigSource(this);
		configSource.nextSource.nextSource = new NormalServiceConfigSource(this);
		core = new FmCore(this, context instanceof FmListener ? (FmListener) context : null);
		if (BaseData.isShowGg) {
			loadConfigTask.run();
		}
	}

	/** Forgets the configurations loaded in this process. */
	public static void clear() {
		FmConfigCenter.ramConfigCache.clear();
	}

	/** Stops loading and rotating ads. */
	public void clearThread() {
		// Pending posts are removed first so that a queued rotate or config retry cannot run after
		// the adapters are dropped.
		handler.removeCallbacksAndMessages(null);
		scheduler.shutdownNow();
		core.stop();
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

	@Override
	public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params) {
		addView(view, params);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
