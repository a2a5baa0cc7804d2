/*
 * Acts as the main JavaScript bridge for an ad web view. It creates the asset, display, location,
 * network and sensor controllers, registers each one on the view under its own bridge name, and
 * forwards calls to them. The page drives device actions through it, such as calendar events,
 * calls, mail, SMS, picture saving and starting the update service, each built as an Android
 * Intent or a worker thread. init gathers network, display geometry and feature support into one
 * fireChangeEvent injection, and onShowFull later sets viewable. stopAllListeners fans out to
 * every sub-controller.
 */
package com.elritia.fm.mriad.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elritia.fm.controller.service.UpdateService;
import com.elritia.fm.mriad.view.FmRMWebView;
import com.elritia.fm.util.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class FmUtilityController extends FmController {



	// Controllers and listeners.
	private FmAssetController assetController;
	/**
	 * These and assetController share this controller's view and context and are created once in
	 * the constructor, so none of them is null afterwards.
	 */
	private FmDisplayController displayController;
	private FmLocationController locationController;
	private FmNetworkController networkController;
	private FmSensorController sensorController;

	/**
	 * Basic constructor.
	 * 
	 * @param view
	 *            The enclosing view.
	 * @param context
	 *            The context.
	 */
	public FmUtilityController ( FmRMWebView view, Context context ) {
		super( view, context );

		// Every sub-controller gets the same view and context, so all their injections land in the
		// same page.
		assetController = new FmAssetController( view, context );
		displayController = new FmDisplayController( view, context );
		locationController = new FmLocationController( view, context );
		networkController = new FmNetworkController( view, context );
		sensorController = new FmSensorController( view, context );

		// Add JavaScript interfaces to the view.
		view.addJavascriptInterface( assetController, "ADSMOGOAssetsControllerBridge" );
		// Bridge names are how page script reaches each controller, so renaming one breaks any
		// script that uses the old name; this controller itself is not registered here.
		view.addJavascriptInterface( displayController, "ADSMOGODisplayControllerBridge" );
		view.addJavascriptInterface( locationController, "ADSMOGOLocationControllerBridge" );
		view.addJavascriptInterface( networkController, "ADSMOGONetworkControllerBridge" );
		view.addJavascriptInterface( sensorController, "ADSMOGOSensorControllerBridge" );
	}

	/**
	 * Called when the controller becomes active.
	 * 
	 * @param state
	 *            The state.
	 */
	@JavascriptInterface
	public void activate ( String state ) {
		L.d("AdsMOGO SDK", "FmUtilityController activate: "+state);
		// Passes false to the view's onRmAndAdRead; the state argument is only logged.
		view.onRmAndAdRead(false);
	}

	public String copyTextFromJarIntoAssetDir ( String fromPath, String toDirPath ) {
		// Delegates to the asset controller and returns its result unchanged.
		return assetController.copyTextFromJarIntoAssetDir( fromPath, toDirPath );
	}

	/**
	 * Brings up the Calendar app on the device and lets the user create an event (requires user interaction).
	 * 
	 * @param start
	 *            Start time in the form "yyyyMMddHHmm".
	 * @param end
	 *            End time in the form "yyyyMMddHHmm".
	 * @param title
	 *            The event title.
	 * @param body
	 *            The event description.
	 * @param location
	 *            The event location.
	 */
	@JavascriptInterface
	@SuppressLint ( "SimpleDateFormat" )
	public void createEvent ( String start, String end, String title, String body, String location ) {
		Intent result = null;
		L.d("AdsMOGO SDK", "FmUtilityController createEvent: start: "+start+" end: "+end+" title: "+title+" body: "+body+" location: "+location);
		try {
			int sdkVersion = Build.VERSION.SDK_INT;
			// From Ice Cream Sandwich on, ACTION_INSERT is used; older devices get ACTION_EDIT.
			if ( sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
				result = new Intent( Intent.ACTION_INSERT );
			} else {
				result = new Intent( Intent.ACTION_EDIT );
			}
			// Both times default to now. Start and end are both parsed before either is assigned,
			// so if either string is null or malformed the event starts and ends at the current
			// moment.
			long startTime = new Date().getTime();
			long endTime = new Date().getTime();

			try {
				// The pattern carries no zone, so the parsed times are read in the device's
				// default time zone.
				SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");
				Date startDate = ft.parse(start);
				Date endDate = ft.parse(end);
				L.e("AdsMOGO SDK",">>>>>>>>>>>>>>startDate:"+startDate);
				GregorianCalendar startTimeGc = new GregorianCalendar();
				startTimeGc.setTime(startDate);
				startTime = startTimeGc.getTimeInMillis();
				GregorianCalendar endTimeGc = new GregorianCalendar();
				endTimeGc.setTime(endDate);
				endTime = endTimeGc.getTimeInMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			L.e("AdsMOGO SDK",">>>>>>>>>>>>>>startMillis:"+startTime);
			// Extras use the calendar event column names dtstart, dtend, title, eventLocation and
			// description, with times in epoch milliseconds.
			result.setType( "vnd.android.cursor.item/event" );
			result.putExtra("dtstart",startTime);//开始时间
			result.putExtra("dtend",endTime);//结束时间
		
			result.putExtra("title",title);
			result.putExtra("eventLocation",location);//地点
			result.putExtra("description",body);//描述

			// A failure to resolve or start the activity is caught below and only logged.
			context.startActivity(result);
		} catch (Exception e) {
			String errMsg = "Error creating calendar: " + e.getMessage();
			L.e("AdsMOGO SDK", "MOGORM createEvent err:"+errMsg);
		}
	}

	/**
	 * Called when the controller becomes inactive; only logs the call.
	 * 
	 * @param state
	 *            The state.
	 */
	@JavascriptInterface
	public void deactivate ( String state ) {
		L.d("AdsMOGO SDK", "FmUtilityController deactivate: "+state);
	}

	public void deleteOldAds () {
		assetController.deleteOldAds();
	}

	/**
	 * Sends the initial state, position and supported features to the ad's JavaScript.
	 */
	public void init ( float density,String placementType,boolean viewable ) {
		String injection = null;
		// The state is always reported as default at init.
		String state = "default";
		String supports = null;
		String network = networkController.getNetwork();
		boolean isSmsSupported = false;
		boolean isLocationSupported = false;
		// Picture storing, video, audio, map and email are reported as supported without any
		// check.
		boolean isStorePictureSupported = true;
		boolean isInlineVideoSupported = true;
		boolean isAudioSupported = true;
		boolean isMapSupported = true;
		boolean isEmailSupported = true;
		String strViewable = viewable?"true":"false";

		isLocationSupported = false;
		// Location is reported only when the location controller allows it and either coarse or
		// fine location permission is granted.
		if (locationController.allowLocationServices()) {
			isLocationSupported = context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
					== PackageManager.PERMISSION_GRANTED
					|| context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION")
							== PackageManager.PERMISSION_GRANTED;
		}else {
			isLocationSupported = false;
		}

		// Whether any activity resolves this ACTION_SEND intent decides isSmsSupported, which adds
		// 'sms', 'phone' and 'tel' to the list.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "111" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "222");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "333");
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context.getPackageManager().resolveActivity(emailIntent, 0) != null) {

			isSmsSupported = true;

		}

		// Build supported features string.
		// Always supported (no checks).
		supports = "supports: [ 'level-1', 'level-2', 'screen', 'orientation', 'network'";
		// Be sure to do a checkCallingOrSelfPermission() for anything requiring manifest permissions.
		if ( isLocationSupported)
			supports = supports + ", 'location'";
		if ( isSmsSupported )
			supports = supports + ", 'sms', 'phone','tel'";
		if ( isStorePictureSupported )
			supports = supports + ", 'storePicture'";
		if ( isInlineVideoSupported )
			supports = supports + ", 'video'";
		if ( isAudioSupported )
			supports = supports + ", 'audio'";
		if ( isMapSupported )
			supports = supports + ", 'map'";
		// The closing bracket is appended only with 'email'. Because isEmailSupported is always
		// true here, the list always closes, ending for example in 'map', 'email' ].
		if ( isEmailSupported )
			supports = supports + ", 'email'"+" ]";
		L.d("AdsMOGO SDK", "FmUtilityController getSupports: "+supports);

		// Positions and sizes are divided by density and truncated, so getLeft 301 px at density
		// 2.0 gives x:150. placementType is quoted as a string, while viewable and orientation are
		// inserted bare.
		injection = "window.mogoview.fireChangeEvent({ state: '" + state + "', network: '" + network + "', size: "
				+ displayController.getSize() + ", maxSize: " + displayController.getMaxSize() + ", screenSize: "
				+ displayController.getScreenSize() + ", defaultPosition: { x:" + (int)((view.getLeft()/density)) + ", y: " + (int)((view.getTop()/density))
				+ ", width: " + (int)((view.getWidth()/density)) + ", height: " + (int)((view.getHeight()/density))
				+" }, orientation:"+displayController.getOrientation()
				+",viewable: "+strViewable
				+",placementType: '"+placementType+"',"
				+ supports + " });";
		L.d("AdsMOGO SDK", "FmUtilityController init: injection: "+injection);
		view.injectJavaScript( injection );

	}

	/**
	 * Opens the phone dialer with the given number.
	 * 
	 * @param url
	 *            The phone number.
	 */
	@JavascriptInterface
	public void makeCall ( String url ) {
		Intent result = null;
		L.d("AdsMOGO SDK", "FmUtilityController makeCall: number: "+url);
		String urlOurs = null;

		// An empty or null number raises a view error instead of starting an activity. Otherwise
		// the text gets a tel: prefix, so 123 becomes tel:123.
		if ( !TextUtils.isEmpty( url ) ) {
			String scheme = "tel";
			urlOurs = scheme + ":" + url;
		}
		if ( urlOurs == null ) {
			view.raiseError( "Bad Phone Number", "makeCall" );
		} else {
			result = new Intent( Intent.ACTION_VIEW, Uri.parse( urlOurs ) );

			// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
			// Activity.
			result.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

			context.startActivity( result );
		}
	}

	/**
	 * Starts the update service to download, install and run an APK.
	 * 
	 * @param packageName
	 *            Passed to the service as the package name.
	 */
	@JavascriptInterface
	public void monitorDownloadInstallRun ( String packageName, String link ,String dUrls, String iUrls, String rUrls) {
		// The service starts only when packageName and link are both non-empty and at least one of
		// the three URL strings is non-empty; otherwise the call does nothing.
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(link) && ( !TextUtils.isEmpty(dUrls) || !TextUtils.isEmpty(iUrls) || !TextUtils.isEmpty(rUrls))) {
			try {
				// The values go to UpdateService under these extra keys, and any failure to start
				// it is ignored.
				Intent intent = new Intent( context, UpdateService.class );
				intent.putExtra( "mogo_title", "APK" );
				intent.putExtra( "mogo_link", link );
				intent.putExtra( "durl", dUrls );
				intent.putExtra( "iurl", iUrls );
				intent.putExtra( "rurl", rUrls );
				intent.putExtra( "pkg", packageName );

				context.startService( intent );

			} catch ( Exception e ) {
			}
		}
	}

	/**
	 * 激活viewable属性
	 */
	public void onShowFull(){
		// Sent on its own, so the page sees viewable become true even after init reported false.
		String injection = "window.mogoview.fireChangeEvent({ viewable: true});";
		L.d("AdsMOGO SDK", "FmUtilityController onShowFull: injection: "+injection);
		view.injectJavaScript( injection );
	}

	/**
	 * Open the device email create message UI with mailto.
	 * 
	 * @param recipient
	 *            The email recipient.
	 * @param subject
	 *            The email subject.
	 * @param body
	 *            The email body.
	 */
	@JavascriptInterface
	public void sendMail ( String recipient, String subject, String body ) {
		L.d("AdsMOGO SDK", "FmUtilityController sendMail: recipient: "+recipient+" subject: "+subject+" body: "+body);
		// The recipient is wrapped in a one-element array, because EXTRA_EMAIL takes a String
		// array.
		Intent emailIntent = new Intent( Intent.ACTION_SEND );
		emailIntent.setType( "plain/text" );
		emailIntent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[] { recipient } );
		emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
		emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, body );
		emailIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		context.startActivity( emailIntent );
	}

	/**
	 * Open the device SMS create message UI with sms_body and address included.
	 * 
	 * @param recipient
	 *            The text recipient.
	 * @param body
	 *            The text body.
	 */
	@JavascriptInterface
	public void sendSMS ( String recipient, String body ) {
		L.d("AdsMOGO SDK", "FmUtilityController sendSMS: recipient: "+recipient+" body: "+body);
		// Address and body travel as extras on a typed ACTION_VIEW intent rather than inside an
		// sms: URI.
		Intent smsIntent = new Intent( Intent.ACTION_VIEW );
		smsIntent.putExtra( "address", recipient );
		smsIntent.putExtra( "sms_body", body );
		smsIntent.setType( "vnd.android-dir/mms-sms" );
		smsIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		context.startActivity( smsIntent );
	}

	/**
	 * Stores the possible ad dimensions.
	 * 
	 * @param width
	 *            The width.
	 * @param height
	 *            The height.
	 */
	@JavascriptInterface
	public void setMaxSize ( int width, int height ) {
		displayController.setMaxSize( width, height );
	}

	/**
	 * Only logs the message; nothing is shown to the user.
	 */
	@JavascriptInterface
	public void showAlert ( String message ) {
		L.e("AdsMOGO SDK","FmUtilityController showAlert"+message);
	}

	/**
	 * Stops all listeners and restores anything that needs restoring.
	 */
	@Override
	public void stopAllListeners () {
		// One try block covers all five calls, so an exception from one skips those after it and
		// is then ignored.
		try {
			assetController.stopAllListeners();
			displayController.stopAllListeners();
			locationController.stopAllListeners();
			networkController.stopAllListeners();
			sensorController.stopAllListeners();
		} catch (Exception e) {
		}
	}

	/**
	 * Instructs the SDK to save a picture from the MRAID ad to the device.
	 * 
	 * @param url
	 *            Specifies the URL of the image resource to be downloaded. 1. Get InputStream from URL. 2. Convert InputStream to Bitmap. 3. Store Bitmap in album (via Media.insertImage).
	 */
	@JavascriptInterface
	@SuppressWarnings ( "deprecation" )
	public void storePicture ( String url ) {
		// The lock covers only creating and starting the thread. The download and save run in
		// StorePictureTask without it, so several saves can run at once.
		synchronized ( this ) {
			Thread storePictureTask = new StorePictureTask( this, url );
			storePictureTask.setName( "[JavascriptInterface] storePicture" );
			storePictureTask.start();
		}
	}

}
