/*
 * Ad link record whose fields are public and are also reachable through matching getters and
 * setters.
 */
package com.elritia.fm.model.obj;

public class AdLinkItem {
	/**
	 * Every field starts as an empty string or 0 rather than null, so a read before any set gives
	 * "" or 0.
	 */
	public String id = "";
	public int Type = 0;
	public String Text = "";
	public String Img = "";
	public int link_Type = 0;
	public String link_Url = "";
	public String apk = "";

	public String getApk() {
		return apk;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return Img;
	}

	public int getLink_Type() {
		return link_Type;
	}

	public String getLink_Url() {
		return link_Url;
	}

	public String getText() {
		return Text;
	}

	public int getType() {
		return Type;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Writes the capitalised public field Img; setText and setType follow the same pattern for
	 * Text and Type.
	 */
	public void setImg(String img) {
		Img = img;
	}

	public void setLink_Type(int link_Type) {
		this.link_Type = link_Type;
	}

	public void setLink_Url(String link_Url) {
		this.link_Url = link_Url;
	}

	public void setText(String text) {
		Text = text;
	}

	public void setType(int type) {
		Type = type;
	}
}
