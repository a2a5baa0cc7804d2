/*
 * Plain holder for one mobile ad response. It carries session and ad ids, an app name, icon, image
 * and target URLs, SMS fields, a click type, body text, ad text, a background color, and lists of
 * click and display entries.
 */
package com.elritia.fm.model.obj;

import java.util.ArrayList;

public class MobileAdResponse {
	private String sessionid;
	private int adType;
	private String appname;
	private int aid;
	private String iconurl;
	private String url;
	private String img;
	/**
	 * clickCount and displayCount start as empty raw lists, and neither has a setter. Their
	 * getters hand out these same list objects, so callers fill them in place.
	 */
	private ArrayList clickCount = new ArrayList();
	private ArrayList displayCount = new ArrayList();
	private String smsTel;
	private String smsText;
	/**
	 * clickType defaults to 0, as do adType and aid, while the String fields read null until set.
	 */
	private int clickType;
	private String body;
	private String adtext;
	private String backgroundcolor;

	/**
	 * getAd_type and getType both read adType, and setAd_type and setType both write it, so the
	 * two names are interchangeable.
	 */
	public int getAd_type() {
		return adType;
	}

	public String getAdtext() {
		return adtext;
	}

	public int getAid() {
		return aid;
	}

	public String getAppname() {
		return appname;
	}

	public String getBackgroundcolor() {
		return backgroundcolor;
	}

	public String getBody() {
		return body;
	}

	public ArrayList getClick_count() {
		return clickCount;
	}

	public int getClick_type() {
		return clickType;
	}

	public ArrayList getDisplay_count() {
		return displayCount;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getImg() {
		return img;
	}

	public String getSessionid() {
		return sessionid;
	}

	/**
	 * Several accessor names use underscores, such as Sms_tel, Sms_text, Click_type, Click_count
	 * and Display_count, while the fields themselves are camel case.
	 */
	public String getSms_tel() {
		return smsTel;
	}

	public String getSms_text() {
		return smsText;
	}

	public int getType() {
		return adType;
	}

	public String getUrl() {
		return url;
	}

	public void setAd_type(int adType) {
		this.adType = adType;
	}

	public void setAdtext(String adtext) {
		this.adtext = adtext;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setBackgroundcolor(String backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setClick_type(int clickType) {
		this.clickType = clickType;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setSms_tel(String smsTel) {
		this.smsTel = smsTel;
	}

	public void setSms_text(String smsText) {
		this.smsText = smsText;
	}

	public void setType(int adType) {
		this.adType = adType;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
