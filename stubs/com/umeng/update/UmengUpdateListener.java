// Stand-in for the Umeng update SDK's UmengUpdateListener: the answer to an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 = a newer version, 1 = none, 2 = not on Wi-Fi, 3 = the check failed or timed out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
