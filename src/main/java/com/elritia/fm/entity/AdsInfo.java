/*
 * Holds one advertisement's link, channel label and image bitmap, plus the activity and package
 * names of a target app, with plain getters and setters. The image field is exposed as
 * getBitmap/setBitmap, and ac_name as getActivityName/setActivityName.
 */
package com.elritia.fm.entity;

import android.graphics.Bitmap;

public class AdsInfo {

	private String url;
	private String channel;
	private Bitmap image;
	private String ac_name;
	private String pkg_name;

	public AdsInfo() {
	}

	/**
	 * Leaves the activity and package names null.
	 */
	public AdsInfo(String url, String channel, Bitmap image) {
		this.url = url;
		this.channel = channel;
		this.image = image;
	}

	public AdsInfo(String url, String channel, String ac_name,
			String pkg_name, Bitmap image) {
		this.url = url;
		this.channel = channel;
		this.ac_name = ac_name;
		this.pkg_name = pkg_name;
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public String getChannel() {
		return channel;
	}

	public Bitmap getBitmap() {
		return image;
	}

	public String getActivityName() {
		return ac_name;
	}

	public String getPackageName() {
		return pkg_name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setBitmap(Bitmap image) {
		this.image = image;
	}

	public void setActivityName(String ac_name) {
		this.ac_name = ac_name;
	}

	public void setPackageName(String pkg_name) {
		this.pkg_name = pkg_name;
	}

}
