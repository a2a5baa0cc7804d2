/*
 * Fires stored clocks from the CacheInfo store each time its broadcast arrives. State "1" entries
 * are alarms, matched on the current hour and minute and on either a one-time flag or a weekday.
 * State "2" entries are program reminders whose time has come. If the app isn't running, alarms
 * launch FMLauncherActivity and reminders post a NoticeBar notice. If it is running, both fill
 * FmApp.radioData and FmApp.urlData and open DialogActivity. Afterwards, one-time alarms move to
 * state "0" and reminders to "-1", and both are saved so they do not fire again.
 */
package com.elritia.fm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elritia.br.data.RadioData;
import com.elritia.fm.DialogActivity;
import com.elritia.fm.FMLauncherActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.cache.CacheInfo;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.nm.NoticeBar;
import com.elritia.fm.util.BaseData;

import java.util.Calendar;
import java.util.List;

public class NormalAlarmReceiver extends BroadcastReceiver {

	Context context;

	ClockSetData data;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Creates the shared cache on first use and opens it before reading the clock list.
		if (BaseData.cacheInfo == null) {
			BaseData.cacheInfo = CacheInfo.newCacheUserInfo(context);
		}
		BaseData.cacheInfo.open();
		List<ClockSetData> list = BaseData.cacheInfo.getClockSetDatas();
		if (list == null || list.size() <= 0) {
			return;
		}
		// Walks the list from the end. The first entry in state "1" due now and today ends the pass,
		// so only one alarm starts per broadcast.
		for (int k = list.size() - 1; k >= 0; k--) {
			data = list.get(k);
			String timeStr = data.getClockTime();
			String reString = data.getRepeateCycle();
			// Comma-separated cycle: entry 0 "1" means one-time, and entries 1 to 7 stand for
			// Monday to Sunday. For example, "0,1,1,1,1,1,0,0" fires on weekdays.
			String[] arr = reString.split(",");
			// For alarms only the hour and minute of the stored time count, and its date is
			// ignored.
			long time = Long.parseLong(timeStr);
			Calendar mCalendar = Calendar.getInstance();
			int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mCalendar.get(Calendar.MINUTE);
			int day = mCalendar.get(Calendar.DAY_OF_WEEK);
			mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(time);
			int cHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			int cMinute = mCalendar.get(Calendar.MINUTE);
			if ("1".equals(data.getState()) && arr != null) {
				// Matching is to the minute, so a broadcast arriving in any other minute fires
				// nothing for this entry.
				if (cHour == hour && cMinute == minute) {
					if (arr[0].equals("1") || needOpen(arr, day)) {
						// The app is not running, so it is launched with "alarm" set and starts
						// the station itself.
						if (BaseData.appRunning == false) {
							Intent i = new Intent();
							i.putExtra("id", data.getId());
							i.putExtra("auto", true);
							i.putExtra("alarm", true);
							i.putExtra("title", data.getName());
							i.setClass(context, FMLauncherActivity.class);
							i.setAction(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_LAUNCHER);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else {
							// The app is running, so the shared station state is filled before
							// DialogActivity opens. If the id fails to parse, the record keeps its
							// name and URL list but no id.
							FmApp.isAlarm = true;
							FmApp.radioData = new RadioData();
							try {
								FmApp.radioData.setI(Long.parseLong(data
										.getId()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							FmApp.radioData.setN(data.getName());
							FmApp.urlData = data.getList();

							Intent i = new Intent();
							i.putExtra("id", data.getId());
							i.putExtra("auto", true);
							i.putExtra("title", data.getName());
							i.setClass(context, DialogActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// A one-time alarm is switched off and saved, so the next broadcast in the
						// same minute skips it.
						if (arr[0].equals("1")) {
							data.setState("0");
							BaseData.cacheInfo.updateClockTime(data);
						}
						return;
					} else {
						// The day does not match, so the scan moves on to the next older entry.
						continue;
					}
				}
			} else if (data.getState().equals("2") && arr != null && time <= System.currentTimeMillis()) {
				// State "2" entries are handled once their stored time has come, then set to "-1"
				// so each is handled only once; later ones stay booked.
				String desc = new StringBuilder(context.getResources()
						.getString(R.string.notice_head)).append(data.getName())
						.append(context.getResources().getString(R.string.notice_end)).toString();
				String id = data.getId();
				String title = context.getResources().getString(
						R.string.dialog_tip_title);

				// Unlike alarms, this branch does not return, so every due reminder is handled in
				// the same pass.
				if (BaseData.appRunning == false) {
					System.out.println(intent.getStringExtra("n"));
					// Alarm mode makes NoticeBar put the station name from the "n" extra into
					// FmApp.radioData.
					NoticeBar noticeBar = new NoticeBar(context, true,
							intent.getStringExtra("n"));
					noticeBar.notice(title, desc, id);
					data.setState("-1");
					BaseData.cacheInfo.updateClockTime(data);
				} else {
					FmApp.isAlarm = true;
					FmApp.radioData = new RadioData();
					try {
						FmApp.radioData.setI(Long.parseLong(id));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The station name comes from the broadcast's "n" extra, not from the stored
					// entry's name.
					FmApp.radioData.setN(intent.getStringExtra("n"));
					FmApp.urlData = data.getList();

					Intent i = new Intent();
					i.putExtra("id", data.getId());
					i.putExtra("auto", true);
					i.putExtra("title", data.getName());
					i.setClass(context, DialogActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);

					data.setState("-1");
					BaseData.cacheInfo.updateClockTime(data);
				}
			}
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK to the cycle: Monday checks entry 1 and Sunday checks entry 7. For
	 * example, on a Wednesday it returns true only if entry 3 is "1". A cycle with any length
	 * other than 8 returns false.
	 */
	private boolean needOpen(String[] array, int day) {
		boolean ret = false;
		if (array != null && array.length == 8) {
			if (day == Calendar.MONDAY) {
				if (array[1].equals("1")) {
					ret = true;
				}
			} else if (day == Calendar.TUESDAY) {
				if (array[2].equals("1")) {
					ret = true;
				}
			} else if (day == Calendar.WEDNESDAY) {
				if (array[3].equals("1")) {
					ret = true;
				}
			} else if (day == Calendar.THURSDAY) {
				if (array[4].equals("1")) {
					ret = true;
				}
			} else if (day == Calendar.FRIDAY) {
				if (array[5].equals("1")) {
					ret = true;
				}
			} else if (day == Calendar.SATURDAY) {
				if (array[6].equals("1")) {
					ret = true;
				}
			} else if (day == Calendar.SUNDAY) {
				if (array[7].equals("1")) {
					ret = true;
				}
			}
		}
		return ret;
	}
}
