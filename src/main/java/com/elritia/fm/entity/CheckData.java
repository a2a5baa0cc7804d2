/*
 * Plain mutable bean with no logic: every field starts as null until its setter runs, so a reader
 * must allow for a missing version or URL.
 */
package com.elritia.fm.entity;

/**
 * Station-database check: the latest version and the URL to download it from.
 */
public class CheckData {
	private String version;
	private String time;
	private String url;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
