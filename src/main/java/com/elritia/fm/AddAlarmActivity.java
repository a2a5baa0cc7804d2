/*
 * Screen for creating or editing a radio alarm: the user picks a time, a weekday repeat pattern
 * and a station, and saving stores a ClockSetData in BaseData.cacheInfo and schedules a broadcast
 * to NormalAlarmReceiver through AlarmManager. A "data" extra switches it to edit mode and
 * pre-fills the fields. RepeatTimeActivity and ClockRadioListActivity return their choices through
 * onActivityResult, which rewrites repeatState, repString and radioData; the save handler later
 * reads these fields. The time is shown in 12-hour form with an am/pm prefix.
 */
package com.elritia.fm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.br.data.RadioData;
import com.elritia.br.data.SearchRadioData;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.entity.RepeatData;
import com.elritia.fm.receiver.NormalAlarmReceiver;
import com.elritia.fm.util.BaseData;

import java.util.Calendar;
import java.util.List;

import mirko.android.datetimepicker.time.RadialPickerLayout;
import mirko.android.datetimepicker.time.TimePickerDialog;

@NBSInstrumented
public class AddAlarmActivity extends FragmentActivity {
	static final String TAG = "AlarmActivity";
	private TextView timeTv;
	private View timeView;
	private View repeatView;
	private View radioView;
	private Button cancelBtn;
	private TextView repeatTv;
	private TextView radioTv;
	// First flag marks a one-time alarm, the next seven flags are Monday to Sunday
	private String repeatState = "1,0,0,0,0,0,0,0";
	/**
	 * Display text for the repeat pattern. The save handler treats the alarm as one-time when this
	 * text contains the only_once string, so it must stay in step with repeatState.
	 */
	private String repString;
	private String radioStr;
	/**
	 * Selected station; null means none is chosen, and saving is then refused.
	 */
	private SearchRadioData radioData;
	private List<RepeatData> repeatDatas;
	private String[] week;
	private ClockSetData currentData;
	private Button title_menu;
	private Switch hour24Switch;
	static String am;
	static String pm;
	AlarmManager alarmManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		// am and pm must be loaded before initView formats the time with amPmMarker; they are
		// static because that helper is static.
		am = getString(R.string.am);
		pm = getString(R.string.pm);
		setContentView(R.layout.ac_alarm);
		initView();
	}

	@Override
	protected void onDestroy() {
		if (!FmApp.activities.isEmpty()) {
			FmApp.activities.pop();
		}
		super.onDestroy();
	}

	private void initView() {
		week = new String[] { getString(R.string.mon), getString(R.string.tue),
				getString(R.string.wen), getString(R.string.thu),
				getString(R.string.fri), getString(R.string.sat),
				getString(R.string.sun) };
		this.repString = getString(R.string.only_once);
		this.radioStr = getString(R.string.radio_select);
		cancelBtn = (Button) findViewById(R.id.title_cancel);
		cancelBtn.setOnClickListener(clickListener);

		timeView = findViewById(R.id.aca_time);
		timeView.setOnClickListener(clickListener);
		repeatView = findViewById(R.id.aca_repeat);
		repeatView.setOnClickListener(clickListener);
		radioView = findViewById(R.id.aca_radio);
		radioView.setOnClickListener(clickListener);

		timeTv = (TextView) findViewById(R.id.aca_time_tv);
		// Edit mode: the stored clock time is epoch milliseconds held as a string, and the id is a
		// numeric string parsed back into the station id.
		currentData = (ClockSetData) getIntent().getSerializableExtra("data");
		if (currentData != null) {
			String times = currentData.getClockTime();
			// 设置时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(times));
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);

			// The repeat text is rebuilt from the stored flag string so that repString and
			// repeatState agree.
			repeatState = currentData.getRepeateCycle();
			repString = getRepeatString(AddAlarmActivity.this, repeatState);
			radioStr = currentData.getName();
			radioData = new SearchRadioData();
			radioData.setI(Long.parseLong(currentData.getId()));
			radioData.setN(currentData.getName());
			radioData.setSelect(true);

		} else {
			// New alarm: preselect the most recent history station when the history list is
			// non-empty; otherwise radioData stays null.
			List<RadioInfo> list = BaseData.cacheInfo.getHistoryData();
			if (list != null && list.size() > 0) {
				RadioData data = list.get(0).getRadioData();
				radioData = new SearchRadioData();
				radioData.setI(data.getI());
				radioData.setN(data.getN());
			}
		}
		if (radioData == null) {
			radioStr = getString(R.string.radio_select);
		} else {
			radioStr = radioData.getN();
		}
		// Example: hour 14 and minute 5 give pm + "2:05"; hour 0 shows as 12 with am.
		String c = amPmMarker(hourOfDay);
		timeTv.setText(c + hour12(hourOfDay) + ":" + pad(minute));
		repeatTv = (TextView) findViewById(R.id.aca_repeat_tv);
		repeatTv.setText(repString);
		radioTv = (TextView) findViewById(R.id.aca_radio_tv);
		radioTv.setText(radioStr);
		initTimePicker();
		title_menu = (Button) findViewById(R.id.title_menu);
		title_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saving needs a station; without one, only a toast is shown and the screen stays
				// open.
				if (radioData == null) {
					Toast.makeText(AddAlarmActivity.this,
							getString(R.string.no_choose_radio),
							Toast.LENGTH_SHORT).show();
				} else {
					// Today's date at the chosen hour and minute, with seconds and milliseconds
					// zeroed; this value is stored, not the day-shifted one computed below.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					int count = BaseData.cacheInfo.getClockCount();
					ClockSetData data = new ClockSetData();
					data.setId(radioData.getI() + "");
					// A new alarm gets an index 1000 above the current clock count; the index is
					// also the PendingIntent request code.
					data.setIndex(count + 1000);
					data.setSelected(true);
					data.setClockTime(calendar.getTimeInMillis() + "");
					data.setName(radioData.getN());
					data.setState("1");
					data.setRepeateCycle(repeatState);
					long cycleTime = 24 * 60 * 60 * 1000L;
					if (currentData != null) {
						// Editing keeps the old index, so the PendingIntent below matches the one
						// scheduled before, and the cancel call clears that earlier schedule
						// before the new one is set.
						data.setIndex(currentData.getIndex());
						BaseData.cacheInfo.updateClockTime(data);
					} else {
						BaseData.cacheInfo.saveClockTime(data);
					}
						Intent intent = new Intent(AddAlarmActivity.this,NormalAlarmReceiver.class);
						// The request code equals the alarm index, so each stored alarm gets its
						// own PendingIntent.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(AddAlarmActivity.this, data.getIndex(), intent, 0);
						long atTime = Long.parseLong(data.getClockTime());

						// A time already past today fires tomorrow instead; picking 07:00 at 09:00
						// schedules 07:00 the next day.
						if (atTime < System.currentTimeMillis()) {
							atTime += AlarmManager.INTERVAL_DAY;
						}
						
						alarmManager.cancel(pendingIntent);
						// 非循环
						 if (repString.contains(getString(R.string.only_once))){
							 alarmManager.set(AlarmManager.RTC_WAKEUP, atTime,
							 pendingIntent);
						 } else {
							 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atTime,
									 cycleTime, pendingIntent);
						 }
						 finish();
						 overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
				}
			}
		});
	
		// Assigned after the save listener is attached; the listener reads the field only when
		// clicked, and by then it is set.
		alarmManager = ((AlarmManager) this.getSystemService(Context.ALARM_SERVICE));
	
	}

	@Override
	/**
	 * 监听返回键事件
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
		super.onBackPressed();
	}

	class AddAlarmAsyn extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	private void initTimePicker() {
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == cancelBtn) {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			} else if (radioView == v) {
				Intent i = new Intent();
				i.putExtra("radio", radioStr);
				i.setClass(AddAlarmActivity.this,
						ClockRadioListActivity.class);
				startActivityForResult(i, 11);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} else if (repeatView == v) {
				// Opens the repeat picker with request code 10, passing both the display text and
				// the flag string; the station list above uses request code 11.
				Intent i = new Intent();
				i.putExtra("repeat", repString);
				i.putExtra("dbstr", repeatState);
				i.setClass(AddAlarmActivity.this,
						RepeatTimeActivity.class);
				startActivityForResult(i, 10);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} else if (timeView == v) {
				String tag = null;
				timePickerDialog12h.setCancelable(false);
				timePickerDialog12h.show(getFragmentManager(), tag);
			}

		}
	};

	/**
	 * mCalendar must be declared before hourOfDay, minute and the dialog, because their
	 * initializers read it in textual order.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	/**
	 * Field initializers run before onCreate, so a new alarm defaults to the hour and minute at
	 * which the activity was constructed; edit mode overwrites them in initView.
	 */
	private int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
	private int minute = mCalendar.get(Calendar.MINUTE);

	/**
	 * 设置小时和分钟
	 */
	TimePickerDialog timePickerDialog12h = TimePickerDialog
			.newInstance(
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(RadialPickerLayout view,
								int hourOfDays, int minutes) {
							hourOfDay = hourOfDays;
							minute = minutes;
							String c = amPmMarker(hourOfDays);
							timeTv.setText(c + hour12(hourOfDays) + ":"
									+ pad(minutes));
						}
					}, mCalendar.get(Calendar.HOUR_OF_DAY),
					mCalendar.get(Calendar.MINUTE), false);

	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Maps 0 to 12 and 13..23 to 1..11, and leaves 1..12 unchanged.
	 */
	private static String hour12(int c) {
		return c == 12 ? String.valueOf(c) : c == 0 ? String.valueOf(c + 12)
				: c > 12 ? String.valueOf(c - 12) : String.valueOf(c);
	}

	private static String amPmMarker(int arg) {
		// Hours 12 to 23 are pm and hours 0 to 11 are am.
		return arg == 12 ? pm : arg == 0 ? am : arg > 12 ? pm : am;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Results are told apart by resultCode, not requestCode.
		if (resultCode == RepeatTimeActivity.RESULT) {
			repString = "";
			repeatDatas = (List<RepeatData>) intent.getSerializableExtra("repeat");
			if (repeatDatas != null) {
				int trueCount = 0;
				// The flag string starts with 0 (not one-time), then adds one flag per day. For
				// example, selecting Monday and Wednesday gives "0,1,0,1,0,0,0,0" and text with
				// those two names. Entry i is paired with week[i], Monday first.
				String temp = "0";
				for (int i = 0; i < repeatDatas.size(); i++) {
					if (repeatDatas.get(i).isSelect()) {
						trueCount += 1;
						repString += (week[i] + " ");
						temp += ",1";
					} else {
						temp += ",0";
					}
				}
				// No day chosen falls back to one-time; all seven days become everyday, with every
				// day flag set.
				if (trueCount == 0) {
					repeatState = "1,0,0,0,0,0,0,0";
					repString = getString(R.string.only_once);
				} else if (trueCount == 7) {
					repString = getString(R.string.everyday);
					repeatState = "0,1,1,1,1,1,1,1";
				} else {
					repeatState = temp;
				}
				repeatTv.setText(repString);
			} else {
				repeatState = "1,0,0,0,0,0,0,0";
				repString = getString(R.string.only_once);
			}
			repeatTv.setText(repString);
		} else if (resultCode == ClockRadioListActivity.RESULT) {
			SearchRadioData radioResult = (SearchRadioData) intent
					.getSerializableExtra("radio");
			if (radioResult != null) {
				radioData = radioResult;
				radioStr = radioData.getN();
			}
			radioTv.setText(radioStr);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Reverses the encoding used in onActivityResult. It needs exactly eight comma-separated parts
	 * and otherwise returns an empty string; a leading 1 means only once. Each set day adds a
	 * space and its name, so "0,1,0,0,0,0,0,1" gives a space, Monday, a space and Sunday; all
	 * seven set days give everyday.
	 */
	private String getRepeatString(Context context, String repeatState) {
		String repString = "";
		if (repeatState == null) {
			repString = "";
		} else {
			String[] arr = repeatState.split(",");
			int count = 0;
			if (arr != null && arr.length == 8) {
				if (!arr[0].equals("1")) {
					for (int i = 1; i < arr.length; i++) {
						if (arr[i].equals("1")) {
							count++;
							if (i == 1) {
								repString += (" " + context.getString(R.string.mon));
							}
							if (i == 2) {
								repString += (" " + context.getString(R.string.tue));
							}
							if (i == 3) {
								repString += (" " + context.getString(R.string.wen));
							}
							if (i == 4) {
								repString += (" " + context.getString(R.string.thu));
							}
							if (i == 5) {
								repString += (" " + context.getString(R.string.fri));
							}
							if (i == 6) {
								repString += (" " + context.getString(R.string.sat));
							}
							if (i == 7) {
								repString += (" " + context.getString(R.string.sun));
							}
						}
					}
					if (count == 7) {
						repString = context.getString(R.string.everyday);
					}
				} else {
					repString = context.getString(R.string.only_once);
				}
			}
		}
		return repString;

	}

	private void addAlarm() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports activity start and stop to the monitoring agent, paired across onStart and
		// onStop.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
