/*
 * Runs an exit countdown for the app: a five-position range bar picks off, 15, 30, 45 or 60
 * minutes, and the dialog shows the time left. Picking a position stores an absolute exit time and
 * sets a wake-up alarm that broadcasts to ExitAppReceiver. A one-second Timer makes the shared
 * Handler refresh the countdown text. The selection, exit time and remaining time are static, so a
 * dialog made later restores the running countdown. A polling thread started once per process can
 * pop the dialog up when ten seconds remain while it is hidden.
 */
package com.elritia.fm.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meyee.rangebar.RangeBar;
import com.elritia.fm.R;
import com.elritia.fm.entity.ScreenInfo;
import com.elritia.fm.receiver.ExitAppReceiver;
import com.elritia.fm.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class SleepDialog1 extends Dialog implements Handler.Callback{
	
	private RangeBar rangeBar;
	
	
	/**
	 * The range bar listener skips its first callback, which only clears this flag.
	 */
	private boolean isFirstIn = true;
	private ImageView switchImage;
	/**
	 * Set true in initView and false on dismiss; message 1 updates the dialog only while this is
	 * false.
	 */
	public boolean isShow = false;
	private boolean isOn = false;
	private TextView exitTimeTv;
	private TextView[] miniTv;
	private TextView divLine;
	
	private Timer clock;
	/**
	 * Process-wide guard so the polling thread is started at most once.
	 */
	private static boolean isTime = false;
	/**
	 * Wall-clock exit time in ms; 0 after choosing "off", -1 before any choice.
	 */
	private static long exitTime = -1;
	/**
	 * Selected bar index 0..4, where 0 means no countdown; static so new dialogs restore it.
	 */
	private static int currentIndex = 0;
	private View timeView;
	
	/**
	 * Label i sits under bar index i and matches case i of alarmTime.
	 */
	private int[] res = new int[]{
			R.id.tip_1,
			R.id.tip_2,
			R.id.tip_3,
			R.id.tip_4,
			R.id.tip_5
	};
	
	Activity activity ;
	 View layout;
	 
	 private ScreenInfo screenInfo ;
	 /**
	  * Remaining ms as last computed by handleMessage; it goes negative once the exit time has
	  * passed.
	  */
	 public static long leftTime = 0;
	 
	 // Static: the polling thread sends to the dialog made last, not to the one that started it.
	 private static Handler handler;
	 
	 private AlarmManager alarmManager;
	 private Intent intent;
	 private PendingIntent pendingIntent;
	 /**
	  * The handler, alarm manager and pendingIntent are created before initView because initView
	  * may already set or cancel the alarm.
	  */
	 public SleepDialog1(Activity activity) {
		super(activity,  R.style.dialog_1);
		this.activity = activity;
		 screenInfo = Tools.getScreenInfo(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.sleep_view, null);
        handler = new Handler(this);
        alarmManager = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);
        intent = new Intent(activity, ExitAppReceiver.class);
        // Every instance builds an equal PendingIntent (same receiver, request code 0), so a later
        // dialog can cancel or replace an alarm set by an earlier one.
        pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
        initView(layout);
        setContentView(layout);
        setWindow(activity);
        
        // Dismissing stops only the display Timer; the alarm stays set.
        setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (clock != null) {
					clock.cancel();
				}
				isShow = false;
			}
		});
	}
	 
	 
		 /**
		  * Computed in initView as (screen width − 2×dimen_25)/10 − dimen_10; e.g. 1080, 50 and 20
		  * px give 98 − 20 = 78 px on each side of the bar.
		  */
		 int margin = 0;
    private  void initView(View view){
    	 margin = (int)((screenInfo.getWidth() - activity.getResources().getDimension(R.dimen.dimen_25)*2)/10 - activity.getResources().getDimension(R.dimen.dimen_10)) ;
    	isShow = true;
     	rangeBar = (RangeBar) view.findViewById(R.id.rangbar);
     	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
     	params.leftMargin = margin ;
    	params.rightMargin = margin ;
     	rangeBar.setLayoutParams(params);
    	rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
					@Override
					public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex) {
								if (!isFirstIn) {
									for (int i = 0; i < res.length; i++) {
										if (leftThumbIndex == i) {
											miniTv[i].setTextColor(Color.parseColor("#47a2ff"));
										}else {
											miniTv[i].setTextColor(Color.BLACK);
										}
									}
									
									currentIndex = leftThumbIndex;
									// For index 0 exitTime becomes 0, so no alarm is set, and
									// handleMessage ignores the new Timer's ticks.
									alarmTime(leftThumbIndex);
									
									initClock(exitTime);
									if (exitTime >0) {
										setAlarm(exitTime);
									}
								}else {
									isFirstIn =false;
								}
					}
				});
    	// Only the first instance starts this thread; it never stops and feeds message 1 to
    	// the handler of the dialog made last.
    	if (!isTime) {
    		isTime = true;
    	// Polls once per second so the dialog can pop up shortly before exit
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (true) {
					if (currentIndex != 0) {
						handler.sendEmptyMessage(1);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
    	}
		
		// Filled after the listener is registered; the listener uses this array only on later
		// index changes.
		miniTv = new TextView[res.length];
		for (int i = 0; i < res.length; i++) {
			miniTv[i] = (TextView) view.findViewById(res[i]);
		}
		exitTimeTv = (TextView) view.findViewById(R.id.sleep_time);
		divLine = (TextView) view.findViewById(R.id.div_line);
		timeView = view.findViewById(R.id.tip_view);
		// A countdown from an earlier dialog is still running, so its thumb, highlight, Timer and
		// alarm are restored from the static exitTime.
		if(currentIndex != 0){
			rangeBar.setThumbIndices(currentIndex);
			divLine.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			exitTimeTv.setVisibility(View.VISIBLE);
			rangeBar.setVisibility(View.VISIBLE);
			miniTv[currentIndex].setTextColor(Color.parseColor("#47a2ff"));
			initClock(exitTime);
			setAlarm(exitTime);
		}else {
			// With no countdown, any alarm left from an earlier instance is cancelled.
			rangeBar.setThumbIndices(currentIndex);
			if (alarmManager != null) {
				alarmManager.cancel(pendingIntent);
			}
			exitTimeTv.setVisibility(View.GONE);
		}
    }
    
   
    LinearLayout.LayoutParams params;
    
    /**
     * Pins the dialog full-width at the top, dimen_60 below the edge, with no window animation.
     */
    private void setWindow(Activity activity ){
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
        Window window = getWindow();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT ;
        lp.gravity= Gravity.TOP ;
        lp.y = (int) activity.getResources().getDimension(R.dimen.dimen_60);
        window.setWindowAnimations(0);
        window.setAttributes(lp);
    }
    

   
    /**
     * Cancels the previous Timer so only one ticks per dialog; the first message 0 is sent at
     * once, then one every second.
     */
    private synchronized void initClock(final long endTime) {
		if (clock != null) {
			clock.cancel();
		}
		clock = new Timer();
		clock.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}
	@Override
	public boolean handleMessage(Message msg) {
		if (currentIndex != 0) {
			if (msg.what == 0) {
				leftTime = exitTime -  System.currentTimeMillis();
				if (leftTime/1000 <= 10) {
					exitTimeTv.setTextColor(Color.RED);
				}
				exitTimeTv.setText(getLeftTimeString(leftTime)+"");
			}else if (msg.what == 1){
				if (!isShow) {
					leftTime = exitTime -  System.currentTimeMillis();
					if (leftTime/1000 <= 10) {
						exitTimeTv.setTextColor(Color.RED);
					}
					// Integer division maps 10,000–10,999 ms to 10, a one-second window that the
					// one-second poll normally hits once.
					if (leftTime/1000 == 10) {
						if (!isShowing()) {
			              	 show();
			              }
					}
					exitTimeTv.setText(getLeftTimeString(leftTime)+"");
				}
			}
		}
		return false;
	}

	/**
	 * Formats ms as zero-padded mm:ss, e.g. 125,400 ms → 2 min 5 s → "02:05"; negative input
	 * clamps to "00:00".
	 */
	private String getLeftTimeString(long time){
		int min = (int) (time/1000/60);
		int se = (int) (time/1000%60);
		if (min < 0) {
			min = 0;
		}
		if (se < 0) {
			se = 0;
		}
		return  (min < 10 ? "0"+min : (min+"")) + ":" + (se < 10 ? "0"+se : (se+""));
	}
	
	/**
	 * RTC_WAKEUP takes an absolute wall-clock time and fires even while the device sleeps;
	 * cancelling first drops any earlier alarm for this intent.
	 */
	private void setAlarm(long atTime){
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}
		alarmManager.set(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
	}
	/**
	 * The current time is floored to a whole second before the delay is added; e.g. now
	 * 1,000,000,750 ms with index 1 → 1,000,000,000 + 900,000. An index outside 0..4 leaves
	 * exitTime unchanged.
	 */
	private void alarmTime(int index){
		exitTimeTv.setVisibility(View.VISIBLE);
		switch (index) {
		case 0:
			if (clock != null) {
				clock.cancel();
			}
			if (alarmManager != null) {
				alarmManager.cancel(pendingIntent);
			}
			exitTimeTv.setVisibility(View.GONE);
			exitTime = 0;
			break;
		case 1:
			exitTime = System.currentTimeMillis()/1000*1000 + 1000*60*15  ;
			break;
		case 2:
			exitTime = System.currentTimeMillis()/1000*1000 + 1000*60*30  ;
			break;
		case 3:
			exitTime = System.currentTimeMillis()/1000*1000 + 1000*60*45  ;
			break;
		case 4:
			exitTime = System.currentTimeMillis()/1000*1000 + 1000*60*60  ;
			break;
		}
		
	}
	
	
	/**
	 * Passes total length and tick interval to CountDownTimer; its callbacks do nothing.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	}
	
}
