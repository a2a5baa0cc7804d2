/*
 * Lists alarms and program reminders from ClockSetData entries, telling them apart by the state
 * text: "2" and "-1" are reminders, shown in order_jm_item with an image button, and the rest are
 * alarms, shown in clock_item with a switch. Tapping a row's button flips the entry's state and
 * cancels or schedules an AlarmManager broadcast to NormalAlarmReceiver, using the entry's index
 * as request code. It then saves the entry through BaseData.cacheInfo.updateClockTime and redraws
 * the list. Binding turns the stored epoch milliseconds into 12-hour text for alarms, or weekday
 * and 24-hour text for reminders.
 */
package com.elritia.fm.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elritia.fm.R;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.receiver.NormalAlarmReceiver;
import com.elritia.fm.util.BaseData;

import java.util.Calendar;
import java.util.List;

public class ClockSetAdapter extends BaseAdapter {
	static final String TAG = "ClockSetAdapter";
	private LayoutInflater mInflater = null;
	private AlarmManager alarmManager;
	/**
	 * In edit mode, alarm rows show the check box in place of the switch. The flag is read only in
	 * getView, so a change shows once rows are next bound.
	 */
	private boolean isEdit = false;
	private boolean isJm = false;
	/**
	 * The click handlers change entries in place (state), and so does binding (selected).
	 */
	public List<ClockSetData> list;
	/**
	 * Scratch holder for the row being bound, replaced on each getView call.
	 */
	ViewHolder mHolder = null;
	private Context context;
	/**
	 * am and pm are static so that the static amPmMarker can read them. Each new adapter overwrites
	 * them.
	 */
	static String am;
	static String pm;

	/**
	 * The localized am/pm texts are loaded here, before any row can be bound.
	 */
	public ClockSetAdapter(Context context, List<ClockSetData> list, AlarmManager alarmManager) {
		am = context.getString(R.string.am);
		pm = context.getString(R.string.pm);
		this.context = context;
		this.alarmManager = alarmManager;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	public boolean isJm() {
		return isJm;
	}
	public void setJm(boolean isJm) {
		this.isJm = isJm;
	}
	public void setList(List<ClockSetData> list) {
		this.list = list;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must match the two values getItemViewType returns, 0 and 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// Reminder rows and alarm rows have their own layouts, so a row is only reused for its own kind.
	@Override
	public int getItemViewType(int position) {
		String state = list.get(position).getState();
		return state.equals("2") || state.equals("-1") ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The layout is picked when a row is inflated; getItemViewType hands back only rows of the
		// same kind. Holder fields that belong to the other layout stay null, so code after this
		// touches only the widget that matches the state.
		String state = list.get(position).getState();
		if (convertView == null) {
			mHolder = new ViewHolder();
			if(state.equals("2")||state.equals("-1")){// 节目提醒
				convertView = mInflater.inflate(R.layout.order_jm_item, null);
				mHolder.mJm = (ImageButton) convertView.findViewById(R.id.ci_jm);
				mHolder.mJm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int i = Integer.parseInt(v.getTag().toString());
							// State 2 is an active reminder. Turning it off cancels the alarm and
							// stores -1, and otherwise the alarm is set and 2 is stored.
							if (list.get(i).getState().equals("2")) {// 已开启，关闭
								((ImageButton) v).setImageResource(R.drawable.ydbt1);
								try {
									Intent intent = new Intent(context, NormalAlarmReceiver.class);
									// PendingIntent matching ignores extras, so this bare intent,
									// with the entry's index as request code, reaches the alarm
									// set below with the "n" extra.
									PendingIntent pi = PendingIntent.getBroadcast(context, list.get(i).getIndex(), intent, 0);
									if (alarmManager != null) {
										alarmManager.cancel(pi);
									}
									list.get(i).setState("-1");
									BaseData.cacheInfo.updateClockTime(list.get(i));
								} catch (Exception e) {
								}
							} else {
								((ImageButton) v).setImageResource(R.drawable.ydbt2);
								try {
									Intent intent = new Intent(context, NormalAlarmReceiver.class);
									// The receiver gets the repeat cycle under the extra "n".
									intent.putExtra("n", list.get(i).getRepeateCycle());
									PendingIntent pi = PendingIntent.getBroadcast(context, list.get(i).getIndex(), intent, 0);
									// getClockTime holds epoch milliseconds as text. A time
									// already past is moved forward by whole days (86,400,000 ms)
									// until it lies ahead.
									long alarmTime = Long.parseLong(list.get(i).getClockTime());
									while(alarmTime < System.currentTimeMillis()){
										alarmTime += 24 * 60 * 60 * 1000;
									}
									if (alarmManager != null) {
										// A reminder always gets a one-shot alarm, whatever its
										// cycle says.
										alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
									}
									list.get(i).setState("2");
									BaseData.cacheInfo.updateClockTime(list.get(i));
								} catch (Exception e) {
								}
							}
							// The redraw resets the icon from the stored state. If the inner block
							// failed before changing the state, the icon set above is reverted.
							notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				});
				mHolder.mTitle = (TextView) convertView.findViewById(R.id.ci_name);
				mHolder.mCheck = (ImageButton) convertView.findViewById(R.id.ci_check);
				mHolder.mRepeat = (TextView) convertView.findViewById(R.id.ci_repeat);
				mHolder.mRe = (TextView) convertView.findViewById(R.id.ci_re);
			}else{//普通闹钟
				convertView = mInflater.inflate(R.layout.clock_item, null);
				mHolder.mSwitch = (Button) convertView.findViewById(R.id.ci_switch);
				mHolder.mTitle = (TextView) convertView.findViewById(R.id.ci_name);
				mHolder.mCheck = (ImageButton) convertView.findViewById(R.id.ci_check);
				mHolder.mRepeat = (TextView) convertView.findViewById(R.id.ci_repeat);
				mHolder.mRe = (TextView) convertView.findViewById(R.id.ci_re);
				mHolder.mSwitch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int i = Integer.parseInt(v.getTag().toString());
							// State 1 is an active alarm. Turning it off cancels it and stores 0,
							// and otherwise the alarm is scheduled and 1 is stored.
							if (list.get(i).getState().equals("1")) { // 开
								v.setBackgroundResource(R.drawable.switch_off);
								try {
									Intent intent = new Intent(context,NormalAlarmReceiver.class);
									PendingIntent pi = PendingIntent.getBroadcast(context, list.get(i).getIndex(), intent, 0);
									if (alarmManager != null) {
										alarmManager.cancel(pi);
									}
									list.get(i).setState("0");
									
									BaseData.cacheInfo.updateClockTime(list.get(i));
								} catch (Exception e) {
								}
							} else { // 关
								v.setBackgroundResource(R.drawable.switch_on);
								// 注册闹钟
								try {
									Intent intent = new Intent(context,NormalAlarmReceiver.class);
									PendingIntent pi = PendingIntent.getBroadcast(context, list.get(i).getIndex(), intent, 0);
									// One day, 86,400,000 ms, used as the repeat interval.
									long cycleTime = 1000 * 60 * 60 * 24;
									long alarmTime = Long.parseLong(list.get(i).getClockTime());
									// Example: a stored time of yesterday 07:00, with now at
									// 09:00, steps to today 07:00, which is still past, and then
									// to tomorrow 07:00.
									while(alarmTime < System.currentTimeMillis()){
										alarmTime += 24 * 60 * 60 * 1000;
									}
									// A null repeat cycle throws at the split below, so neither
									// alarm call runs and the state stays unchanged.
									if (alarmManager != null) {
										// A cycle whose entry 0 is "1" gets a one-shot alarm.
										// Anything else repeats daily from alarmTime.
										if (list.get(i).getRepeateCycle().split(",")[0].equals("1")) {// 只响一次，cycleTime无效
											alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
										} else {
											alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, cycleTime, pi);
										}
									}
									list.get(i).setState("1");
									BaseData.cacheInfo.updateClockTime(list.get(i));
								} catch (Exception e) {
								}

							}
							notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				});
			}
			// When the row is recycled, getView reads the holder back from this tag.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The click handlers read the row index back from the button's tag, set each time the row is bound.
		if (state.equals("2") || state.equals("-1")) {
			mHolder.mJm.setTag(position);
		} else {
			mHolder.mSwitch.setTag(position);
			// Edit mode swaps the switch for the check box. Reminder rows keep the check box
			// visibility their layout gives them.
			if (isEdit) {// 编辑
				mHolder.mCheck.setVisibility(View.VISIBLE);
				mHolder.mSwitch.setVisibility(View.GONE);
			} else {
				mHolder.mCheck.setVisibility(View.GONE);
				mHolder.mSwitch.setVisibility(View.VISIBLE);
			}
		}
		// The check icon is reset from the entry's selected flag on every bind, because a recycled
		// row keeps its last icon.
		if (!list.get(position).isSelected()) {// 未选择
			mHolder.mCheck.setImageResource(R.drawable.select_1);
			list.get(position).setSelected(false);
		} else {
			mHolder.mCheck.setImageResource(R.drawable.select_2);
			list.get(position).setSelected(true);
		}
		// Only the widget that belongs to the state's layout is touched: mSwitch for 1 and 0, mJm
		// for 2 and -1. Any other state leaves the recycled background as it was.
		if (state.equals("1")) {
			mHolder.mSwitch.setBackgroundResource(R.drawable.switch_on);
		} else if (state.equals("0")) {
			mHolder.mSwitch.setBackgroundResource(R.drawable.switch_off);
		}else if (state.equals("2")) {
			mHolder.mJm.setImageResource(R.drawable.ydbt2);
		} else if (state.equals("-1")) {
			mHolder.mJm.setImageResource(R.drawable.ydbt1);
		}
		String time = list.get(position).getClockTime();
		try {
			// A clock time that is not a number throws here, and the row keeps whatever texts it
			// was recycled with.
			long alarm = Long.parseLong(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(alarm);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is the numbering
			// getDayofWeek expects.
			int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			String amPm = amPmMarker(hour);
			// Example: hour 0, minute 5 gives am followed by "12:05", and hour 13, minute 30 gives
			// pm followed by "1:30".
			String timeStr = amPm + padHour12(hour) + ":" + pad(min);
			if(state.equals("2")||state.equals("-1")){// 节目提醒
				// Reminder rows show the weekday and the 24-hour time with an unpadded hour, such
				// as 9:05, along with the raw cycle text.
				mHolder.mRe.setText(getDayofWeek(dayofWeek) + " " + hour	+ ":" + pad(min));
				mHolder.mRepeat.setText(list.get(position).getRepeateCycle());
				mHolder.mTitle.setText(list.get(position).getName());
			}
			else {
				// Alarm rows show the 12-hour time as the title and the decoded repeat days below
				// it.
				mHolder.mTitle.setText(timeStr);
				mHolder.mRepeat.setText(getRepeatString(context,list.get(position).getRepeateCycle()));
				mHolder.mRe.setText(list.get(position).getName());
			} 
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Holds the widgets of both layouts. An alarm row leaves mJm null and a reminder row leaves
	 * mSwitch null.
	 */
	static class ViewHolder {
		public Button mSwitch;
		public TextView mTitle;
		public TextView mRepeat;
		public ImageButton mCheck;
		public TextView mRe;
		public ImageButton mJm;
	}

	/**
	 * Values below 10 get a leading zero, so 5 gives "05".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	/**
	 * Turns a 0-23 hour into 12-hour form: 0 gives 12, 12 stays 12, 13-23 lose 12, and 1-11 are
	 * unchanged.
	 */
	private static String padHour12(int c) {
		if (c == 12)
			return String.valueOf(c);
		else if(c==0){
			return String.valueOf(c+12);
		}else if(c>12){
			return String.valueOf(c-12);
		} else {
			return String.valueOf(c);
		}
	}
	/**
	 * Hours 0-11 get am and hours 12-23 get pm, read from the statics set by the latest
	 * constructor.
	 */
	private static String amPmMarker(int c) {
		if (c == 12)
			return String.valueOf(pm);
		else if(c==0){
			return String.valueOf(am);
		}else if(c>12){
			return String.valueOf(pm);
		} else {
			return String.valueOf(am);
		}
	}
	/**
	 * Uses Calendar numbering with Sunday as 1. Any day outside 1-7 returns null.
	 */
	private String getDayofWeek(int day) {
		switch (day) {
		case 1:
			return context.getString(R.string.sun);
		case 2:
			return context.getString(R.string.mon);
		case 3:
			return context.getString(R.string.tue);
		case 4:
			return context.getString(R.string.wen);
		case 5:
			return context.getString(R.string.thu);
		case 6:
			return context.getString(R.string.fri);
		case 7:
			return context.getString(R.string.sat);
		}
		return null;
	}

	/**
	 * The cycle is eight comma-separated flags: entry 0 set to "1" means once only, and entries
	 * 1-7 mark Monday through Sunday. A null cycle, or one with any other length, yields an empty
	 * string.
	 */
	private String getRepeatString(Context context, String repeateCycle) {
		String str = "";
		if (repeateCycle == null) {
			return str;
		}
		String[] split = repeateCycle.split(",");
		if (split == null || split.length != 8) {
			return str;
		}
		if(split[0].equals("1")){
			str = context.getString(R.string.only_once);
		}else{
			int count = 0;
			// Example: "0,1,0,1,0,0,0,0" gives the mon and wen texts, each preceded by a space. If
			// all seven day flags are set, the everyday text replaces the list.
			for(int i=1;i<split.length;i++){
				if(split[i].equals("1")){
					count++;
					if(i==1){
						str = str + " " + context.getString(R.string.mon);
					}
					if(i==2){
						str = str + " " + context.getString(R.string.tue);
					}
					if(i==3){
						str = str + " " + context.getString(R.string.wen);
					}
					if(i==4){
						str = str + " " + context.getString(R.string.thu);
					}
					if(i==5){
						str = str + " " + context.getString(R.string.fri);
					}
					if(i==6){
						str = str + " " + context.getString(R.string.sat);
					}
					if(i==7){
						str = str + " " + context.getString(R.string.sun);
					}
				}
			}
			if(count==7){
				str = context.getString(R.string.everyday);
			}
		}
		return str;
	}

}
