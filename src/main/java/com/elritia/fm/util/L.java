/*
 * Thin static wrappers that pass the tag, the message and an optional Throwable straight to
 * android.util.Log at the matching level.
 */
package com.elritia.fm.util;

import android.util.Log;

/**
 * 日志输出
 */
public class L {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs at debug level, exactly like d.
	 */
	public static void d_developer(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
