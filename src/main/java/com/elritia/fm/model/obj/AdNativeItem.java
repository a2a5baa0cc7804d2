/*
 * Plain holder for a native ad's text, images, click data, fee data and ids, all kept as Strings
 * with one getter and one setter each.
 */
package com.elritia.fm.model.obj;

public class AdNativeItem {
	private String icon;
	private String text;
	private String subtext;
	/**
	 * showtype, clicktype and feetype are Strings even though they name types, so any comparison
	 * on them is a string comparison.
	 */
	private String showtype;
	private String bg;
	private String pic;
	private String clicktype;
	private String feetype;
	private String feecode;
	/**
	 * adid and reqid are stored as given; nothing here checks them for presence or format.
	 */
	private String adid;
	private String reqid;
	private String clickcontent;

	/**
	 * Getters return the stored Strings directly, which are null until set.
	 */
	public String getAdid() {
		return adid;
	}

	public String getBg() {
		return bg;
	}

	public String getClickcontent() {
		return clickcontent;
	}

	public String getClicktype() {
		return clicktype;
	}

	public String getFeecode() {
		return feecode;
	}

	public String getFeetype() {
		return feetype;
	}

	public String getIcon() {
		return icon;
	}

	public String getPic() {
		return pic;
	}

	public String getReqid() {
		return reqid;
	}

	public String getShowtype() {
		return showtype;
	}

	public String getSubtext() {
		return subtext;
	}

	public String getText() {
		return text;
	}

	/**
	 * Setters accept null and store every value unchanged.
	 */
	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setClickcontent(String clickcontent) {
		this.clickcontent = clickcontent;
	}

	public void setClicktype(String clicktype) {
		this.clicktype = clicktype;
	}

	public void setFeecode(String feecode) {
		this.feecode = feecode;
	}

	public void setFeetype(String feetype) {
		this.feetype = feetype;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setReqid(String reqid) {
		this.reqid = reqid;
	}

	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}

	public void setSubtext(String subtext) {
		this.subtext = subtext;
	}

	public void setText(String text) {
		this.text = text;
	}
}
