/*
 * Contract for a host object. It supplies a weakly held activity, a task scheduler, the config
 * center, a handler and a size flag, plus a way to add an ad view with layout params.
 */
package com.elritia.fm.itl;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.util.TaskScheduler;

import java.lang.ref.WeakReference;

public interface FmConfigInterface {
	/**
	 * Weak, so holders do not keep the activity alive; get() may return null once the activity is
	 * gone.
	 */
	WeakReference<Activity> getActivityReference();

	TaskScheduler getScheduler();

	FmConfigCenter getFmConfigCenter();

	boolean getIsOtherSizes();

	void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params);

	Handler getHandler();
}
