/*
 * Shows the clock radio search layout, keeps itself in the FmApp.activities stack for its
 * lifetime, and reports start and stop to the NBS application state monitor.
 */
package com.elritia.fm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.br.data.RadioData;

import java.util.List;

@NBSInstrumented
public class ProgramClockActivity extends FragmentActivity{
	private List<RadioData> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		setContentView(R.layout.ac_search_clock_radio_list);
		initView();
	}
	@Override
	protected void onDestroy() {
		// Pops only when the stack is non-empty, pairing with the push in onCreate.
		if (!FmApp.activities.isEmpty()) {
			FmApp.activities.pop();
		}
		super.onDestroy();
	}
	private void initView() {
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStopped in onStop.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
