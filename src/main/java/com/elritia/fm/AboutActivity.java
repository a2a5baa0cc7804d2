/*
 * Shows the about screen with the installed package's version name appended to a label. The back
 * arrow and the back key both finish with a slide-right transition, and onDestroy drops the screen
 * from FmApp.activities.
 */
package com.elritia.fm;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About screen: the app, its version and its site.
 */
public class AboutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		findViewById(R.id.ac_back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// If the package info can't be found, the version label keeps the text it has in the
		// layout.
		try {
			((TextView) findViewById(R.id.acs_c_version)).setText(getString(R.string.current_version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		FmApp.activities.remove(this);
		super.onDestroy();
	}
}
