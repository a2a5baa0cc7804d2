/*
 * Terminates the app by clearing the service's notification 12 and the notice bar's notification
 * 11, each only when its manager is set, then ending the process.
 */
package com.elritia.fm;

import android.app.Activity;
import android.os.Bundle;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.fm.nm.NoticeBar;
import com.elritia.fm.service.FmService;

@NBSInstrumented
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(FmService.nm!=null){
			FmService.nm.cancel(12);
		}
		if(NoticeBar.nm!=null){
			NoticeBar.nm.cancel(11);
		}
		// Kills the process at once, so onCreate never returns and no later lifecycle callback
		// runs.
		System.exit(0);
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
