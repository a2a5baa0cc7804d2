/*
 * Serializable description of a radio station: ID, name, image reference, list of stream URLs, and
 * tag and type text that setters build up by appending.
 */
package com.elritia.fm.entity;

import com.elritia.br.data.UrlData;

import java.io.Serializable;
import java.util.List;

public class FMRadio implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty rather than null, so the first append does not produce the text "null".
	 */
	private String fmTag = "";
	private String fmType = "";
	
	private String fmId;
	private String fmName;
	private String fmImage;
	private List<UrlData> fmUrls;

	public String getFmTag() {
		return fmTag;
	}

	// appends to the existing tag text
	public void setFmTag(String fmTag) {
		this.fmTag += fmTag;
	}

	public String getFmId() {
		return fmId;
	}

	public void setFmId(String fmId) {
		this.fmId = fmId;
	}

	public String getFmName() {
		return fmName;
	}

	public void setFmName(String fmName) {
		this.fmName = fmName;
	}

	public String getFmImage() {
		return fmImage;
	}

	public void setFmImage(String fmImage) {
		this.fmImage = fmImage;
	}

	public List<UrlData> getFmUrls() {
		return fmUrls;
	}

	public void setFmUrls(List<UrlData> fmUrls) {
		this.fmUrls = fmUrls;
	}

	public String getFmType() {
		return fmType;
	}

	// appends to the existing type text
	public void setFmType(long fmType) {
		this.fmType += fmType;
	}

}
