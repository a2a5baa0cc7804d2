/*
 * Returns the device language code, with zh in any region, such as zh_CN or zh_TW, mapped to cn.
 */
package com.elritia.fm.controller;

import android.content.Context;

import java.util.Locale;

public class LocaleHelper {

	/**
	 * "cn" for Chinese, otherwise the lower-case language code.
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage().toLowerCase();
		return language.equals("zh") ? "cn" : language;
	}
}
