/*
 * Plain holder for one ad item's click, image, text, type and redirect values, exposed through
 * short accessor names.
 */
package com.elritia.fm.model.obj;

public class AdItemConfig {
	private String clickUrl;
	private String image;
	private String text;
	private String type;
	private String clickTrackUrl;
	private String itemUrl;
	private String redirectUrl;

	/**
	 * The accessor names differ from the field names: Ctu is clickTrackUrl, Cu is clickUrl, Img is
	 * image, Itu is itemUrl, Rbu is redirectUrl and Txt is text; only type keeps its own name.
	 */
	public String getCtu() {
		return clickTrackUrl;
	}

	public String getCu() {
		return clickUrl;
	}

	public String getImg() {
		return image;
	}

	public String getItu() {
		return itemUrl;
	}

	public String getRbu() {
		return redirectUrl;
	}

	public String getTxt() {
		return text;
	}

	public String getType() {
		return type;
	}

	public void setCtu(String clickTrackUrl) {
		this.clickTrackUrl = clickTrackUrl;
	}

	public void setCu(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setImg(String image) {
		this.image = image;
	}

	public void setItu(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public void setRbu(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void setTxt(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}
}
