/*
 * Gathers static helpers for an ad-mediation layer. getPlatformInfo turns a numeric network code
 * into a PlatformInfo that lists adapter class names per ad format. checkAndUpdateMark and
 * updateMarkOnSdcard keep an hourly stamp in two places: a SharedPreferences entry and a single
 * empty file under external storage. They return a flag telling whether the day, the hour or
 * nothing changed since the last stamp, and resetMarkFile and deleteRecursively rebuild that file
 * between them. The other methods stand alone: hashing ids to hex, starting the download service,
 * probing SDK classes, hiding WebView zoom controls, opening assets, reading APK package names and
 * an emulator check.
 */
package com.elritia.fm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.elritia.fm.adp.AdapterHelper;
import com.elritia.fm.controller.service.UpdateService;
import com.elritia.fm.model.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every shown member is static and the class keeps no fields, so the mark methods share state only
 * through SharedPreferences and files on external storage.
 */
public class FmUtilTool {
    static {
        // the built path is never stored
        new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/.Syztem/");
    }

/**
 * Builds a new PlatformInfo on each call, so a caller may change the result freely. Each format
 * carries a type plus an api name (classes under adp.a2) and an sdk name (classes under adp.sdk).
 * Every type-0 entry below leaves the api name empty, and every type-1 entry leaves the sdk name
 * empty. Type-2 entries fill one or both names, and type-3 entries fill neither. Any field a case
 * does not assign keeps whatever PlatformInfo's constructor gave it.
 */
public static PlatformInfo getPlatformInfo(int type) {
	    L.i("AdsMOGO SDK", "getPlatformInfo type:"+type);
	    PlatformInfo pi = new PlatformInfo();

	    // Code 2000 is tested before the switch. It sets banner, interstitial and splash to type 1
	    // and leaves the video fields unassigned.
	    if(type==2000){
	    	// banner
	    	pi.bannerType = 1;
	    	// The banner class name is reused for splash below; only the interstitial gets its own
	    	// class.
	    	pi.bannerApiAdapter = "com.elritia.fm.adp.a2.FmS2sAdapter";
		    pi.bannerSdkAdapter = "";
			
		    // interstitial
		    pi.interstitialType = 1;
		    pi.interstitialApiAdapter = "com.elritia.fm.adp.a2.FmItlAdapter";
		    pi.interstitialSdkAdapter = "";
		    
			pi.interstitialOption = 1;

			// splash
		    pi.splashType = 1;
		    pi.splashApiAdapter = "com.elritia.fm.adp.a2.FmS2sAdapter";
		    pi.splashSdkAdapter = "";
	    }else{
	    	// A code's formats are typed independently, so one code can mix sdk-only and api-only
	    	// formats (see code 44).
	    	switch (type) {
	        case 6:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MillennialAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.MillennialInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;
	        // Banner-only entries such as this one never assign interstitialOption, so that field
	        // keeps its constructor value.
	        case 36:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.AppMediaAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 56:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.WeiQianAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.WeiQianInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 12:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MdotMAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 62:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.UmengWWWAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 29:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.DomobAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.DomobInterstitialAdapter";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.DomobSplashAdapter";
	            break;
	        case 1:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.GoogleServiceAdMobAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.GoogleServiceInterstitialAdMobAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 18:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.InmobiSdkAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.InmobiInterstitialSdkAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 57:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.AdAderInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 50:
	            // Type 2 here names both an a2 api class and an sdk class for the banner, while
	            // the interstitial stays sdk-only.
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.FXrXaXcXtXaXlAdapter";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.FractalSDKAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.FractalInterstitialSDKAdapter";
	            pi.interstitialOption=0;
	            break;
	        case 79:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.PunchBoxAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.PunchBoxInterstitialAdapter";
	            pi.interstitialOption=1;
	            break;
	        case 20:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.ZestAdzAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 77:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.YJFAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.YJFInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 30:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.VponCNAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.VponCNInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        // Five codes fall through to one shared entry that fills all four formats from a2
	        // classes. Video reuses the interstitial api class and splash reuses the banner api
	        // class, and both video and interstitial options are set to 1.
	        case 9:
	        case 27:
	        case 48:
	        case 45:
	        case 54:
	            pi.bannerType=1;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.PublicCustomAdapter";
	            pi.bannerSdkAdapter="";
	            pi.interstitialType=1;
	            pi.interstitialApiAdapter="com.elritia.fm.adp.a2.PublicCustomInterstitialAdapter";
	            pi.interstitialSdkAdapter="";

	            pi.videoType=1;
	            pi.videoApiAdapter="com.elritia.fm.adp.a2.PublicCustomInterstitialAdapter";
	            pi.videoSdkAdapter="";
	            
	            pi.interstitialOption = 1;
	            pi.videoOption = 1;

	            pi.splashType=1;
	            pi.splashApiAdapter="com.elritia.fm.adp.a2.PublicCustomAdapter";
	            pi.splashSdkAdapter="";
	            break;
	        case 33:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.AXdXwXoApiAdapter";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.AdwoAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.AdwoInterstitialAdapter";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.AdwoSplashAdapter";
	            break;
	        case 63:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MidiAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.MidiInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 145:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.ZMediaAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.ZMediaInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 24:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.YoumiAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.YoumiInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;
	        case 31:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MobiSageAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.MobiSageInterstitialAdapter";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.MobiSageSplashAdapter";
	            break;
	        case 99:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.AdarriveAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.AdarriveInterstitialAdapter";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.AdarriveSplashAdapter";
	            break;
	        case 104:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.OtomodAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.OtomodInterstitialAdapter";
	            pi.interstitialOption = 0;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.OtomodSplashAdapter";
	            break;
	        case 44:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.BaiduJsonAdapter";
	            // The interstitial is type 2 with both names set, while this code's banner and
	            // splash are sdk-only type 0.
	            pi.interstitialType=2;
	            pi.interstitialApiAdapter="com.elritia.fm.adp.a2.BaiDuInterstitialApiAdapter";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.BaiduInterstitialAdapter";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.BaiduSplashAdapter";
	            break;
	        case 46:
	            pi.bannerType=1;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.LXmXMXoXbAPIAdapter";
	            pi.bannerSdkAdapter="";
	            pi.interstitialType=1;
	            pi.interstitialApiAdapter="com.elritia.fm.adp.a2.LXmXMXoXbInterstitialAPIAdapter";
	            pi.interstitialSdkAdapter="";
	            pi.interstitialOption=1;
	            break;
	        case 7:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.GreystripeAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.GreystripeInterstitialAdapter";
	            pi.interstitialOption=1;
	            break;
	        case 39:
	            pi.bannerType = 1;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.AnMobAPIAdapter";
	            pi.bannerSdkAdapter = "";
	            pi.interstitialType = 0;
	            pi.interstitialApiAdapter = "";
	            pi.interstitialSdkAdapter = "";
	            pi.interstitialOption = 0;
	            break;
	        case 110:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.RenrenApiAdapter";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.RenRenAdapter";
	            pi.interstitialType=2;
	            pi.interstitialApiAdapter="com.elritia.fm.adp.a2.RenrenInterstitialApiAdapter";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.RenRenInterstitalAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 70:
	            pi.bannerType=1;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.AXdXfXoXnXiXcAdapter";
	            pi.bannerSdkAdapter="";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 21:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.AXdXCXhXiXnXaApiAdapter";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.AdChinaAdapter";
	            pi.interstitialType=2;
	            pi.interstitialApiAdapter="com.elritia.fm.adp.a2.AXdXCXhXiXnXaXInterstitalApiAdapter";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.AdChinaInterstitalAdapter";
	            
	            // Video points at the same sdk class as the interstitial. Unlike the five-code
	            // group above, every format of this code is type 2 with both names filled.
	            pi.videoType=2;
	            pi.videoApiAdapter="com.elritia.fm.adp.a2.AXdXCXhXiXnXaVideoApiAdapter";
	            pi.videoSdkAdapter="com.elritia.fm.adp.sdk.AdChinaInterstitalAdapter";
	            
	            pi.interstitialOption = 1;
	            pi.videoOption = 1;
	            
	            pi.splashType=2;
	            pi.splashApiAdapter="com.elritia.fm.adp.a2.AXdXCXhXiXnXaSplashApiAdapter";
	            pi.splashSdkAdapter="com.elritia.fm.adp.sdk.AdChinaSplashAdapter";
	            break;
	        case 81:
	            // Codes 81, 82 and 83 produce identical entries: type 3 with both names empty for
	            // banner and interstitial, and interstitialOption 1.
	            pi.bannerType=3;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "";
	            pi.interstitialType=3;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            pi.interstitialOption = 1;
	            break;
	        case 82:
	            pi.bannerType=3;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "";
	            pi.interstitialType=3;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            pi.interstitialOption = 1;
	            break;
	        case 83:
	            pi.bannerType=3;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "";
	            pi.interstitialType=3;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            pi.interstitialOption = 1;
	            break;
	        case 89:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.LeadboltAdapter";
	            pi.bannerSdkAdapter="";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 80:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.PingCooAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.PingCooInterstitialAdapter";
	            pi.interstitialOption=0;
	            break;
	        case 95:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.HaoBaiAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            pi.interstitialOption=0;
	            break;
	        case 32:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.AirAdAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 75:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.GuoMengAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.GuoMengInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;			
	        case 74:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.ChartboostInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;			
	        case 115:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.BeiJingMobileApiAdapter";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.BeiJingMoblieAdAdapter";
	            pi.interstitialType=2;
	            pi.interstitialApiAdapter="com.elritia.fm.adp.a2.BeiJingMobileInterstitialApiAdapter";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.BeiJingMoblieAdInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 34:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.LSenseAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.LSenseInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;
	        case 60:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.AXdXuXuAdapter";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.AdAduuAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.AdAduuInterstitialAdapter";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.AdAduuSplashAdapter";
	            break;
	        case 135:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.YuanChuangAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.YuanChuangInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 28:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.AdTouchAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 23:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.WoobooAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.WoobooInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;
	        case 47:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.ZhidianAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 66:
	            pi.bannerType=1;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.APIAdapter";
	            pi.bannerSdkAdapter="";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 67:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.JuDianAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 88:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.MixInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;
	        case 166:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.DydInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 22:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.WiyunAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 53:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MobWINAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 91:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.MojivaAdapter";
	            pi.bannerSdkAdapter="";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 26:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.SmartMADAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.SmartMADInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	    	case 55:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.AlimamaAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.AlimamaInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;
	        case 40:
	            // The banner's type 2 carries only an sdk name, and the interstitial's type 1
	            // carries neither name. A reader of PlatformInfo therefore cannot assume a type
	            // implies a non-empty name.
	            pi.bannerType = 2;
	            pi.bannerApiAdapter= "";
	            pi.bannerSdkAdapter = "com.elritia.fm.adp.sdk.IZPAdAdapter";
	            pi.interstitialType = 1;
	            pi.interstitialApiAdapter = "";
	            pi.interstitialSdkAdapter = "";
	            pi.interstitialOption = 1;
	            break;
	        case 92:
	            // This code sets only video fields; banner, interstitial and splash keep their
	            // constructor values.
	            pi.videoType=0;
	            pi.videoApiAdapter="";
	            pi.videoSdkAdapter= "com.elritia.fm.adp.sdk.VungleVideoAdapter";
	            pi.videoOption=0;
	            break;
	        case 114:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.AdWalkerInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 106:
	            // Only the banner fields are assigned here; the interstitial fields keep their
	            // defaults.
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.IiSenseAdapter";
	            break;
	        case 69:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MomarkAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 85:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.LomarkAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.LomarkInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 59:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.AllYesAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="";
	            break;
	        case 168:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MobgiAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.MobgiInterstitialAdapter";
	            pi.interstitialOption = 0;
	            break;
	        case 107:
	            pi.bannerType=0;
	            pi.bannerApiAdapter="";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.GuangDianTongAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.GuangDianTongInterstitialAdapter";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.GuangDianTongSplashAdapter";
	            break;
	        case 90:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.MobFoxBannerApiAdapter";
	            pi.bannerSdkAdapter= "com.elritia.fm.adp.sdk.MobFoxBannerAdapter";
	            pi.interstitialType=0;
	            pi.interstitialApiAdapter="";
	            pi.interstitialSdkAdapter="com.elritia.fm.adp.sdk.MobFoxInterstitialAdapter";
	            pi.interstitialOption = 1;
	            break;
	        case 108:
	            pi.bannerType=2;
	            pi.bannerApiAdapter="com.elritia.fm.adp.a2.AdsameApiAdapter";
	            pi.bannerSdkAdapter="com.elritia.fm.adp.sdk.AdsameAdapter";
	            pi.interstitialType=1;
	            pi.interstitialApiAdapter="com.elritia.fm.adp.a2.AdsameInterstitialApiAdapter";
	            pi.interstitialSdkAdapter="";
	            pi.interstitialOption = 1;
	            
	            pi.splashType = 0;
	            pi.splashApiAdapter = "";
	            pi.splashSdkAdapter = "com.elritia.fm.adp.sdk.AdsameSplashAdapter";
	            break;
	        case 35:
	            pi.bannerType = 1;
	            pi.bannerApiAdapter = "com.elritia.fm.adp.a2.SXmXaXaXtXoAdapter";
	            pi.bannerSdkAdapter = "";
	            pi.interstitialType = 1;
	            pi.interstitialApiAdapter = "com.elritia.fm.adp.a2.SXmXaXaXtXoInterstitialAdapter";
	            pi.interstitialSdkAdapter="";
	            pi.interstitialOption = 1;
	            break;
	        // An unlisted code returns a PlatformInfo holding only constructor values, without any
	        // error.
	        default:
	            break;
	    	}
	    }
	    
	    return pi;
	}


    /*
     * 获取当前系统小时，放入MarkTime
     */
    private static String getHourStamp() {
        // The stamp has eight digits, two each for year, month, day and hour, in the device's
        // default time zone. Callers treat the first six digits as a day number and the last two
        // as the hour and parse both with Integer.parseInt. Even the whole stamp fits an int,
        // since 99123123 is far below the int limit. A new formatter is made on every call, so no
        // formatter is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHH");
        return format.format(new Date());
    }

    /**
     * MD5 of the UTF-8 bytes as lowercase hex; null if hashing fails.
     */
    public static String md5Hex(String text) {
        // A null text throws NullPointerException from getBytes, since only the two checked
        // exceptions are caught. A missing MD5 algorithm returns null without a trace.
        String result = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        byte[] bs = digest.digest();
        StringBuffer buffer = new StringBuffer();
        // Each byte is masked to 0..255 and padded to two digits. For example, 0x0a gives
        // toHexString "a" of length 1, so "0a" is appended, and the 16-byte digest yields 32
        // characters.
        for (int i = 0; i < bs.length; i++) {
            if (Integer.toHexString(bs[i] & 0xff).length() == 1) {
                buffer.append("0").append(Integer.toHexString(bs[i] & 0xff));
            } else {
                buffer.append(Integer.toHexString(bs[i] & 0xff));
            }
        }
        result = buffer.toString();
        return result;
    }

    /*
     * 删除特定文件夹下所有文件，不包括文件夹
     */
    private static void deleteRecursively(File fileOrDirectory) {
        // Children are handled depth first, so a subdirectory is emptied by the recursive call
        // before its own delete runs. The directory passed in at the top is emptied but not
        // deleted itself.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
                child.delete();
            }
        else
            fileOrDirectory.delete();
    }

    /*
     * 删除原有的mark_file重新生成
     */
    private static void resetMarkFile(String packageName,String markTime){
        // Builds the same two-level directory tree that updateMarkOnSdcard uses. Afterwards the
        // package directory holds one empty file named markTime, which is the single-file state
        // updateMarkOnSdcard parses on later calls.
        String path = GetUserInfo.getSDcardPath() + "/MOGO_AUDIANCE";
        File fl = new File(path);
        if (fl.exists() == false) {
            fl.mkdir();
        }

        path = path + "/" + packageName;
        fl = new File(path);
        if (fl.exists() == false) {
            fl.mkdir();

            // Callers pass the full key-separator-stamp string as markTime, so the file name
            // itself carries the stamp that is later split back out.
            fl = new File(path + "/" + markTime);
            try {
                fl.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // An existing package directory is emptied first so that no older stamp file stays
            // beside the new one. Otherwise the next read would find several files and reset
            // again.
            deleteRecursively(fl);

            fl.mkdir();

            fl = new File(path + "/" + markTime);
            try {
                fl.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only when the preference holds no mark. If exactly one stamp file exists, its stamp
     * is recovered; otherwise a new file is created. A mark is committed in every branch except
     * the one where the file's hour lies ahead of now on the same day. Returns 1 for a new stamp
     * or a day that went backwards, 2 when the day advanced, 3 when only the hour advanced, and 0
     * when the stamp's hour equals or exceeds the current one.
     */
    private static int updateMarkOnSdcard(String packageName,SharedPreferences.Editor editor){
        // 1 stays the result whenever a fresh mark is written without being compared against an
        // older one.
        int flag = 1;
        String path = GetUserInfo.getSDcardPath();
        if (!TextUtils.isEmpty(path)) {
            // 存放在/SDcard/MOGO_AUDIANCE/包名/最新日期 下

            path = path + "/" + "MOGO_AUDIANCE";
            // Neither mkdir nor createNewFile results are checked, so the flag and the committed
            // mark do not depend on whether the file was really created.
            File fl = new File(path);
            if(fl.exists()==false){
                fl.mkdir();  //building directory

                path = path + "/" + packageName;
                fl = new File(path);
                fl.mkdir(); //building directory

                // The file name repeats the package key, then the literal separator, then the hour
                // stamp. The same string goes into the preference on the next lines.
                path = path + "/" +packageName + "Delimiter"+ getHourStamp();
                fl = new File(path);
                try {
                    fl.createNewFile(); //creating mark file
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // getHourStamp is called again here rather than reused, so the stored mark is
                // built independently of the file name just created.
                editor.putString("mark", packageName + "Delimiter" + getHourStamp());
                editor.commit();
            } else {
                path = path + "/" + packageName;
                fl = new File(path);

                if(fl.exists()==false){
                    fl.mkdir();

                    path = path + "/" +packageName + "Delimiter"+ getHourStamp();
                    fl = new File(path);
                    try {
                        fl.createNewFile(); //creating mark file
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    editor.putString("mark", packageName + "Delimiter" + getHourStamp());
                    editor.commit();
                } else {
                    // The package directory is expected to hold exactly one stamp file. Zero files
                    // and several files are treated alike: a fresh stamp is committed and the
                    // directory is rebuilt with one file.
                    String[] filesNames = fl.list();
                    if (filesNames.length == 0) {   //mark文件不存在
                        String time = packageName + "Delimiter" + getHourStamp();
                        editor.putString("mark", time);
                        editor.commit();
                        resetMarkFile(packageName,time);
                    } else if (filesNames.length > 1){  //mark文件存在多个
                        String time = packageName + "Delimiter" + getHourStamp();
                        editor.putString("mark", time);
                        editor.commit();
                        resetMarkFile(packageName,time);
                    } else {
                        String markfile = filesNames[0]; // get only one file's name
                        // Splitting on the separator gives the key at index 0 and the stamp at
                        // index 1. A stamp such as 12345614 yields day 123456 and hour 14. A name
                        // without the separator, or without eight trailing digits, throws here,
                        // and nothing in this method catches it.
                        String markTime[] = markfile.split("Delimiter");
                        int markDay = Integer.parseInt(markTime[1].substring(0,markTime[1].length()-2));
                        int markHour = Integer.parseInt(markTime[1].substring(markTime[1].length()-2,markTime[1].length()));
                        String currentTime = getHourStamp();
                        int currentDay = Integer.parseInt(currentTime.substring(0,currentTime.length()-2));
                        int currentHour = Integer.parseInt(currentTime.substring(currentTime.length()-2,currentTime.length()));

                        // currentDay异常
                        if (currentDay < markDay) {
                            // The new stamp keeps the prefix read from the existing file name
                            // rather than rebuilding it from packageName. When the day went
                            // backwards, the flag stays 1.
                            String time = markTime[0] + "Delimiter" + currentTime;
                            editor.putString("mark", time);
                            editor.commit();
                            resetMarkFile(packageName,time);
                        } else if (currentDay > markDay) {
                            //需要更新
                            String time = markTime[0] + "Delimiter" + currentTime;
                            // Any later day gives 2, decided by the six-digit day numbers alone. A
                            // new day with an earlier hour, such as day 123457 hour 03 after day
                            // 123456 hour 22, still yields 2.
                            editor.putString("mark", time);
                            editor.commit();
                            resetMarkFile(packageName,time);

                            flag = 2;
                        } else if (currentHour > markHour) {
                            //需要更新
                            String time = markTime[0] + "Delimiter" + currentTime;
                            // The same day with a later hour gives 3.
                            editor.putString("mark", time);
                            editor.commit();
                            resetMarkFile(packageName,time);

                            flag = 3;
                        } else {
                            // Reached when the day matches and the current hour is not later. An
                            // identical stamp re-commits the file name as the mark. A stored hour
                            // ahead of now leaves preferences and file untouched. Both paths
                            // return 0.
                            if (Integer.parseInt(markTime[1]) == Integer.parseInt(currentTime)) {
                                //请求并设置
                                editor.putString("mark", markfile);
                                editor.commit();

                                flag = 0;
                            } else {    //ad没有变化
                                flag = 0;
                            }
                        }
                    }
                }
            }
        } else {
            // Without an external storage path, only the preference is written and the flag stays
            // 1, so later calls take the preference-based comparison in checkAndUpdateMark.
            editor.putString("mark",packageName + "Delimiter" + getHourStamp());
            editor.commit();
        }
        return flag;
    }

    /**
     * Entry point for the hourly mark. Being synchronized on the class keeps concurrent callers
     * from interleaving preference reads, commits and file rebuilds. The composite key (app
     * package, api key and MAC-based id with colons removed) names both the preference file and
     * the directory under external storage, so each combination keeps its own mark. Returns 0, 1,
     * 2 or 3 with the same meanings as updateMarkOnSdcard.
     */
    public static synchronized int checkAndUpdateMark(Context context, String maplinkapikey) {
        int flag = 1;
        String packageName = GetUserInfo.getPackageName(context) + maplinkapikey + GetUserInfo.getIDByMAC(context).replaceAll(":","");
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String mark = sharedPreferences.getString("mark", "");

        // mark为空时，写到Sdcard中
        if (TextUtils.isEmpty(mark)) {
            // An empty or missing mark defers to the external file, which lets a stamp left there
            // survive cleared preferences.
            flag = updateMarkOnSdcard(packageName,editor);
        } else {
            String markTimeTemp[] = mark.split("Delimiter");
            // The stored mark must be the separator-joined key and eight-digit stamp. A stored
            // 12345614 checked during stamp 12345616 gives equal days and hour 16 above 14, so
            // flag 3. A malformed mark throws from the index or parseInt, and that exception is
            // not caught.
            int markDay = Integer.parseInt(markTimeTemp[1].substring(0,markTimeTemp[1].length()-2));
            int markHour = Integer.parseInt(markTimeTemp[1].substring(markTimeTemp[1].length()-2,markTimeTemp[1].length()));
            String currentTime = getHourStamp();
            int currentDay = Integer.parseInt(currentTime.substring(0,currentTime.length()-2));
            int currentHour = Integer.parseInt(currentTime.substring(currentTime.length()-2,currentTime.length()));

            // currentDay异常
            if (currentDay < markDay) {
                // 重置markcurrentTime
                String time = markTimeTemp[0] + "Delimiter" + currentTime;
                // When the clock moved back, mark and file are rewritten to the current stamp and
                // the flag keeps its initial 1.
                editor.putString("mark", time);
                editor.commit();
                resetMarkFile(packageName,time);
            } else if (currentDay > markDay) {
                //需要更新mark
                String time = markTimeTemp[0] + "Delimiter" + currentTime;
                editor.putString("mark", time);
                editor.commit();
                resetMarkFile(packageName,time);
                flag = 2;
            } else if ((currentHour > markHour)) {
                //需要更新
                String time = markTimeTemp[0] + "Delimiter" + currentTime;
                editor.putString("mark", time);
                editor.commit();
                resetMarkFile(packageName, time);
                flag = 3;
            } else {
                // Unlike the external-file path, an identical stamp here rebuilds the directory
                // using the stored mark as the file name. This recreates the file if it was
                // removed, and the preference is not rewritten.
                if (Integer.parseInt(markTimeTemp[1]) == Integer.parseInt(currentTime)) {
                    // 请求并设置
                    resetMarkFile(packageName,mark);
                    flag = 0;
                } else {    //ad没有变化
                    flag = 0;
                }
            }
        }

        return flag;
    }
    
    /**
     * Does nothing for a null context. If resolveService finds no UpdateService declared for this
     * app, AdapterHelper.startDownload receives the list and url, and the url emptiness check
     * below is not applied on that path. Otherwise the service is started with title, link and
     * install-prompt extras.
     */
    public static void startUpdateService(int promptInstall,String title,String url,Context context, String pkg, String iurl, String rurl,String durl,List list) {
    	if(context!=null){
    		Intent serviceIntent = new Intent(context, UpdateService.class);
    		if (context.getPackageManager().resolveService(serviceIntent, 0) == null) {
    			AdapterHelper.startDownload(context,list,url);
    		} else if (url != null && !url.equals("")) {
    			Intent intent = new Intent(context, UpdateService.class);
    			intent.putExtra("promptInstall", promptInstall);
    			intent.putExtra("mogo_title", title);
    			intent.putExtra("mogo_link", url);
    			
    			// The four optional extras are added together as soon as any one of them is
    			// non-empty, so the service may receive nulls for the rest. When all four are
    			// empty, none of them are added.
    			if (!TextUtils.isEmpty(durl) || !TextUtils.isEmpty(iurl) || !TextUtils.isEmpty(rurl) || !TextUtils.isEmpty(pkg)) {
    				intent.putExtra("durl", durl);
    				intent.putExtra("iurl", iurl);
    				intent.putExtra("rurl", rurl);
    				intent.putExtra("pkg", pkg);
    			}
    			
    			context.startService(intent);
    		} else {
    			// When the service is available but the url is null or empty, only a short toast
    			// naming the title is shown.
    			Toast.makeText(context, "\"" + title + "\"下载地址存在异常", Toast.LENGTH_SHORT).show();
    		}
    	}
    }

    /**
     * 检查是否是最佳版本。tips:用 com.baidu.mobads.AdService 这个类来判别
     * @param activity
     */
	public static void checkBaiduSdkVersion(final Activity activity) {
		// Probes two SDK classes by name. If the first is absent, ClassNotFoundException is
		// swallowed and nothing happens. If the first is present but the second is missing,
		// warnings are logged, and a dialog is attempted only when the conditions below hold.
		try {
			Class<?> adsViewClass = Class.forName("com.baidu.mobads.AdView");
			if (adsViewClass != null) {
				try {
					Class.forName("com.baidu.mobads.AdService");
					L.d("AdsMOGO SDK", "com.baidu.mobads.AdService is exist");
				} catch (Exception e) {
					Log.e("AdsMOGO SDK", "您使用的百度SDK不是最佳版本。");
					Log.e("AdsMOGO SDK", "建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK，");
					Log.e("AdsMOGO SDK", "此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，");
					Log.e("AdsMOGO SDK", "可以最大程度的保证广告的正常展示及您的APP稳定运行。");
					Log.e("AdsMOGO SDK", "The Baidu SDK you are using is not the optimum one.");
					Log.e("AdsMOGO SDK", "An updated version from AdsMoGo website is highly recommanded.  It has passed the joint debugging and test of Baidu and AdsMOGO. A more stable version can best optimise your APP performance.");
					if (activity != null) {
						try {
							// The dialog is attempted only while the activity is not finishing and
							// isEmulator returns true. Elsewhere, only the log lines appear.
							if (!activity.isFinishing() && FmUtilTool.isEmulator(activity)) {
								// 弹出警告框
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage("您使用的百度SDK不是最佳版本。建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK，此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，可以最大程度的保证广告的正常展示及您的APP稳定运行。")
								.setTitle("提示")
				        		 .setPositiveButton("确认", new PositiveClickListener())
				        		 .setNegativeButton("取消",new NegativeClickListener());
						        AlertDialog ad = builder.create();
						        // TYPE_SYSTEM_ALERT
						        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						        // Showing a window of system-alert type can throw when the app
						        // lacks the overlay permission. The surrounding catch swallows
						        // that, and the log lines above have already been written.
						        ad.show();
							}
						} catch (Exception ignored) {
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * On API 11 and later the public setting is used and webView is not touched. Below that, a
	 * private WebView field is replaced through reflection. Every reflective failure is printed
	 * and ignored, which leaves the default controls in place.
	 */
	public static void disableZoomControls(WebSettings ws, WebView webView) {
		// disable the zoom in function in the webView
		boolean done = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 3.0 (11) and above
			ws.setDisplayZoomControls(false);
			done = true;
		}
		if (!done) {
			// below 3.0: replace the private zoom controller field
			try {
				// The private field is looked up by name on WebView itself, so a build where that
				// field is absent lands in the NoSuchFieldException branch.
				Field mZoomButtonsController = WebView.class
						.getDeclaredField("mZoomButtonsController");
				mZoomButtonsController.setAccessible(true);
				// A new controller tied to this WebView gets its zoom widget set to GONE before
				// being stored. The WebView then holds a controller that shows no buttons.
				ZoomButtonsController zoomButtonsController = new ZoomButtonsController(
						webView);
				zoomButtonsController.getZoomControls().setVisibility(View.GONE);
				try {
					mZoomButtonsController.set(webView, zoomButtonsController);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when the asset cannot be opened, after logging. Otherwise the caller owns the
	 * returned stream and must close it.
	 */
	public static InputStream openAssetStream(Context context, String name){
		AssetManager am = context.getResources().getAssets();
		InputStream is=null;
		try {
			is = am.open(name);
		} catch (IOException e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "Read assets images error" + e.getMessage());
		}
		return is;
	}

	/**
	 * 判断起始地是否有rts参数
	 */
	public static boolean hasRtsKey(String url) {
		// The argument is parsed as JSON object text, not as a URL. Any exception while parsing,
		// including one from a null argument, yields false, and so does a valid object without an
		// rts key.
		boolean hasRtsKey = false;
		try {
			JSONObject jsonObject = new JSONObject(url);
			if (jsonObject.has("rts")) {
				hasRtsKey = true;
			}
		} catch (Exception e) {
			hasRtsKey = false;
		}
		return hasRtsKey;
	}

	/**
	 * MD5 hex of the id; an all-zero id is padded instead of hashed.
	 */
	public static String convertToHex(String imei_value){
		// Returns an empty string for a null or empty id, and also when MD5 is unavailable.
		// getBytes here uses the platform default charset.
		String result = "";
		try{
			if (!TextUtils.isEmpty(imei_value))  {
				// This special-case result has 15 + 15 + 2 = 32 characters, the same length as the
				// hashed output below.
				if(imei_value.equals("000000000000000")){
					return (imei_value+imei_value+"00");
				}
				byte[] bytes = imei_value.getBytes();
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] bs = md.digest(bytes);
				StringBuffer stringBuffer = new StringBuffer();
				for(int i = 0;i < bs.length;i++){
					// Adding 256 turns a negative byte into 0..255, so -1 becomes 255 and prints
					// "ff". Values below 16 get a leading zero so that every byte contributes two
					// digits.
					int v = bs[i];
					if (v < 0) {
						v += 256;
					}
					if (v < 16) {
						stringBuffer.append("0");
					}
					stringBuffer.append(Integer.toHexString(v));
				}
				result = stringBuffer.toString();
			}
		}catch(NoSuchAlgorithmException nse){
			nse.printStackTrace();
		}

		return result;

	}

	/**
	 * Hashes the platform-default bytes of url with MD5 and writes each nibble through hexDigits
	 * instead of standard hex. The 32-character result therefore does not match md5Hex or
	 * convertToHex for the same input. Returns null when MD5 is unavailable, and a null url throws
	 * before the try.
	 */
	public static String encrypt(String url) {
        byte[] bytes = url.getBytes();
        char[] hexDigits = { '9', '0', '6', 'e', 'd', 'c', '1', 'b', '3',
                '8', '7', '2', 'a', '5', 'f', '4' };
        String result = null;
        try {
            MessageDigest md5 = MessageDigest
                    .getInstance("MD5");
            md5.update(bytes);
            bytes = md5.digest();

            char[] chars = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                // j is sign-extended, so the high nibble needs the mask. For byte -1, j >>> 4 is
                // 0x0FFFFFFF, and & 0xF gives 15; j & 0xF also gives 15, so both characters come
                // from index 15.
                int j = bytes[i];

                chars[(k++)] = hexDigits[(j >>> 4 & 0xF)];

                chars[(k++)] = hexDigits[(j & 0xF)];
            }
            // k ends at 32, exactly filling the array, because each of the 16 digest bytes writes
            // two characters.
            result = new String(chars);
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }
	
	/**
	 * Reads the archive at the given path without installing it. Returns null when the file cannot
	 * be parsed as a package.
	 */
	public static String getApkPackageName(Context context, String apkFilePath) {
		String packageName = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			packageName = appInfo.packageName;
		}
		return packageName;
	}
	
	/**
	 * Any exception, such as a SecurityException without phone-state permission or a null
	 * TelephonyManager, leaves the result false. The model test runs only when the device id
	 * differs from the checked value or is null.
	 */
	public static boolean isEmulator(Context context) {
	    boolean result = false;
	    try {
	      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	      // Just null if it is an sdk.
	      String deviceid = tm.getDeviceId();
	      // check all be zero
	      if (deviceid != null && deviceid.equals("000000000000000")) {
	        result = true;
	      }
	      // check default emulator name
	      else {
	        // This is an exact, case-sensitive comparison against the two model strings.
	        result = Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
	      }
	    } catch (Exception e) {
	    }
	    return result;
	  }
}
