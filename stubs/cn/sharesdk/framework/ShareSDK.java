// Stand-in for ShareSDK's ShareSDK: sharing goes through the platform's share chooser, which needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, whereas ShareSDK's own initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}
}
