package com.elritia.fm.informationflow;

import android.app.Activity;

import java.util.ArrayList;

/**
 * One ad entry. When isGetAd is false only adid and ad_count are filled, and the other fields are
 * null or 0.
 */
public class InformationFlow {

    private boolean isGetAd;//判断服务器返回的广告列表数据中 是否包含广告数据

    private int ad_count;//广告列表中广告数量


    private String adid;
    private int ad_type;//      投放类型
    private String clickUrl;//         点击跳转链接
    private ArrayList impTrack;         //监测链接
    private ArrayList clkTrack;
    private int width;
    private int height;

    /**
     * Both arguments are ignored; every field starts unset.
     */
    protected InformationFlow(Activity activity, String appId) {

    }


    /**
     * @return the isGetAd
     */
    protected boolean isIsgetAd() {
        return isGetAd;
    }

    /**
     * @param isGetAd the isGetAd to set
     */
    protected void setIsgetAd(boolean isGetAd) {
        this.isGetAd = isGetAd;
    }

    /**
     * @return the ad_count
     */
    public int getAd_count() {
        return ad_count;
    }

    /**
     * @param ad_count the ad_count to set
     */
    protected void setAd_count(int ad_count) {
        this.ad_count = ad_count;
    }

    /**
     * @param adid the adid to set
     */
    protected void setAdid(String adid) {
        this.adid = adid;
    }

    /**
     * @param ad_type the ad_type to set
     */
    protected void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    /**
     * @param clickUrl the clickUrl to set
     */
    protected void setClickurl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * @param impTrack the imp_track to set
     */
    protected void setImp_track(ArrayList impTrack) {
        // May be null when the server response had no imp_track array.
        this.impTrack = impTrack;
    }

    /**
     * @param clkTrack the clk_track to set
     */
    protected void setClk_track(ArrayList clkTrack) {
        // May be null when the server response had no clk_track array.
        this.clkTrack = clkTrack;
    }

    /**
     * @return the clk_track
     */
    public ArrayList getClk_track() {
        return clkTrack;
    }

    /**
     * @return the clickUrl
     */
    public String getClickurl() {
        return clickUrl;
    }

    public int getWidth() {
        return width;
    }

    protected void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    protected void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return the imp_track
     */
    public ArrayList getImp_track() {
        return impTrack;
    }

    /**
     * @return the adid
     */
    public String getAdid() {
        return adid;
    }


    public int getAd_type() {
        return ad_type;
    }

    //返回图片链接字段
    private String src;//图片广告图片链接
    /**
     * src and hdsrc are set only for ad types 1 and 7.
     */
    private String hdsrc;

    public String getSrc() {
        return src;
    }

    protected void setSrc(String src) {
        this.src = src;
    }

    public String getHdsrc() {
        return hdsrc;
    }

    protected void setHdsrc(String hdsrc) {
        this.hdsrc = hdsrc;
    }

    //返回文字字段
    private String text;//文字广告标题
    /**
     * text and icon are set only for ad type 2.
     */
    private String icon;//文字广告图标链接

    public String getText() {
        return text;
    }

    protected void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    protected void setIcon(String icon) {
        this.icon = icon;
    }

    //HTML广告字段
    private String snippet;//HTML广告的数据字段

    /**
     * Set only for ad type 6.
     */
    public String getSnippet() {
        return snippet;
    }

    protected void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    //自定义广告字段
    private String content;//自定义广告的数据字段

    /**
     * Set only for ad type 9.
     */
    public String getContent() {
        return content;
    }

    protected void setContent(String content) {
        this.content = content;
    }
}
