// Stand-in for the Umeng update SDK's UpdateResponse: the newest version the update server names.
package com.umeng.update;

public class UpdateResponse {
	public final int version;
	public final String versionName;
	public final String path;
	public final String updateLog;

	UpdateResponse(int version, String versionName, String path, String updateLog) {
		this.version = version;
		this.versionName = versionName;
		this.path = path;
		this.updateLog = updateLog;
	}
}
