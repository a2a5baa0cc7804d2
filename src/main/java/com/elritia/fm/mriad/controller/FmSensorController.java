/*
 * Exposes accelerometer-based heading and tilt to the ad's JavaScript and pushes their changes
 * back to the view. The page's start and stop calls go to a single AccelListener, which is given
 * this controller. onHeadingChange and onTilt turn reported values into fireChangeEvent calls
 * injected into the view. The last tilt is kept in fields, so getTilt can answer between reports.
 */
package com.elritia.fm.mriad.controller;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.elritia.fm.mriad.listeners.AccelListener;
import com.elritia.fm.mriad.view.FmRMWebView;
import com.elritia.fm.util.L;

public class FmSensorController extends FmController {

	// A listener object for tracking interesting events.

	private AccelListener	accelListener;
	/**
	 * Last tilt values passed to onTilt; they stay at zero until the first report.
	 */
	private float			tiltX	= 0f;
	private float			tiltY	= 0f;
	private float			tiltZ	= 0f;

	/**
	 * Basic constructor.
	 * 
	 * @param view
	 *            The enclosing view.
	 * @param context
	 *            The context.
	 */
	public FmSensorController ( FmRMWebView view, Context context ) {
		super( view, context );
		// Built once per controller; every start and stop method below goes through this same
		// instance and keeps no state of its own.
		accelListener = new AccelListener( context, this );
	}

	/**
	 * Gets the heading from an accelerometer-based compass.
	 * 
	 * @return The heading.
	 */
	@JavascriptInterface
	public float getHeading () {
		// Returns the listener's value as is, so unlike onHeadingChange no degree conversion is
		// applied here.
		L.d("AdsMOGO SDK", "FmSensorController getHeading: "+accelListener.getHeading());
		return accelListener.getHeading();
	}

	/**
	 * Gets the last reported tilt values as a JavaScript object literal.
	 * 
	 * @return The tilt.
	 */
	@JavascriptInterface
	public String getTilt () {
		// Values are quoted, so JavaScript sees strings. For x=0.5, y=0 and z=9.8 the result is {
		// x : "0.5", y : "0.0", z : "9.8"}.
		String result = "{ x : \"" + tiltX + "\", y : \"" + tiltY + "\", z : \"" + tiltZ + "\"}";
		L.d("AdsMOGO SDK", "FmSensorController getTilt: "+result);
		return result;
	}

	/**
	 * Reports a heading change.
	 * 
	 * @param headingVal
	 *            The heading.
	 */
	public void onHeadingChange ( float headingVal ) {
		String injection;

		// The cast truncates toward zero: 1.5708 radians gives about 90.0002 and so 90, while
		// -0.01 gives about -0.57 and so 0.
		int degrees = (int) ( headingVal * 57.29577951308232 ); // convert from radians
		injection = "window.mogoview.fireChangeEvent({ heading: " + degrees + "});";
		L.d("AdsMOGO SDK", "FmSensorController onHeadingChange:"+injection);
		view.injectJavaScript( injection );
	}

	/**
	 * Reports a shake event.
	 */
	public void onShake () {
	}

	/**
	 * Stores the new tilt values and reports them.
	 */
	public void onTilt ( float x, float y, float z ) {
		String injection;
		// Tilt is stored before getTilt runs, so the injected object carries the new values.
		tiltX = x;
		tiltY = y;
		tiltZ = z;
		injection = "window.mogoview.fireChangeEvent({ tilt: " + getTilt() + "})";
		L.d("AdsMOGO SDK", "FmSensorController onTilt:"+injection);
		view.injectJavaScript( injection );
	}

	/**
	 * Starts listening for compass events.
	 */
	@JavascriptInterface
	public void startHeadingListener () {
		accelListener.startTrackingHeading();
	}

	/**
	 * Starts listening for shake events.
	 */
	@JavascriptInterface
	public void startShakeListener () {
		accelListener.startTrackingShake();
	}

	/**
	 * Starts listening for tilt events.
	 */
	@JavascriptInterface
	public void startTiltListener () {
		accelListener.startTrackingTilt();
	}

	/**
	 * Stops listening for all orientation events.
	 */
	@Override
	public void stopAllListeners () {
		// Stops heading, shake and tilt tracking together through the listener, while the
		// per-event stop methods below stop one kind each.
		accelListener.stopAllListeners();
	}

	/**
	 * Stops listening for compass events.
	 */
	@JavascriptInterface
	public void stopHeadingListener () {
		accelListener.stopTrackingHeading();
	}

	/**
	 * Stops listening for shake events.
	 */
	@JavascriptInterface
	public void stopShakeListener () {
		accelListener.stopTrackingShake();
	}

	/**
	 * Stops listening for tilt events.
	 */
	@JavascriptInterface
	public void stopTiltListener () {
		accelListener.stopTrackingTilt();
	}

}
