/*
 * Integer codes naming banner sizes, from the basic banner at 0 up to the screen-dependent choice
 * at 3.
 */
package com.elritia.fm.util;

public class FmSize {

	public static final int AdsMoGoBanner = 0;

	public static final int AdsMoGoMediumBanner = 1;

	public static final int AdsMoGoLargerBanner = 2;

	public static final int FmAutomaticScreen = 3; // 根据屏幕尺寸动态改变
}
