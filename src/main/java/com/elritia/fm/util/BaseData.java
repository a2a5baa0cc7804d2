/*
 * Process-wide static state, namely cached data, feature flags and string settings, read and
 * written directly by the app's classes.
 */
package com.elritia.fm.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.elritia.fm.cache.CacheInfo;
import com.elritia.fm.cache.FMData;

/**
 * 全局数据
 */
public class BaseData {
	public static CacheInfo cacheInfo;
	public static FMData fmData;
	/**
	 * Runs submitted tasks one at a time, in submission order, on a single background thread;
	 * nothing here shuts it down.
	 */
	public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	public static boolean appRunning;
	public static boolean hasStarted;
	public static boolean needPop;
	public static boolean isShowGg;
	public static boolean isShowMt;
	public static boolean loadWoXiu;
	/** "2" 时隐藏热门节目 */
	public static String isShowHot = "1";
	public static String isShowGJ;
	public static String update;
	public static String channelId = "wradio";
	public static String localId;
	public static String localName;

	public static long VIPId;
	public static boolean isVIPList;
	public static String cType;
}
