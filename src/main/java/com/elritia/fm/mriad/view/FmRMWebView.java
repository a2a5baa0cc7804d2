/*
 * Hosts a rich-media ad page with JavaScript turned on and two Java objects exposed to its script.
 * Java code talks back to the page by running script through injectJavaScript, which raiseError
 * also uses.
 */
package com.elritia.fm.mriad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.elritia.fm.mriad.controller.FmUtilityController;
import com.elritia.fm.util.FmJavascriptInterface;

/**
 * WebView for rich-media ads: the controllers are JavaScript bridges, and events go to the page's
 * window.mogoview.
 */
public class FmRMWebView extends WebView {
	private FmUtilityController utilityController;
	/**
	 * Bound to the main looper so injectJavaScript may be called from any thread, since WebView
	 * calls such as loadUrl belong on the UI thread.
	 */
	private Handler handler = new Handler( Looper.getMainLooper() );

	public FmRMWebView ( Context context ) {
		super( context );
		getSettings().setJavaScriptEnabled( true );
		utilityController = new FmUtilityController( this, context );
		addJavascriptInterface( utilityController, "ADSMOGOUtilityControllerBridge" );
		addJavascriptInterface( new FmJavascriptInterface( context ), "ADSMOGOJavascriptBridge" );
	}

	public void injectJavaScript ( final String str ) {
		handler.post( new Runnable() {
			@Override
			public void run() {
				loadUrl( "javascript:" + str );
			}
		} );
	}

	/**
	 * The page's script is ready: sends it the initial state.
	 */
	public void onRmAndAdRead ( boolean viewable ) {
		// Passes the screen density, the fixed placement "inline" and the viewable flag to the
		// utility bridge.
		utilityController.init( getResources().getDisplayMetrics().density, "inline", viewable );
	}

	public void raiseError ( String msg, String action ) {
		injectJavaScript( "window.mogoview.fireErrorEvent(\"" + msg + "\", \"" + action + "\");" );
	}
}
