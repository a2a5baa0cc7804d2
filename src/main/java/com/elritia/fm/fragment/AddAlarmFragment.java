/*
 * Lets the user create or edit a radio alarm by picking a time, repeat days and a station, then
 * saves and schedules it. An existing ClockSetData in the arguments puts the screen in edit mode;
 * otherwise the station defaults to the first history entry. Repeat days and station come back
 * from RepeatTimeActivity and ClockRadioListActivity through onActivityResult. Saving writes the
 * alarm to BaseData.cacheInfo, schedules a broadcast to NormalAlarmReceiver keyed by the alarm
 * index, calls the host's AlarmUpdate and pops this fragment, so the host must implement
 * AlarmUpdate and be a HomeFragmentActivity.
 */
package com.elritia.fm.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.RadioData;
import com.elritia.br.data.SearchRadioData;
import com.elritia.fm.ClockRadioListActivity;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.RepeatTimeActivity;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.entity.RepeatData;
import com.elritia.fm.receiver.NormalAlarmReceiver;
import com.elritia.fm.util.BaseData;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import mirko.android.datetimepicker.time.RadialPickerLayout;
import mirko.android.datetimepicker.time.TimePickerDialog;

public class AddAlarmFragment extends Fragment {
	static final String TAG = "AddAlarmFragment";
	private View view;
	private Activity activity;
	AlarmManager alarmManager;
	/**
	 * Set from the host in onAttach; if the host does not implement AlarmUpdate, the cast
	 * exception is caught and this stays null.
	 */
	AlarmUpdate alarmUpdate;
	/**
	 * Set in onCreateView. amPmMarker returns these, so before the first view is created it returns
	 * null.
	 */
	static String am;// 上午
	static String pm;// 下午

	public static AddAlarmFragment newInstance() {
		AddAlarmFragment fragment = new AddAlarmFragment();
		Bundle args = new Bundle();
		// A null entry makes initView treat the screen as a new alarm.
		args.putSerializable("data", null);
		fragment.setArguments(args);
		return fragment;
	}

	public static AddAlarmFragment newInstance(ClockSetData data) {
		AddAlarmFragment fragment = new AddAlarmFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			this.activity = activity;
			alarmUpdate = (AlarmUpdate) activity;
		} catch (Exception e) {
			System.out.println("no instance interface");
		}
		super.onAttach(activity);
	}

	private String[] week;

	private Button cancelBtn, title_menu;
	private View timeView, repeatView, radioView;
	private TextView timeTv, repeatTv, radioTv;
	private List<RepeatData> repeatDatas;
	/**
	 * repeatState holds eight comma-separated flags: the first is 1 for a one-time alarm, and the
	 * other seven stand for Monday through Sunday. The default means once.
	 */
	private String repeatState = "1,0,0,0,0,0,0,0", repString, radioStr;
	private SearchRadioData radioData;
	private ClockSetData currentData;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Loaded here because the static amPmMarker returns these and is called later in initView.
		am = getString(R.string.am);
		pm = getString(R.string.pm);
		// The inflated view is kept across onCreateView calls, so it is detached from any old
		// parent first; Android rejects adding a view that still has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.ac_alarm, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		initView();
		return view;
	}

	private void initView() {
		week = new String[] { getString(R.string.mon), getString(R.string.tue),
				getString(R.string.wen), getString(R.string.thu),
				getString(R.string.fri), getString(R.string.sat),
				getString(R.string.sun) };
		repString = getString(R.string.only_once);
		radioStr = getString(R.string.radio_select);
		cancelBtn = (Button) view.findViewById(R.id.title_cancel);
		cancelBtn.setOnClickListener(clickListener);

		timeView = view.findViewById(R.id.aca_time);
		timeView.setOnClickListener(clickListener);
		repeatView = view.findViewById(R.id.aca_repeat);
		repeatView.setOnClickListener(clickListener);
		radioView = view.findViewById(R.id.aca_radio);
		radioView.setOnClickListener(clickListener);

		timeTv = (TextView) view.findViewById(R.id.aca_time_tv);

		// Missing or wrongly typed arguments fall back to a new alarm.
		try {
			currentData = (ClockSetData) getArguments().getSerializable("data");
		} catch (Exception e) {
			currentData = null;
		}
		if (currentData != null) {
			String times = currentData.getClockTime();
			Calendar calendar = Calendar.getInstance();
			// The stored time is epoch milliseconds; only the hour and minute are kept and the
			// date is dropped.
			calendar.setTimeInMillis(Long.parseLong(times));
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);

			repeatState = currentData.getRepeateCycle();
			repString = getRepeatString(getActivity(), repeatState);
			radioStr = currentData.getName();

			radioData = new SearchRadioData();
			radioData.setI(Long.parseLong(currentData.getId()));
			radioData.setN(currentData.getName());
			radioData.setSelect(true);
		} else {
			// A new alarm preselects the station of the first history entry when the list has one.
			List<RadioInfo> list = BaseData.cacheInfo.getHistoryData();
			if (list != null && list.size() > 0) {
				RadioData data = list.get(0).getRadioData();
				radioData = new SearchRadioData();
				radioData.setI(data.getI());
				radioData.setN(data.getN());
			}
		}
		// Overrides the label set earlier: the station name wins whenever a station is chosen.
		if (radioData == null) {
			radioStr = getString(R.string.radio_select);
		} else {
			radioStr = radioData.getN();
		}

		// Shows 12-hour text, e.g. hour 0 and minute 5 give the am string followed by "12:05".
		timeTv.setText(amPmMarker(hourOfDay) + padHour12(hourOfDay) + ":" + pad(minute));
		repeatTv = (TextView) view.findViewById(R.id.aca_repeat_tv);
		repeatTv.setText(repString);
		radioTv = (TextView) view.findViewById(R.id.aca_radio_tv);
		radioTv.setText(radioStr);

		initTimePicker();

		title_menu = (Button) view.findViewById(R.id.title_menu);

		title_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving needs a station; without one, only a toast is shown.
				if (radioData == null) {
					Toast.makeText(getActivity(),
							getString(R.string.no_choose_radio),
							Toast.LENGTH_SHORT).show();
				} else {
					// Today's date with the chosen hour and minute, seconds and millis zeroed so
					// the alarm fires on the minute.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					int count = BaseData.cacheInfo.getClockCount();
					ClockSetData data = new ClockSetData();
					data.setId(radioData.getI() + "");
					// New alarms get index count + 1000; in edit mode this is replaced with the
					// old index, so the same PendingIntent request code is reused.
					data.setIndex(count + 1000);
					data.setSelected(true);
					data.setClockTime(calendar.getTimeInMillis() + "");
					data.setName(radioData.getN());
					data.setState("1");
					data.setList(BaseData.fmData.getUrlsById(radioData.getI()
							+ ""));
					data.setRepeateCycle(repeatState);
					if (currentData != null) {
						data.setIndex(currentData.getIndex());
						BaseData.cacheInfo.updateClockTime(data);
					} else {
						BaseData.cacheInfo.saveClockTime(data);
					}
					// One day in milliseconds (86,400,000), used both to move past times forward
					// and as the repeat interval.
					long interTime = 24 * 60 * 60 * 1000;
					Intent intent = new Intent(activity,
							NormalAlarmReceiver.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							activity, data.getIndex(), intent, 0);
					long startTime = Long.parseLong(data.getClockTime());
					// A time already past today moves to tomorrow: choosing 07:30 at 10:00 fires
					// at 07:30 the next day.
					if (startTime < System.currentTimeMillis()) {
						startTime += interTime;
					}
					// Cancelling first removes any alarm registered under the same index, so
					// editing replaces the alarm instead of adding a second one.
					alarmManager.cancel(pendingIntent);
					// One-time versus repeating is decided from the label text; the repeat
					// interval is always one day.
					if (repString.contains(getString(R.string.only_once))) {
						alarmManager.set(AlarmManager.RTC_WAKEUP, startTime,
								pendingIntent);
					} else {
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								startTime, interTime, pendingIntent);
					}
					// Lets the host react to the save, then removes this fragment from its stack.
					alarmUpdate.update();
					((HomeFragmentActivity) activity)
							.removeNormalListFragmentFromStack();
				}
			}
		});
		// Assigned after the listener is attached, which works because the field is only read when
		// the save button is clicked.
		alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Routes clicks by comparing the clicked view with the stored view references.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == cancelBtn) {
				((HomeFragmentActivity) getActivity())
						.removeNormalListFragmentFromStack();
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			} else if (radioView == v) { // 电台
				Intent intent = new Intent();
				intent.putExtra("radio", radioStr);
				intent.setClass(getActivity(), ClockRadioListActivity.class);
				// onActivityResult tells results apart by result code, not by the request codes 11
				// and 10.
				startActivityForResult(intent, 11);
				getActivity().overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} else if (repeatView == v) {
				Intent intent = new Intent();
				intent.putExtra("repeat", repString);
				intent.putExtra("dbstr", repeatState);
				intent.setClass(getActivity(), RepeatTimeActivity.class);
				startActivityForResult(intent, 10);
				getActivity().overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} else if (timeView == v) {
				// The dialog cannot be dismissed with back or an outside tap; it is shown through
				// the activity's framework fragment manager.
				timePickerDialog12h
						.setCancelable(false);
				timePickerDialog12h.show(getActivity()
						.getFragmentManager(), null);
			}
		}
	};

	private void initTimePicker() {

	}

	/**
	 * Field initializers run when the fragment is created, so the defaults are the hour and minute
	 * at that moment; initView overrides them in edit mode.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	private int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
	private int minute = mCalendar.get(Calendar.MINUTE);
	/**
	 * Created in 12-hour mode (last argument false); choosing a time updates the fields and the
	 * label.
	 */
	TimePickerDialog timePickerDialog12h = TimePickerDialog.newInstance(
			new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(RadialPickerLayout view, int hour,
						int minute) {
					hourOfDay = hour;
					AddAlarmFragment.this.minute = minute;
					String am_pm = AddAlarmFragment.amPmMarker(hour);
					String hour12 = AddAlarmFragment.padHour12(hour);
					timeTv.setText(am_pm + hour12 + ":"
							+ AddAlarmFragment.pad(minute));
				}
			}, mCalendar.get(Calendar.HOUR_OF_DAY),
			mCalendar.get(Calendar.MINUTE), false);

	/**
	 * Two-digit text: 5 gives "05" and 42 gives "42".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Maps 0–23 to 12-hour display: 0 gives 12, 12 gives 12, 13 gives 1 and 9 gives 9.
	 */
	private static String padHour12(int c) {
		if (c == 12)
			return String.valueOf(c);
		if (c == 0)
			return String.valueOf(c + 12);
		if (c > 12)
			return String.valueOf(c - 12);
		else
			return String.valueOf(c);
	}

	/**
	 * Hours 0–11 give am and hours 12–23 give pm.
	 */
	private static String amPmMarker(int c) {
		if (c == 12)
			return pm;
		if (c == 0)
			return am;
		if (c > 12)
			return pm;
		else
			return am;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RepeatTimeActivity.RESULT) {
			// Rebuilds repeatState from the returned list. It starts with "0" and adds ",1" or
			// ",0" for each day, so Monday and Wednesday give "0,1,0,1,0,0,0,0" and a label of
			// their two names, each followed by a space.
			int count = 0;
			repString = "";
			repeatDatas = (List<RepeatData>) data.getSerializableExtra("repeat");
			if (repeatDatas != null) {
				String state = "0";
				for (int i = 0; i < repeatDatas.size(); i++) {
					if (repeatDatas.get(i).isSelect()) {
						count++;
						// List position i is matched to week[i], so the list is expected in
						// Monday-to-Sunday order with at most seven items.
						repString += week[i] + " ";
						state += ",1";
					} else {
						state += ",0";
					}
				}
				// No day picked means a one-time alarm; all seven picked use the everyday label
				// and all-ones flags.
				if (count == 0) {
					repeatState = "1,0,0,0,0,0,0,0";
					repString = getString(R.string.only_once);
				} else if (count == 7) {
					repString = getString(R.string.everyday);
					repeatState = "0,1,1,1,1,1,1,1";
				} else {
					repeatState = state;
				}
				repeatTv.setText(repString);
			} else {
				repeatState = "1,0,0,0,0,0,0,0";
				repString = getString(R.string.only_once);
			}
			repeatTv.setText(repString);
		} else if (resultCode == ClockRadioListActivity.RESULT) {
			// This local shadows the field; the field changes only when a station was returned.
			SearchRadioData radioData = (SearchRadioData) data
					.getSerializableExtra("radio");
			if (radioData != null) {
				this.radioData = radioData;
				radioStr = radioData.getN();
			}
			radioTv.setText(radioStr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns a stored repeatState back into a label, the reverse of what onActivityResult builds. A
	 * null value or one without eight parts gives an empty string, and a leading 1 gives the once
	 * label. Otherwise each set day adds a space and its name, so "0,0,1,0,0,0,0,1" gives the
	 * Tuesday and Sunday names.
	 */
	private String getRepeatString(Context context, String string) {
		String str = "";
		int count = 0;
		if (string == null) {
			str = "";
		} else {
			String[] s = string.split(",");
			if (s == null || s.length != 8) {
			} else {
				if (!s[0].equals("1")) {
					for (int i = 1; i < s.length; i++) {
						if (s[i].equals("1")) {
							count++;
							if (i == 1)
								str += " " + context.getString(R.string.mon);
							if (i == 2)
								str += " " + context.getString(R.string.tue);
							if (i == 3)
								str += " " + context.getString(R.string.wen);
							if (i == 4)
								str += " " + context.getString(R.string.thu);
							if (i == 5)
								str += " " + context.getString(R.string.fri);
							if (i == 6)
								str += " " + context.getString(R.string.sat);
							if (i == 7)
								str += " " + context.getString(R.string.sun);
						}
					}
					if (count == 7)
						str = context.getString(R.string.everyday);
				} else {
					str = context.getString(R.string.only_once);
				}
			}
		}

		return str;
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

	/**
	 * Implemented by the host activity and called after an alarm is saved.
	 */
	public interface AlarmUpdate {
		public void update();
	}

	// UMENG统计 - 添加闹钟界面
	@Override
	public void onResume() {
		// Starts the page here and ends it in onPause, so each visible period is timed as one page
		// view.
		MobclickAgent.onPageStart(TAG);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}
}
