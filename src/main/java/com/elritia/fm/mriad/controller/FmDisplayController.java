/*
 * Controller whose public methods the ad's JavaScript calls through @JavascriptInterface. Sizes go
 * out as object-literal strings in dp, taken from the view, from a stored max size or from the
 * display metrics. setMaxSize stores values that getMaxSize returns until they are replaced.
 */
package com.elritia.fm.mriad.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.elritia.fm.mriad.view.FmRMWebView;

/**
 * Sizes (in dp, as JavaScript object literals) and orientation for the ad's JavaScript.
 */
public class FmDisplayController extends FmController {
	/**
	 * -1 means no max size has been set; getMaxSize checks only maxWidth for this.
	 */
	private int maxWidth = -1;
	private int maxHeight = -1;

	public FmDisplayController ( FmRMWebView view, Context context ) {
		super( view, context );
	}

	private static String size ( int width, int height ) {
		// For example, size(320, 50) gives "{ width: 320, height: 50 }".
		return "{ width: " + width + ", height: " + height + " }";
	}

	@JavascriptInterface
	public void setMaxSize ( int width, int height ) {
		// Stored as given, with no dp conversion, and returned unchanged by getMaxSize.
		maxWidth = width;
		maxHeight = height;
	}

	@JavascriptInterface
	public String getSize () {
		float density = context.getResources().getDisplayMetrics().density;
		// Pixels are divided by density and truncated; a 720 px wide view at density 2.0 gives
		// width 360.
		return size( (int) ( view.getWidth() / density ), (int) ( view.getHeight() / density ) );
	}

	/**
	 * The size set by setMaxSize, otherwise the screen size.
	 */
	@JavascriptInterface
	public String getMaxSize () {
		return maxWidth < 0 ? getScreenSize() : size( maxWidth, maxHeight );
	}

	@JavascriptInterface
	public String getScreenSize () {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return size( (int) ( metrics.widthPixels / metrics.density ), (int) ( metrics.heightPixels / metrics.density ) );
	}

	/**
	 * Rotation of the screen in degrees: 0, 90, 180 or 270.
	 */
	@JavascriptInterface
	public int getOrientation () {
		// Rotation is measured from the device's natural orientation, so 0 on some tablets means
		// landscape.
		int rotation = ( (WindowManager) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getRotation();
		switch ( rotation ) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			// Any other value, including ROTATION_0, maps to 0.
			default:
				return 0;
		}
	}

	@Override
	public void stopAllListeners () {
	}
}
