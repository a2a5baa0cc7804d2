/*
 * Reports the device's connectivity to the ad's JavaScript, both on request through getNetwork and
 * as pushed change events. startNetworkListener builds one shared FmNetworkBroadcastReceiver,
 * which is given this controller, together with a CONNECTIVITY_CHANGE filter. onConnectionChanged
 * re-reads getNetwork and injects a fireChangeEvent call into the view. listenerCount ties start
 * and stop calls together, so the receiver and filter stay until the matching number of
 * stopNetworkListener calls, or one stopAllListeners call, has run.
 */
package com.elritia.fm.mriad.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;

import com.elritia.fm.mriad.util.FmNetworkBroadcastReceiver;
import com.elritia.fm.mriad.view.FmRMWebView;
import com.elritia.fm.util.L;

public class FmNetworkController extends FmController {

	// The connectivity manager for this device.
	private ConnectivityManager	connectivityManager;

	// Intent listener for network connectivity-change events.
	private FmNetworkBroadcastReceiver	networkReceiver;
	// Number of pending start requests; the receiver is dropped when it falls back to zero.
	private int							listenerCount;
	private IntentFilter				intentFilter;

	/**
	 * Basic constructor.
	 * 
	 * @param view
	 *            The enclosing view.
	 * @param context
	 *            The context.
	 */
	public FmNetworkController ( FmRMWebView view, Context context ) {
		super( view, context );
		// The service is fetched once here, and getNetwork reads the active network from it on
		// every call.
		connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
	}

	/**
	 * Gets the network type: "cell", "wifi", "offline" or "unknown".
	 * 
	 * @return The network type: "cell", "wifi", "offline" or "unknown".
	 */
	@JavascriptInterface
	public String getNetwork () {
		String result = "unknown";

		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

		if ( netInfo == null )
			result = "offline";
		else {
			NetworkInfo.State state = netInfo.getState();
			// State is checked before type. A null active network or DISCONNECTED gives "offline"
			// and UNKNOWN gives "unknown". Any other state, such as CONNECTED or CONNECTING, is
			// classed by type, so an ethernet connection still returns "unknown".
			switch ( state ) {
				case DISCONNECTED:
					result = "offline";
					break;
				case UNKNOWN:
					result = "unknown";
					break;
				default:
					int type = netInfo.getType();
					switch ( type ) {
						case ConnectivityManager.TYPE_MOBILE:
							result = "cell";
							break;
						case ConnectivityManager.TYPE_WIFI:
							result = "wifi";
							break;
						default:
							break;
					}
					break;
			}
		}
		L.d("AdsMOGO SDK", "FmNetworkController getNetwork: " + result);
		return result;
	}

	/**
	 * Reports a change in the state of the network connection.
	 */
	public void onConnectionChanged () {
		String injection;
		// Reuses getNetwork, so pushed events follow the same mapping as direct queries.
		String network = getNetwork();
		// The value is quoted as a JavaScript string, giving for example { network: 'wifi'}.
		injection = "window.mogoview.fireChangeEvent({ network: '" + network + "'});";
		L.d("AdsMOGO SDK","FmNetworkController onConnectionChanged"+injection);
		view.injectJavaScript( injection );
	}

	/**
	 * Starts listening for network connectivity-change events.
	 */
	@JavascriptInterface
	public void startNetworkListener () {
		// Only the first start builds the receiver and filter; later starts reuse the same pair.
		if ( listenerCount == 0 ) {
			networkReceiver = new FmNetworkBroadcastReceiver( this );
			intentFilter = new IntentFilter();
			intentFilter.addAction( "android.net.conn.CONNECTIVITY_CHANGE" );
		}
		++listenerCount;
		// Registration happens on every call, not only on the first one.
		context.registerReceiver( networkReceiver, intentFilter );
	}

	/**
	 * Stops listening for network connectivity-change events and restores things.
	 */
	@Override
	public void stopAllListeners () {
		// Resetting the count lets the next start build a fresh receiver; the fields themselves
		// are not cleared here.
		listenerCount = 0;
		// unregisterReceiver throws when the receiver is not registered, so that failure is
		// ignored.
		try {
			context.unregisterReceiver(networkReceiver);
		} catch (Exception ex) {
		}
	}

	/**
	 * Stops listening for network connectivity-change events.
	 */
	@JavascriptInterface
	public void stopNetworkListener () {
		--listenerCount;
		// The receiver is unregistered and dropped only when the count lands exactly on zero.
		if ( listenerCount == 0 ) {
			context.unregisterReceiver( networkReceiver );
			networkReceiver = null;
			intentFilter = null;
		}
	}

}
