/*
 * Wraps one shared location client that, once started, asks for high-accuracy fixes every second,
 * keeps the first valid one and then either opens a map marker for it or hands it to a registered
 * callback. getInstance builds the instance and registers the listener, and start applies the
 * options before requesting. setShow decides, for the next fix only, whether the map opens instead
 * of the callback. The map opens through an intent into the installed map app when its package is
 * present, otherwise through a browser URL.
 */
package com.elritia.fm.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.net.URISyntaxException;
import java.util.List;

public class LocationLocal {
	/**
	 * The single shared instance, created by the first getInstance call and reused by every later
	 * one.
	 */
	private static LocationLocal local;
	LocationClient client;
	myLocationListener listener;
	BDLocation bdLocation;
	/**
	 * One-shot flag: the listener clears it before opening the map, so later fixes go to the
	 * callback unless setShow(true) is called again.
	 */
	boolean showMap = false;
	Activity activity;
	MyLocationInterface myLocationInterface;
	private static final String WEB_MAP_URL = "http://api.map.baidu.com/marker?location=";
	private static final String WEB_URL_END = "&title=我的位置&content=我在这儿&output=html&src=蛋壳FM";
	private static final String LOCAL_MAP_INTENT = "intent://map/marker?location=";
	private static final String END_STRING = "&title=我的位置&content=我在这儿&src=蛋壳FM#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

	private LocationLocal(Context activity) {
		// The cast requires an Activity; any other Context makes the constructor throw
		// ClassCastException.
		this.activity = (Activity) activity;
		client = new LocationClient(activity);
		listener = new myLocationListener();
		client.registerLocationListener(listener);
	}

	/**
	 * Only the first call's context is used; later calls ignore the argument, and synchronized
	 * keeps two threads from building two instances.
	 */
	public static synchronized LocationLocal getInstance(Context activity) {
		if (local == null) {
			local = new LocationLocal(activity);
		}
		return local;
	}

	public static synchronized LocationLocal getInstance(Context activity, MyLocationInterface face) {
		if (local == null) {
			local = new LocationLocal(activity);
		}
		// Replaces any earlier callback, so only the most recent caller receives fixes.
		local.setInterface(face);
		return local;
	}

	public void start() {
		// Options are applied before start so the client runs with the one-second span and
		// high-accuracy mode.
		initLocation();
		client.start();
		client.requestLocation();
		System.out.println("开始定位");
	}

	public void setInterface(MyLocationInterface face) {
		this.myLocationInterface = face;
	}

	public void setShow(boolean b) {
		this.showMap = b;
	}

	/**
	 * Null until the listener has stored a valid fix.
	 */
	public BDLocation getLocation() {
		if (bdLocation != null) {
			return bdLocation;
		} else {
			return null;
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		int span = 1000;
		option.setScanSpan(span);// 定位请求间隔（毫秒）
		option.setIsNeedAddress(false);// 不需要地址信息
		client.setLocOption(option);
	}

	public class myLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || location.getLocType() == BDLocation.TypeCriteriaException
					|| location.getLocType() == BDLocation.TypeNetWorkException
					|| location.getLocType() == BDLocation.TypeServerError) {
				// A failed attempt is no fix: the client keeps asking every second.
				return;
			} else {
				// Stopping on the first successful fix gives only one result per start() call,
				// although the scan span asks for one every second.
				client.stop();
				bdLocation = location;
			}
			if (showMap) {
				setShow(false);
				startLocationMap(activity, bdLocation, isInstallMap(activity, "com.baidu.BaiduMap"));
			} else {
				if (myLocationInterface != null) {
					System.out.println("定位成功,发送位置");
					myLocationInterface.getLocation(location);
				}
			}
		}
	}

	public interface MyLocationInterface {
		BDLocation getLocation(BDLocation desLocation);
	}

	/**
	 * Compares every installed package name ignoring case; an empty package list gives false.
	 */
	public boolean isInstallMap(Context ctx, String pkgName) {
		boolean bl = false;
		PackageManager packageManager = ctx.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(pkgName)) {
				bl = true;
				break;
			}
		}
		return bl;
	}

	public void startLocationMap(Context ctx, BDLocation desBD, boolean mapMode) {
		// Both branches put the fix in as "latitude,longitude", e.g. 39.9 and 116.4 give
		// "location=39.9,116.4"; if the intent URI fails to parse, the error is only printed and
		// no map opens.
		if (mapMode) {
			try {
				Intent i = Intent.getIntent(LOCAL_MAP_INTENT + desBD.getLatitude() + "," + desBD.getLongitude() + END_STRING);
				ctx.startActivity(i);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(WEB_MAP_URL + desBD.getLatitude() + "," + desBD.getLongitude() + WEB_URL_END);
			intent.setData(content_url);
			ctx.startActivity(intent);
		}
	}
}
