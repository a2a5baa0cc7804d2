/*
 * Pushes itself onto the shared FmApp.activities stack and finishes at once, so it never stays on
 * screen. onDestroy pops one entry and skips the pop when the stack is empty. onStart and onStop
 * report visibility to the NBS state monitor.
 */
package com.elritia.fm;

import android.app.Activity;
import android.os.Bundle;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BaseActivity extends Activity {
	static final String TAG = "TestActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (!FmApp.activities.isEmpty())
			FmApp.activities.pop();
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
