/*
 * Downloads an image on its own thread and saves it to the device's media store; the utility
 * controller's storePicture starts it. run fetches the URL over HTTP, decodes the body into a
 * bitmap, inserts it as a new image and broadcasts a media scan for the result. Failures are
 * either logged or end the task quietly, and nothing is sent back to the page.
 */
package com.elritia.fm.mriad.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.elritia.fm.util.L;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class StorePictureTask extends Thread
{

	private FmUtilityController	controller;
	private String	url;

	StorePictureTask ( FmUtilityController ownerParam, String urlParam )
	{
		super();
		this.controller = ownerParam;
		this.url = urlParam;
	}

	@Override
	public final void run ()
	{
		try
		{
			InputStream img = null;
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet( this.url );
				httpGet.addHeader( "Connection", "close" );
				HttpResponse response = httpclient.execute( httpGet );
				// Only a 200 response yields a stream; any other status ends the task silently at
				// the null check below.
				if ( response.getStatusLine().getStatusCode() == 200 )
				{
					HttpEntity entity = response.getEntity();
					img = entity.getContent();
				}
				else
					img = null;
			}
			catch ( Throwable localThrowable )
			{
				throw localThrowable;
			}
			if ( img == null ) return;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// ARGB_8888 keeps full colour, and decodeStream returns null when the body cannot be
			// decoded as an image.
			Bitmap bitmap = BitmapFactory.decodeStream( img, null, options );

			long timeMillis = System.currentTimeMillis();
			// The title carries the current time in milliseconds, giving names such as
			// picture-1000.jpg, so repeated saves differ by time.
			String imageUrl = MediaStore.Images.Media.insertImage(
					this.controller.context.getContentResolver(), bitmap,
					"picture-" + timeMillis + ".jpg", "");
			if ( imageUrl == null )
			{
				String errMsg = "MOGORM storePicture filePath is null";
				L.e("AdsMOGO SDK", errMsg);
			}
			else{
				Intent mediaScanIntent = new  Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The returned string is wrapped in a File and turned into a file Uri for the scan
				// broadcast.
				File file = new File(imageUrl);
				Uri uri = Uri.fromFile(file);
				mediaScanIntent.setData(uri);
				this.controller.context.sendBroadcast(mediaScanIntent);
				
			}
		}
		catch ( Exception e )
		{
			String errMsg = "Exception addPicture event: " + e.getMessage();
			L.e("AdsMOGO SDK", "MOGORM storePicture err:"+errMsg);
		}
	}
}
