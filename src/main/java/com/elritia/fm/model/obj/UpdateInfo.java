/*
 * Plain holder of update details; the string fields start null, and versionCode and ut start at 0.
 */
package com.elritia.fm.model.obj;

public class UpdateInfo {
	public String packageName;
	public String description;
	public String download_url;
	public String version;
	public String date;
	public String appName;
	public int versionCode;
	/** 提醒间隔(小时) */
	public int ut;
}
