/*
 * Displays one image full screen through the shared image loader. A local "uri" extra takes
 * precedence over the "remotepath" address, and tapping the image closes the screen.
 */
package com.elritia.fm;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a chat image full size: the local file in the "uri" extra, else the "remotepath" URL.
 * A tap closes it.
 */
public class ShowBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		Uri uri = getIntent().getParcelableExtra("uri");
		// With neither extra set, the loader is given a null address.
		ImageLoader.getInstance().displayImage(
				uri != null ? uri.toString() : getIntent().getStringExtra("remotepath"), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
