/*
 * Keeps a pipe-delimited list of package names in a private preference under "pks". isAppRepeated
 * adds names to that list. getInstalledApps reports the installed names to a randomly chosen check
 * domain and keeps only the uninstalled ones for a later pass. The request runs on the calling
 * thread.
 */
package com.elritia.fm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elritia.fm.controller.FmNetWorkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RepeatCheck {

	public static void getInstalledApps(Context context){
		SharedPreferences settings = context.getSharedPreferences(
				"Q8tFVImbNuvsmBwWwdqsPE6jsRQsSPkQ", 0);
		SharedPreferences.Editor complexSave = settings.edit();
		String[] apps = settings.getString(
				"pks", "").split("[|]");
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < apps.length; i++) {
			if(!"".equals(apps[i])){
				if(isAppInstalled(context,apps[i])){
					list.add(apps[i]);
				}else{
					// The rebuilt string keeps the "|name|" framing that isAppRepeated matches on.
					// For example, "|a|b|" with only a installed becomes "|b|".
					if (sb.length()==0) {
						sb.append("|");
					}
					sb.append(apps[i]).append("|");
				}
			}
		}
		// Installed packages are removed from the stored list before the report is sent, so each
		// is reported only once even if the request fails.
		complexSave.putString(
				"pks", sb.toString());
		complexSave.commit();
		
		if (list.size()<=0) {
			L.i("AdsMOGO SDK", "no app info to check");
			return;
		}
		StringBuffer appsBuff = new StringBuffer();
				
		for (int i = 0; i < list.size(); i++) {
			String appsInfo = list.get(i);
			if(!TextUtils.isEmpty(appsInfo)){
				// Joins the names with commas and no trailing separator, so [a, b] gives "a,b".
				if(i!=0){
					appsInfo = ","+appsInfo;
				}
				appsBuff.append(appsInfo);
			}
		}
		
		if (TextUtils.isEmpty(appsBuff.toString())) {
			return;
		}
		
		L.d("AdsMOGO SDK", "getInstalledApps start");
		Random rand = new Random();
		String rootDomain = FmRequestDomain.getSecondDomain();
		// Picks one third-level domain uniformly from the configured list for each call.
		String firstDomain = (String) FmRequestDomain.getThirdDomains()
				.get(Math.abs(rand.nextInt())
						% FmRequestDomain.getThirdDomains().size());
		
		String checkDomain = "http://cfg."+rootDomain+firstDomain+FmRequestDomain.urlCheckApp;
		String deviceid = GetUserInfo.getDeviceID(context);
		// The format fills device id, the comma-joined package list and the MAC-based id in that
		// order. The whole URL is lowercased.
		String checkUrl = String.format(checkDomain, deviceid,
				appsBuff.toString(), GetUserInfo.getIDByMAC(context)).toLowerCase();
		// The header value is derived from the lowercased device id and package list plus the
		// preference-file string, so it must be built from the same apps string as the URL.
		String stkey = FmUtilTool.convertToHex((deviceid + appsBuff.toString()).toLowerCase() + "Q8tFVImbNuvsmBwWwdqsPE6jsRQsSPkQ");

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("mogostat", stkey);
		L.d("AdsMOGO SDK", "getInstalledApps finish code-->"
				+ new FmNetWorkHelper().getStatusCodeByGetType(checkUrl, headers));
	}

	/**
	 * @return true-->is installed
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// A missing package makes getApplicationInfo throw, which maps to false. The flag also
			// matches packages removed but still holding data.
			context.getPackageManager().getApplicationInfo(
					packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * @return true--》is repeat open
	 */
	public static boolean isAppRepeated(Context context,String packageName){
		SharedPreferences settings = context.getSharedPreferences(
				"Q8tFVImbNuvsmBwWwdqsPE6jsRQsSPkQ", 0);
		SharedPreferences.Editor complexSave = settings.edit();
		
		String mogoApps = settings.getString("pks","");
		
		// Matching on "|name|" avoids treating one package name as a match inside a longer one.
		// Starting from "", adding "a" gives "|a|", then adding "b" gives "|a|b|".
		if (!mogoApps.contains("|"+packageName+"|")) {
			if (mogoApps.length()<=0) {
				mogoApps+="|";
			}
			mogoApps+=packageName+"|";
		}
		complexSave.putString("pks", mogoApps);
		complexSave.commit();
		
		// The name is recorded whether or not the app is installed; only the return value depends
		// on installation.
		return isAppInstalled(context, packageName);
	}
}
