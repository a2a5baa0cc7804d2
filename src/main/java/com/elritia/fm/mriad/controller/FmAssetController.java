/*
 * Controller that manages files under the app's private mogo_ads directory.
 * copyTextFromJarIntoAssetDir streams a class-path resource into a subdirectory there, and
 * deleteOldAds removes the whole tree. It registers no listeners, so stopAllListeners has nothing
 * to do.
 */
package com.elritia.fm.mriad.controller;

import android.content.Context;

import com.elritia.fm.mriad.view.FmRMWebView;
import com.elritia.fm.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Keeps the files of rich-media ads under files/mogo_ads.
 */
public class FmAssetController extends FmController {

	public FmAssetController ( FmRMWebView view, Context context ) {
		super( view, context );
	}

	private File getAssetRoot () {
		return new File( context.getFilesDir(), "mogo_ads" );
	}

	/**
	 * Copies a resource of the class path into the asset dir and returns the copy's path, or null.
	 */
	public String copyTextFromJarIntoAssetDir ( String fromPath, String toDirPath ) {
		try {
			// getResourceAsStream returns null for a missing resource; the read below then throws,
			// and the catch turns that into a null result.
			InputStream in = getClass().getClassLoader().getResourceAsStream( fromPath );
			File dir = new File( getAssetRoot(), toDirPath );
			// Creates any missing parent directories; if that fails, the open below throws and the
			// method returns null.
			dir.mkdirs();
			// Keeps only the last path segment of fromPath. For example, "js/a.js" copied to "x"
			// becomes mogo_ads/x/a.js, overwriting any older copy.
			File file = new File( dir, new File( fromPath ).getName() );
			FileOutputStream out = new FileOutputStream( file );
			// Copies in 4 KB chunks until read returns -1.
			byte[] buffer = new byte[4096];
			for ( int n; ( n = in.read( buffer ) ) != -1; ) {
				out.write( buffer, 0, n );
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch ( Exception e ) {
			L.e( "AdsMOGO SDK", "FmAssetController copyTextFromJarIntoAssetDir err:" + e );
			return null;
		}
	}

	public void deleteOldAds () {
		// Deletes the mogo_ads directory itself, not just its contents; the next copy's mkdirs
		// creates it again.
		deleteRecursively( getAssetRoot() );
	}

	private static void deleteRecursively ( File file ) {
		// listFiles returns null for a plain file or a missing path, and that ends the recursion.
		File[] children = file.listFiles();
		if ( children != null ) {
			for ( File child : children ) {
				deleteRecursively( child );
			}
		}
		file.delete();
	}

	@Override
	public void stopAllListeners () {
	}
}
