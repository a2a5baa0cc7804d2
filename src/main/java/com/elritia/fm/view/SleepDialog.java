/*
 * Shows a sleep-timer panel whose five-stop range bar picks off or 15, 30, 45 or 60 minutes; a
 * choice sets exitTime, arms an RTC_WAKEUP alarm that broadcasts to ExitAppReceiver, and starts a
 * one-second Timer whose message 0 refreshes the countdown. The choice, exit time and handler are
 * static, so a dialog built later restores the running countdown. A thread started once per
 * process sends message 1 each second while a timer is set; while no dialog is marked shown, it
 * updates the text and reopens the dialog at ten seconds left. Dismissing stops the Timer but
 * leaves the alarm armed.
 */
package com.elritia.fm.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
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

public class SleepDialog extends Dialog  implements Handler.Callback{
	private Timer clock;
	private RangeBar rangeBar;
	private TextView divLine;
	private View timeView;
	/**
	 * Swallows the first index callback; only later bar changes update the labels, timer and
	 * alarm.
	 */
	private boolean isFirstIn = true;
	private  TextView exitTimeTv;
	public boolean isShow  =  false;
	private ImageView switchImage;
	private boolean isOn  =  false;
	private  static  boolean isTime = false;
	LinearLayout.LayoutParams params;
	private  TextView  [] miniTv;
	private   int [] res  = {R.id.tip_1,R.id.tip_2,R.id.tip_3,R.id.tip_4,R.id.tip_5};
	int margin = 0;
	Activity  activity;
	private ScreenInfo screenInfo;
	View layout;
	/**
	 * Wall-clock milliseconds; -1 until a time is chosen, 0 after switching the timer off.
	 */
	private  static long exitTime = -1; //退出app的时间点
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Intent intent;
    private  static  int currentIndex  = 0 ;//所选睡眠时间点的索引
    // Static: the polling thread sends to the dialog made last, not to the one that started it.
    private static Handler handler;
    public  static  long leftTime =0;  //距离关闭app的剩馀时间
	
	public SleepDialog(Activity activity) {
		super(activity, R.style.dialog_1);
		
		this.activity = activity;
		screenInfo = Tools.getScreenInfo(activity);
		LayoutInflater lif = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = lif.inflate(R.layout.sleep_view, null);
		handler = new Handler(this);
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		intent =  new Intent(activity,ExitAppReceiver.class);
		// Same intent and request code 0 every time, so this matches an earlier dialog's
		// PendingIntent and cancel removes that alarm too.
		pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);	
		initView(layout);
		setContentView(layout);
		setWindow(activity);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(clock != null){
					clock.cancel();
				}
				isShow  = false;
			}
		});

	}
	private void initView(View layout) {
		
		// Example: a 720-pixel screen with dimen_25 at 25 and dimen_10 at 10 pixels gives (720 -
		// 50) / 10 - 10 = 57 pixels of side margin.
		margin = (int) ((screenInfo.getWidth() - (activity.getResources().getDimension(R.dimen.dimen_25)*2))/10 - 
				(activity.getResources().getDimension(R.dimen.dimen_10)));
		isShow = true;
		rangeBar  =  (RangeBar) layout.findViewById(R.id.rangbar);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		rangeBar.setLayoutParams(params);
		rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex) {
				if(!isFirstIn){
					for(int i  =  0; i < res.length; i++){
						if(leftThumbIndex == i){
							miniTv[i].setTextColor(Color.parseColor("#47a2ff"));
						}else{
							miniTv[i].setTextColor(Color.BLACK);
						}
					}	
					currentIndex = leftThumbIndex;
					// alarmTime must run first because it sets exitTime. For index 0 it sets
					// exitTime to 0, so no alarm is set and handleMessage ignores the restarted
					// Timer's ticks.
					alarmTime(leftThumbIndex);
					initClock(exitTime);
					if(exitTime > 0){
						setAlarm(exitTime);
					}
				}else{
					isFirstIn = false;
				}
			}
			
		});
		
		//启动1秒中一个事务的仟务
		if(!isTime){
			// The static flag starts one thread per process. It sends message 1 to the handler of
			// the dialog made last, once per second while a timer is chosen.
			isTime = true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					// The loop has no exit and carries on after an interrupt, so the thread lives
					// as long as the process.
					while(true){
						if(currentIndex != 0){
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
		miniTv = new TextView[res.length];	
		for(int i = 0; i!=res.length; i++){
			miniTv[i] =  (TextView) layout.findViewById(res[i]);
		}
		exitTimeTv = (TextView) layout.findViewById(R.id.sleep_time);
		divLine = (TextView) layout.findViewById(R.id.div_line);
		timeView =layout.findViewById(R.id.tip_view);
		
		/**
		 * 判断是从某按按丿击进入还是切换到某个时间点而进入的
		 */
		if(currentIndex != 0){
			// currentIndex is static, so a newly built dialog restores the last choice; it also
			// indexes miniTv, which holds five labels.
			rangeBar.setThumbIndices(currentIndex);
			divLine.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			exitTimeTv.setVisibility(View.VISIBLE);
			rangeBar.setVisibility(View.VISIBLE);
			miniTv[currentIndex].setTextColor(Color.parseColor("#47a2ff"));
			initClock(exitTime);
			setAlarm(exitTime);
		}else{
		    rangeBar.setThumbIndices(currentIndex);
			if(alarmManager!=null){
				// With the timer off, any alarm left from an earlier dialog is cancelled.
				alarmManager.cancel(pendingIntent);
			}
			exitTimeTv.setVisibility(View.GONE);
		}
	}

	private void setWindow(Activity activity) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Window window = getWindow();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		lp.y = (int) activity.getResources().getDimension(R.dimen.dimen_60);
		 window.setWindowAnimations(0);
		window.setAttributes(lp);
		
	}

	
	
	/**
	 * Cancels any running Timer first, so only one sends message 0 each second, firing at once and
	 * then every 1000 ms; the message is handled on the thread that built the dialog.
	 */
	private  synchronized  void initClock(long endTime){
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
		
		if(currentIndex != 0){
			if(msg.what == 0){
				leftTime = exitTime - System.currentTimeMillis();
				// Integer seconds: the text turns red from 10999 ms downward.
				if(leftTime/1000 <= 10){
					exitTimeTv.setTextColor(Color.RED);
				}
				exitTimeTv.setText(getLeftTimeString(leftTime) + "");		
			}else if(msg.what == 1 && !isShow){
				leftTime = exitTime - System.currentTimeMillis();
				if(leftTime/1000 <= 10){
					exitTimeTv.setTextColor(Color.RED);
				}
				// leftTime/1000 equals 10 for 10000 to 10999 ms, so with a one-second tick
				// normally one message falls in that window and reopens the dialog.
				if(leftTime/1000 == 10 && !isShowing()){
					show();
				}
				exitTimeTv.setText(getLeftTimeString(leftTime) + "");	
			}
		}	
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	private  String  getLeftTimeString(long leftTime){
		String min = "";
		String se =  "";
		// Example: 125000 ms gives m = 2 and s = 5, shown as 02:05; a negative leftTime shows
		// 00:00.
		int m = (int) (leftTime/1000/60);
		int s = (int) (leftTime/1000%60);
		if(m<0){
			m=0;
		}
		if(s<0){
			s=0;
		}
	if(m<10){
		min = "0" + m;
	}else{
		min = m + "";
	}
	if(s < 10){
		se = "0" + s;
	}else{
		se = s + "";
	}
			
	return min + ":" + se;
	}
	
	private  void  setAlarm(long exitTime){
		   if(alarmManager!=null){
		    	alarmManager.cancel(pendingIntent);
		    }
		    alarmManager.set(AlarmManager.RTC_WAKEUP, exitTime, pendingIntent);  
	}
	
	private void alarmTime(int type) {
		exitTimeTv.setVisibility(View.VISIBLE);
		switch (type) {
		case 0:
			if(clock != null){
				clock.cancel();
			}
			if(alarmManager!=null){
				alarmManager.cancel(pendingIntent);
			}
			exitTimeTv.setVisibility(View.GONE);
			exitTime = 0;
			break;
		case 1:
			// Now is cut to a whole second, then index times 15 minutes is added: at 1000750 ms,
			// index 2 gives 1000000 + 1800000 = 2800000.
			exitTime = System.currentTimeMillis()/1000*1000 + (1*15*60*1000);
			break;
		case 2:
			exitTime = System.currentTimeMillis()/1000*1000 + (2*15*60*1000);
			break;
		case 3:
			exitTime = System.currentTimeMillis()/1000*1000 + (3*15*60*1000);
			break;
		case 4:
			exitTime = System.currentTimeMillis()/1000*1000 + (4*15*60*1000);
			break;
		// Any other index leaves exitTime as it was.
		default:
			break;
		}	
	}
	
	/**
	 * 时间计数类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完成时触发

		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示

		}
	}
}
