/*
 * Plain holder for an ad response: a status code, text, image and click URLs, an id, a beacon
 * collection and two int counters.
 */
package com.elritia.fm.model.obj;

import java.util.Vector;

/**
 * 各类广告返回参数
 *
 */
public class AdResponse {
	private String txt;
	/**
	 * statuscode, adtotal and type read 0 until set.
	 */
	private int statuscode;
	private String imgurl;
	private String cid;
	private String clickurl;
	/**
	 * Raw Vector with no element type, so callers cast each element. getBeacon and setBeacon pass
	 * the same Vector object in and out rather than copying it.
	 */
	private Vector beacon;
	private int adtotal;
	private int type;

	public int getAdtotal() {
		return adtotal;
	}

	public Vector getBeacon() {
		return beacon;
	}

	public String getCid() {
		return cid;
	}

	public String getClickurl() {
		return clickurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getStatuscode() {
		return statuscode;
	}

	public String getTxt() {
		return txt;
	}

	public int getType() {
		return type;
	}

	public void setAdtotal(int adtotal) {
		this.adtotal = adtotal;
	}

	public void setBeacon(Vector beacon) {
		this.beacon = beacon;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setType(int type) {
		this.type = type;
	}
}
