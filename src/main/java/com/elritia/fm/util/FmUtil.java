/*
 * Two process-wide flags. splashPending is true while a splash ad is running.
 */
package com.elritia.fm.util;

public class FmUtil {
	public static boolean romConfigLoaded;
	public static boolean splashPending;
}
