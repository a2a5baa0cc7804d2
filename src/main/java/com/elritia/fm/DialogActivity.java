/*
 * Shows a ten-second prompt offering to tune to the named station, and acts on it automatically if
 * nobody answers. A background thread counts seconds and after ten posts message 0 to a
 * main-thread handler. The handler loads the program when the network is up, or plays the local
 * alarm sound otherwise, then finishes. Confirm does the same with FmApp's stored station data,
 * while cancel only finishes. Both buttons set isClose, which ends the counting thread and stops
 * the automatic action; a CountDownTimer rewrites the dialog title each second.
 */
package com.elritia.fm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.elritia.fm.media.AlarmMedia;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.Tools;

public class DialogActivity extends BaseFragmentActivity implements Handler.Callback {
	private Dialog dialog;
	AlertDialog.Builder alertDialog;
	private Handler handler;
	boolean isClose = false;
	int count = 0;
	String id;
	String name;
	String tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);

		isClose = false;
		count = 0;
		
		handler = new Handler(this);
		name=getIntent().getStringExtra("title");
		id=getIntent().getStringExtra("id");
		getIntent().getBooleanExtra("auto", false);
		
		// The dialog must exist before TimeCount starts, since onTick sets its title.
		popDialog("10秒");
		new TimeCount(10000, 1000).start();
		// Auto-confirms after ten seconds unless the dialog was closed
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// count rises once per loop. After the 10th one-second sleep, isClose is set and
				// message 0 is posted, unless a button set isClose first to end the loop early.
				while (true) {
					count++;
					if (isClose) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (count >= 10 && !isClose) {
						isClose = true;
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		if (!FmApp.activities.isEmpty()) {
			FmApp.activities.pop();
		}
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Runs on the main thread for the timeout message; with no station id it only finishes.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (id != null) {
			if (Tools.isNetworkAvailable(this)) {
				LoadProgramInfo.isHistory = true;
				// Uses the constructor taking the name and two false flags, unlike the confirm
				// button.
				new LoadProgramInfo(this, id, name, false, false);
			} else {
				new AlarmMedia(this).setClockRing();
			}
		}
		DialogActivity.this.finish();
		return false;
	}
	
	private void popDialog(String time){
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		String text=getString(R.string.listen_to_c)+"  <"+name+"> "+getString(R.string.listen_to_m);
		SpannableStringBuilder builder2 = new SpannableStringBuilder(text);
		ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.parseColor("#ff33b5e5"));
		// The span begins one character past listen_to_c and covers the second space, the
		// bracketed name and ">"; a 5-character prefix with name "Jazz" colours indices 6 to 12.
		builder2.setSpan(blueSpan2, getString(R.string.listen_to_c).length()+1, getString(R.string.listen_to_c).length()+1+(name!=null? name.length():0)+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog.setMessage(builder2);
		alertDialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (id != null) {
					LoadProgramInfo.isHistory = true;
					if (Tools.isNetworkAvailable(DialogActivity.this)) {
						LoadProgramInfo.isHistory = true;
						new LoadProgramInfo(DialogActivity.this, id, FmApp.radioData, FmApp.urlData);
					} else {
						new AlarmMedia(DialogActivity.this).setClockRing();
					}
				}
				isClose = true;
				DialogActivity.this.finish();
			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting isClose stops the counting thread on its next loop, so the timeout
				// action is never posted.
				isClose = true;
				DialogActivity.this.finish();
			}
		});
		dialog=alertDialog.create();
		dialog.setTitle(getResources().getString(R.string.dialog_tip_title)+"  "+time);
		dialog.show();
	}

	class TimeCount extends CountDownTimer { 
		public TimeCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval);
		} 

		@Override 
		public void onFinish() { 

		} 

		@Override 
		public void onTick(long millisUntilFinished) { 
			// Shows whole seconds left by integer division; for example, 4500 ms shows 4.
			dialog.setTitle(getResources().getString(R.string.dialog_tip_title)+"  " + millisUntilFinished / 1000+"秒" );
		} 
	} 
}
