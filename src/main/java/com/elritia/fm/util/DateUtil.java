/*
 * Computes a program's end time from its start time and its length in minutes.
 */
package com.elritia.fm.util;

import java.util.Locale;

public class DateUtil {

	/**
	 * 开始时间("H:mm")加上时长(分钟)得到结束时间，时长为0时返回开始时间
	 */
	public static String formatEndTime(String startTime, String duration) {
		int minutes = 0;
		try {
			minutes = Integer.parseInt(duration.trim());
		} catch (Exception e) {
		}
		int i = startTime == null ? -1 : startTime.indexOf(":");
		// A null start, a start without a colon, or an unparsable duration also returns startTime
		// unchanged.
		if (i < 0 || minutes == 0) {
			return startTime;
		}
		// Example: "9:30" and "45" give 9*60+30+45 = 615 minutes, formatted as "10:15".
		int end = Integer.parseInt(startTime.substring(0, i).trim()) * 60
				+ Integer.parseInt(startTime.substring(i + 1).trim()) + minutes;
		return String.format(Locale.US, "%02d:%02d", end / 60, end % 60);
	}
}
