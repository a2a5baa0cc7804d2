package com.elritia.fm.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elritia.fm.cache.CacheInfo;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.util.BaseData;

import java.util.List;

/**
 * After boot or unlock, re-registers every stored alarm with AlarmManager so NormalAlarmReceiver
 * gets it.
 */
public class RestartAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent in = new Intent(context, NormalAlarmReceiver.class);
		if (action.equals("android.intent.action.BOOT_COMPLETED")
				|| action.equals("android.intent.action.USER_PRESENT")) {
			if (BaseData.cacheInfo == null) {
				BaseData.cacheInfo = CacheInfo.newCacheUserInfo(context);
			}
			BaseData.cacheInfo.open();
			List<ClockSetData> list = BaseData.cacheInfo.getClockSetDatas();
			if (list == null || list.size() <= 0) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				ClockSetData data = list.get(i);
				String reString = data.getRepeateCycle();
				String[] arr = reString.split(",");
				String state = data.getState();
				String timeStr = data.getClockTime();
				int index = data.getIndex();
				// An alarm whose cycle does not have exactly 8 parts is skipped; a program reminder
				// (state "2") keeps its station name there.
				if (!state.equals("2") && (arr == null || arr.length != 8)) {
					continue;
				} else {
					if (state.equals("1")) {
						// A one-time alarm, with entry 0 set to "1", is scheduled for its next time:
						// a time already passed moves on a day at a time, as the switch does.
						if (arr[0].equals("1")) {
							long time = Long.parseLong(timeStr); // 设置执行的时间
							while (time < System.currentTimeMillis()) {
								time += 24 * 3600 * 1000;
							}
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(context, index, in, 0); // 参数：上下文，任务号，Intent，标志位0
							alarmManager.set(AlarmManager.RTC_WAKEUP, time,
									pendingIntent);
						} else {
							long datatime = Long.parseLong(timeStr);
							// This is 86,400,000 ms, one day.
							long repeatInterval = 24 * 3600 * 1000;
							long time = datatime;
							// A past time moves forward a day at a time until it lies ahead.
							while (time < System.currentTimeMillis()) {
								time += repeatInterval;
							}
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(context, index, in, 0); // 参数：上下文，任务号，Intent，标志位0
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
									time, repeatInterval, pendingIntent);
						}
					} else if (state.equals("2")) {
						// State "2" entries are one-shot and are scheduled only while their time
						// lies ahead.
						long time = Long.parseLong(timeStr);
						if (time > System.currentTimeMillis()) {
							// The reminder's notice reads the station name, kept in the cycle, from "n".
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(context, index, new Intent(in).putExtra("n", reString), 0); // 参数：上下文，任务号，Intent，标志位0
							alarmManager.set(AlarmManager.RTC_WAKEUP, time,
									pendingIntent);
						}
					}
				}
			}
		}
	}

}
