/*
 * Builds a scrolling list of programs from the static list set by newInstance, with one inflated
 * row per program, and marks the row whose id matches the current program with a looping bird
 * animation before scrolling to it. Each row shows the name, the start to end time and a booking
 * button. Tapping the button toggles a booking: cancelling removes the name from jmList and
 * deletes the stored clock time, while booking goes through saveClock, which stores a ClockSetData
 * and schedules a daily repeating wake-up broadcast. newInstance must run before the view is
 * created, because initCon reads mlist and mJm. A background thread replays the animation every
 * two seconds until onStop clears isRun.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.adapter.ListViewAdapter;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.item.ListViewItem;
import com.elritia.fm.item.ProgramListItem;
import com.elritia.fm.receiver.NormalAlarmReceiver;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 节目列表Fragment
 * 
 */
public class ProgramListFragment extends Fragment {
	private View view;
	private List<String> jmList;
	/**
	 * Static, so newInstance can set it before any instance exists; every instance shares it, and
	 * initCon casts each element to JMTable.JMInfo.
	 */
	private static List<ListViewItemData> mlist;
	private ListView listView;
	private ListViewAdapter adapter;
	private ListViewItem item;
	private View closeProgram;
	AlarmManager alarmManager;
	/**
	 * The program whose row gets the animation, matched by id; when it is null no row is marked.
	 */
	private static JMTable.JMInfo mJm;
	static final String TAG = "ProgramListFragment";
	/**
	 * Loop condition for the animation thread; onStop sets it false, which ends the loop after its
	 * current two-second sleep.
	 */
	boolean isRun = true;
	ScrollView sv;
	/**
	 * Index of the animated row; initCon multiplies it by itemHeight to get the scroll offset.
	 */
	private int currentSelectPosition = 0;
	LinearLayout con;
	LayoutInflater inflater;
	AnimationDrawable drawable;
    private int itemHeight = 0;

	public static ProgramListFragment newInstance(List<ListViewItemData> list,
			JMTable.JMInfo currentJM) {
		ProgramListFragment f = new ProgramListFragment();
		mlist = list;
		mJm = currentJM;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so it may still be attached to an old
		// parent; removing it first lets it be returned again without the platform throwing.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_program, container, false);
		}
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			vg.removeView(view);
		}
		view.setBackgroundColor(Color.parseColor("#99ffffff"));
		initCon();
		return view;
	}

	@SuppressLint("InflateParams")
	private void initCon() {
		// The scroll offset assumes every row is exactly this tall.
		itemHeight = (int) getResources().getDimension(R.dimen.dimen_52);
		sv = (ScrollView) view.findViewById(R.id.sv);
		con = (LinearLayout) view.findViewById(R.id.fr_p_con);
		// A reused view still holds the rows made before.
		con.removeAllViews();
		inflater = getActivity().getLayoutInflater();
		if (mlist != null && mlist.size() > 0) {
			JMTable.JMInfo data;
			// 我已预约的节目
			jmList = BaseData.cacheInfo.getJmClockSetDatas(FmApp.jmTable
					.getId() + "");
			if (jmList == null) {
				jmList = new ArrayList<String>();
			}
			for (int i = 0; i < mlist.size(); i++) {
				data = (com.elritia.fm.entity.JMTable.JMInfo) mlist.get(i);
				View item = inflater.inflate(R.layout.program_item, null);
				final TextView name = (TextView) item.findViewById(R.id.pi_name);
				final TextView time = (TextView) item.findViewById(R.id.pi_time);
				final ImageButton addclockButton = (ImageButton) item
						.findViewById(R.id.add_clock);
				final ImageView bird = (ImageView) item.findViewById(R.id.bird_image);
				// 正在播放的节目，显示鸟飞的动画
				if (mJm != null && data.getId().equals(mJm.getId())) {
					currentSelectPosition = i;
					bird.setBackgroundResource(R.anim.jm_bird);
					drawable = (AnimationDrawable) bird.getBackground();
					drawable.start();
					// Calling start() on an AnimationDrawable that is already running does
					// nothing, so each tick stops it first to replay it from the first frame.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							while (isRun) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
								}
								// getActivity() returns null once the fragment is detached, and
								// the tick is then skipped.
								if(getActivity() != null){
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											drawable.stop();
											drawable.start();
										}
									});
								}
							}
						}
					}).start();
				}
				final String startTime = data.getStartTime();
				String endTime = "";
				if(startTime != null){
					// endTime stays empty when there is no start time, and that row's button is
					// then hidden below.
					endTime = DateUtil.formatEndTime(startTime,data.getDuration());
				}
				name.setText(data.getName());
				time.setText(data.getStartTime() + " - " + endTime);
				// Equal start and end means zero duration, so such a program cannot be booked; nor
				// can one without a start time.
				if (startTime == null || startTime.equals(endTime)) {
					addclockButton.setVisibility(View.INVISIBLE);
				} else {
					// 我已预约的节目
					if (jmList != null && jmList.size() > 0
							&& jmList.contains(data.getName())) {
						addclockButton.setImageResource(R.drawable.ydbt2);
					}
					addclockButton.setVisibility(View.VISIBLE);
					final String n = data.getName();
					// The listener reads jmList when the button is clicked, not when the row is
					// built, so it sees bookings added later by saveClock.
					addclockButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View clicked) {
									// 取消预约
									if (jmList != null && jmList.size() > 0
											&& jmList.contains(n)) {
										jmList.remove(n);
										((ImageButton) clicked).setImageResource(R.drawable.ydbt1);
										// Deletes with the same station id, name and clock time in
										// milliseconds that saveClock stores, so the stored record
										// can be matched.
										BaseData.cacheInfo
												.deleteClockTime(
														FmApp.jmTable.getId() + "",
														n,
														getTimeFromString(startTime) + "");
										Toast.makeText(getActivity(),getString(R.string.order_jm_cancle) + n,Toast.LENGTH_SHORT).show();
										return;
									}
									// 预约
									((ImageButton) clicked).setImageResource(R.drawable.ydbt2);
									MobclickAgent.onEvent(getActivity(),"jm_book");
									saveClock(startTime, n);
									Toast.makeText(getActivity(),n + getString(R.string.order_jm_com),Toast.LENGTH_SHORT).show();
								}
							});
					// 时间已过，不让预约
					if (getTimeFromString(startTime) < (System
							.currentTimeMillis())) {
						addclockButton.setVisibility(View.INVISIBLE);
					} else {
						addclockButton.setClickable(true);
					}
				}
				con.addView(item);
			}
			// The posted runnable runs after initCon returns; for example, a selected index of 3
			// scrolls to y = 3 × itemHeight.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				public void run() {
					if (sv != null) {
						sv.scrollTo(0, currentSelectPosition*itemHeight);
					}
				}
			});
			closeProgram = view.findViewById(R.id.acf_close);
			// Every touch is consumed, and only ACTION_UP closes the fragment; the cast requires
			// the host activity to be FMPlayerActivity.
			closeProgram
					.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								((FMPlayerActivity) getActivity())
										.removeFragmentFromStack();
							}
							return true;
						}
					});
		}
	}

	/**
	 * Returns today's date at the given hour and minute with seconds and milliseconds zeroed, so
	 * "20:30" gives today at 20:30:00.000. It returns 0 when there is no colon or when either part
	 * is not an integer. time must not be null, because indexOf is called on it.
	 */
	public long getTimeFromString(String time) {
		long cTime = 0;
		Calendar mCalendar = Calendar.getInstance();
		int i = time.indexOf(":");
		if (i >= 0) {
			String h = time.substring(0, i);
			String m = time.substring(i + 1, time.length());
			try {
				mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(h));
				mCalendar.set(Calendar.MINUTE, Integer.parseInt(m));
				mCalendar.set(Calendar.SECOND, 0);
				mCalendar.set(Calendar.MILLISECOND, 0);
				cTime = mCalendar.getTimeInMillis();
			} catch (Exception e) {
				return 0;
			}
		}
		return cTime;
	}

	// 保存预约
	public void saveClock(String startTime, String name) {
		// 保存然后判断有没有预约
		long time = getTimeFromString(startTime);
		ClockSetData data = new ClockSetData();
		int count = BaseData.cacheInfo.getClockCount();
		data.setId(FmApp.jmTable.getId() + "");
		// The index doubles as the PendingIntent request code, so each booking gets its own alarm;
		// with 4 stored clocks it is 1004.
		data.setIndex(count + 1000);
		data.setSelected(true);
		data.setClockTime(time + "");
		data.setName(name);
		data.setState("2");
		data.setList(BaseData.fmData.getUrlsById(FmApp.jmTable.getId() + ""));
		data.setRepeateCycle(FmApp.jmTable.getName());
		// updateClockTime returns a count, and a new record is saved only when that count is zero
		// or less.
		int n = BaseData.cacheInfo.updateClockTime(data, time);
		if (n <= 0) {
			BaseData.cacheInfo.saveClockTime(data);
		}
		// 保存完毕之后 预约一个通知
		Intent intent = new Intent(getActivity(), NormalAlarmReceiver.class);
		intent.putExtra("n",FmApp.jmTable.getName());
		// With flags 0, an existing matching PendingIntent for this request code is reused, so the
		// cancel below replaces any alarm set before under the same index.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getActivity(), data.getIndex(), intent, 0);
		alarmManager = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		long clockTime = Long.parseLong(data.getClockTime());
		// 间隔一天
		long oneDay = 24 * 60 * 60 * 1000;
		// This covers a start time that passes between showing the row and tapping it; the first
		// alarm then moves to the same time tomorrow.
		if (clockTime < System.currentTimeMillis()) {
			clockTime = clockTime + 24 * 60 * 60 * 1000; // 条件成立则意味着，设置的时间是下一天
		}
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, clockTime,
				oneDay, pendingIntent);
		if (jmList == null) {
			jmList = new ArrayList<String>();
		}
		// Adding the name lets the next tap on the same button take the cancel path.
		jmList.add(name);
	}

	/**
	 * Fills fr_search_listview with mlist through a ListViewAdapter that uses ProgramListItem
	 * rows; item clicks do nothing.
	 */
	void initView() {
		listView = (ListView) view.findViewById(R.id.fr_search_listview);
		item = new ProgramListItem(getActivity());
		adapter = new ListViewAdapter(getActivity(), item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

			}
		});
		adapter.setDatas(mlist);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);

	}

	@Override
	public void onStop() {
		isRun = false;
		if(drawable != null)
			drawable.stop();
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Returning true consumes every touch on the fragment's root, so touches do not pass
		// through to views underneath it.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}
}
