// Stand-in for the NetworkBench (Tingyun) APM SDK's NBSApplicationStateMonitor: takes the activity start/stop marks and measures nothing.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
	private static final NBSApplicationStateMonitor instance = new NBSApplicationStateMonitor();

	public static NBSApplicationStateMonitor getInstance() {
		return instance;
	}

	public void activityStarted() {
	}

	public void activityStopped() {
	}
}
