/*
 * Bag of public fields describing a custom ad's content, images, links, tracking URLs and display
 * flags, read and written directly by callers.
 */
package com.elritia.fm.model.obj;

import java.util.ArrayList;
import java.util.List;

public class PublicCustomAd {
	public String cid;
	public String title;
	public String desc;
	public String iconLink;
	public String imageLink;
	public String imageLink1;
	public List imageUrlList;
	public String logo_l;
	public String logo_h;
	public int type;
	public int al;
	public int pw;
	public int ph;
	public boolean isDialog;
	public String appDes;
	/**
	 * dR is the only String with a default, "1"; every other String starts as null.
	 */
	public String dR = "1";
	/**
	 * impUrls and clickUrls start as null, unlike ad_js_list, which starts as an empty list.
	 */
	public ArrayList impUrls;
	public ArrayList clickUrls;
	public String link;
	public int ach;
	public String cc;
	public String clk;
	public String confirm;
	public String cancel;
	public String appName;
	public int linkType;
	public int launchType;
	public String pn;
	/**
	 * clickUrlStrings and impUrlStrings are separate String fields, and nothing here keeps them in
	 * step with the clickUrls and impUrls lists.
	 */
	public String clickUrlStrings;
	public String impUrlStrings;
	public String adText;
	public int cW;
	public int cH;
	public int clktype;
	public String cparurl;
	public String cpadurl;
	public String cpaiurl;
	public String cpapkg;

	public String ad_res_url;
	public String ad_res_ext;
	public String ad_res_clkUrl;
	/**
	 * ad_res_type, ad_res_closable and promptInstall start at 0, and isCc and isRm start at false,
	 * the same as Java's defaults.
	 */
	public int ad_res_type = 0;
	public int ad_res_closable = 0;
	public List ad_js_list = new ArrayList();
	public boolean isExtend;
	public boolean isCc = false;
	public String ad_size;
	public boolean isRm = false;
	public String adt;
	public String ade;
	public int promptInstall = 0;
}
