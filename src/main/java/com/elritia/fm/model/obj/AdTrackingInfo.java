/*
 * Plain holder for an ad's tracking data: type, URL, id, action and click info, a charge URL and
 * two arrays of beacon URLs.
 */
package com.elritia.fm.model.obj;

public class AdTrackingInfo {
	private String adtype;
	private String adurl;
	private String adid;
	private String adother;
	private String actiontype;
	private String adclickinfo;
	/**
	 * Both beacon arrays are stored and returned as the same array objects, so a change made
	 * through one reference is seen by every other holder.
	 */
	private String[] showbeaconurl;
	private String chargeurl;
	/**
	 * Both arrays stay null until set, so callers must check for null before iterating.
	 */
	private String[] beaconurl;

	public String getActiontype() {
		return actiontype;
	}

	public String getAdclickinfo() {
		return adclickinfo;
	}

	public String getAdid() {
		return adid;
	}

	public String getAdother() {
		return adother;
	}

	public String getAdtype() {
		return adtype;
	}

	public String getAdurl() {
		return adurl;
	}

	public String[] getBeaconurl() {
		return beaconurl;
	}

	public String getChargeurl() {
		return chargeurl;
	}

	public String[] getShowbeaconurl() {
		return showbeaconurl;
	}

	/**
	 * Setters store each String or array as given, with no validation.
	 */
	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}

	public void setAdclickinfo(String adclickinfo) {
		this.adclickinfo = adclickinfo;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setAdother(String adother) {
		this.adother = adother;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public void setBeaconurl(String[] beaconurl) {
		this.beaconurl = beaconurl;
	}

	public void setChargeurl(String chargeurl) {
		this.chargeurl = chargeurl;
	}

	public void setShowbeaconurl(String[] showbeaconurl) {
		this.showbeaconurl = showbeaconurl;
	}
}
