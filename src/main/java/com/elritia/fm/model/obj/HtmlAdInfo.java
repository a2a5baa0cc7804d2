/*
 * Plain holder for an HTML ad: its markup string, click URL, click type and type, all as Strings.
 */
package com.elritia.fm.model.obj;

public class HtmlAdInfo {
	private String htmlString;
	private String clickurl;
	private String clicktype;
	private String type;

	public String getClicktype() {
		return clicktype;
	}

	public String getClickurl() {
		return clickurl;
	}

	public String getHtmlString() {
		return htmlString;
	}

	public String getType() {
		return type;
	}

	public void setClicktype(String clicktype) {
		this.clicktype = clicktype;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}

	/**
	 * Stores the markup as given; nothing here escapes or checks it.
	 */
	public void setHtmlString(String htmlString) {
		this.htmlString = htmlString;
	}

	public void setType(String type) {
		this.type = type;
	}
}
