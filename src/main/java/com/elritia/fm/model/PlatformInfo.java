/*
 * Public fields with empty-string defaults, so an unset adapter name reads as "" rather than null.
 * The int fields default to 0, which is the SDK type.
 */
package com.elritia.fm.model;

/** Adapter class names of one ad platform; a type is 0 for SDK, 1 for API, 2 for both. */
public class PlatformInfo {
	public int bannerType;
	public String bannerApiAdapter = "";
	public String bannerSdkAdapter = "";
	public int interstitialType;
	public String interstitialApiAdapter = "";
	public String interstitialSdkAdapter = "";
	public int interstitialOption;
	public int videoType;
	public String videoApiAdapter = "";
	public String videoSdkAdapter = "";
	public int videoOption;
	public int splashType;
	public String splashApiAdapter = "";
	public String splashSdkAdapter = "";
}
