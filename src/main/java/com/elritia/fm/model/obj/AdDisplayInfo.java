/*
 * Plain holder for an ad's display data: a type, several URLs, the strings monS and monC, an int
 * act and an app name, all read and written through simple accessors.
 */
package com.elritia.fm.model.obj;

public class AdDisplayInfo {
	private String type;
	private String curl;
	private String clklogurl;
	private String picurl;
	private String monS;
	private String monC;
	/**
	 * act is the only int field and defaults to 0; the String fields start as null.
	 */
	private int act;
	private String appName;

	public int getAct() {
		return act;
	}

	public String getAppName() {
		return appName;
	}

	public String getClklogurl() {
		return clklogurl;
	}

	public String getCurl() {
		return curl;
	}

	public String getMonC() {
		return monC;
	}

	public String getMonS() {
		return monS;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getType() {
		return type;
	}

	/**
	 * Setters store values as given, without checks.
	 */
	public void setAct(int act) {
		this.act = act;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setClklogurl(String clklogurl) {
		this.clklogurl = clklogurl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public void setMonC(String monC) {
		this.monC = monC;
	}

	public void setMonS(String monS) {
		this.monS = monS;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setType(String type) {
		this.type = type;
	}
}
