/*
 * Controller that tells the ad's JavaScript whether location can be used. It never registers for
 * location updates, so stopAllListeners has nothing to stop.
 */
package com.elritia.fm.mriad.controller;

import android.content.Context;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

import com.elritia.fm.mriad.view.FmRMWebView;

public class FmLocationController extends FmController {
	private LocationManager locationManager;

	public FmLocationController ( FmRMWebView view, Context context ) {
		super( view, context );
		// Looked up once here and reused by every later call.
		locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
	}

	/**
	 * True when the device has a location provider switched on.
	 */
	@JavascriptInterface
	public boolean allowLocationServices () {
		// getProviders(true) counts only enabled providers, and leaves out those the app lacks
		// permission for.
		return !locationManager.getProviders( true ).isEmpty();
	}

	@Override
	public void stopAllListeners () {
	}
}
