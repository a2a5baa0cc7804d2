/*
 * Shows a prompt to share, continue or exit, and tells the caller the choice through a result
 * code: 100 to continue, 50 after the share sheet opens. onCreate registers an exit hook and
 * pushes itself onto FmApp.activities. initShare then builds the single OnekeyShare that showShare
 * displays later, so it must run before any click is handled. The exit button calls FmApp.exitApp
 * instead of finishing only this screen.
 */
package com.elritia.fm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.fm.util.SDCard;
import com.elritia.fm.util.Tools;

@NBSInstrumented
public class BackToShareActivity extends Activity implements View.OnClickListener {
	static final String TAG = "BackToShareActivity";
	TextView clickTextView, shareTextView;
	Button conButton, exitButton;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_to_share);
		// Registers this screen's finish as the exit hook with FmApp, so an app-wide exit request
		// closes it.
		FmApp.setExitListener(new FmApp.ExitListener() {

			@Override
			public void exitApp() {
				finish();
			}
		});
		FmApp.activities.push(this);
		initShare();
		clickTextView = (TextView) findViewById(R.id.click_text);
		shareTextView = (TextView) findViewById(R.id.share_text);
		// An alpha of 0 makes both text backgrounds fully transparent.
		clickTextView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		shareTextView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		conButton = (Button) findViewById(R.id.con);
		exitButton = (Button) findViewById(R.id.exit);
		clickTextView.setOnClickListener(this);
		shareTextView.setOnClickListener(this);
		conButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
	}

	private void showShare() {
		oks.show(BackToShareActivity.this);
	}

	OnekeyShare oks;

	private void initShare() {
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher,
				this.getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.radio-app.example/");
		// The shared text is the localized share_content string with a link appended, and the
		// image comes from a fixed shot.jpg path under the SD card root.
		oks.setText(getString(R.string.share_content) + "http://short.radio-app.example/share");
		oks.setImagePath(SDCard.getSDCardPath() + "/WRADIO/shot/shot.jpg");
		oks.setUrl("http://www.radio-app.example/");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.radio-app.example/");
		oks.setSilent(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.con:
			setResult(100);
			finish();
			break;
		case R.id.exit:
			FmApp.exitApp();
			break;
		// Any other view (either text view) clears the saved share state, returns 50, opens the
		// share sheet and then closes this screen.
		default:
			Tools.saveShareState(BackToShareActivity.this, false);
			setResult(50);
			showShare();
			finish();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
