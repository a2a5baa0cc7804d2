/*
 * Plain holder for one ad's view, click and text fields, with a getter and a setter for each field
 * and no other logic.
 */
package com.elritia.fm.model.obj;

public class AdDetail {
	private String version;
	/**
	 * The two view URLs and the two view parameters are kept as separate numbered fields rather
	 * than as lists.
	 */
	private String adviewurl1;
	private String adviewurl2;
	private String adviewparam1;
	private String adviewparam2;
	/**
	 * adviewtype is the only numeric field and reads 0 until set; every String field reads null
	 * until set.
	 */
	private int adviewtype;
	/**
	 * The three click URLs are stored in separate fields, and nothing here requires or checks any
	 * of them.
	 */
	private String adclickurl1;
	private String adclickurl2;
	private String adclickurl3;
	private String beacon;
	/**
	 * The click type is stored as a String, unlike adviewtype, which is an int, so callers compare
	 * it as text.
	 */
	private String adclicktype;
	private String adclickslogan;
	private String adtitle;
	private String adcontent;
	private String addesc;
	private String adcontents;

	/**
	 * Getters return the stored references directly, with no defaults substituted for null.
	 */
	public String getAdclickslogan() {
		return adclickslogan;
	}

	public String getAdclicktype() {
		return adclicktype;
	}

	public String getAdclickurl1() {
		return adclickurl1;
	}

	public String getAdclickurl2() {
		return adclickurl2;
	}

	public String getAdclickurl3() {
		return adclickurl3;
	}

	public String getAdcontent() {
		return adcontent;
	}

	public String getAdcontents() {
		return adcontents;
	}

	public String getAddesc() {
		return addesc;
	}

	public String getAdtitle() {
		return adtitle;
	}

	public String getAdviewparam1() {
		return adviewparam1;
	}

	public String getAdviewparam2() {
		return adviewparam2;
	}

	public int getAdviewtype() {
		return adviewtype;
	}

	public String getAdviewurl1() {
		return adviewurl1;
	}

	public String getAdviewurl2() {
		return adviewurl2;
	}

	public String getBeacon() {
		return beacon;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Setters store the given value as is, with no validation or trimming; null is accepted.
	 */
	public void setAdclickslogan(String adclickslogan) {
		this.adclickslogan = adclickslogan;
	}

	public void setAdclicktype(String adclicktype) {
		this.adclicktype = adclicktype;
	}

	public void setAdclickurl1(String adclickurl1) {
		this.adclickurl1 = adclickurl1;
	}

	public void setAdclickurl2(String adclickurl2) {
		this.adclickurl2 = adclickurl2;
	}

	public void setAdclickurl3(String adclickurl3) {
		this.adclickurl3 = adclickurl3;
	}

	public void setAdcontent(String adcontent) {
		this.adcontent = adcontent;
	}

	public void setAdcontents(String adcontents) {
		this.adcontents = adcontents;
	}

	public void setAddesc(String addesc) {
		this.addesc = addesc;
	}

	public void setAdtitle(String adtitle) {
		this.adtitle = adtitle;
	}

	public void setAdviewparam1(String adviewparam1) {
		this.adviewparam1 = adviewparam1;
	}

	public void setAdviewparam2(String adviewparam2) {
		this.adviewparam2 = adviewparam2;
	}

	public void setAdviewtype(int adviewtype) {
		this.adviewtype = adviewtype;
	}

	public void setAdviewurl1(String adviewurl1) {
		this.adviewurl1 = adviewurl1;
	}

	public void setAdviewurl2(String adviewurl2) {
		this.adviewurl2 = adviewurl2;
	}

	public void setBeacon(String beacon) {
		this.beacon = beacon;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
