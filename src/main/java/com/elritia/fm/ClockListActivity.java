/*
 * Lists saved alarms from BaseData.cacheInfo below a header row that opens AddAlarmActivity, and
 * lets the user select alarms to delete. The edit button toggles isEdit: in edit mode a row tap
 * flips that ClockSetData's selected flag, and pressing the button again cancels the system alarm
 * and the cache entry of each selected item. Outside edit mode a row tap opens AddAlarmActivity
 * with that alarm as the data extra. onResume rebuilds the adapter from the cache, so changes made
 * on that screen show on return.
 */
package com.elritia.fm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.fm.adapter.ClockSetAdapter;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.receiver.NormalAlarmReceiver;
import com.elritia.fm.util.BaseData;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ClockListActivity extends FragmentActivity {

	private ListView listView;

	private AlarmManager alarmManager;

	private View backView;

	private ClockSetAdapter adapter;
	private List<ClockSetData> list;

	private LayoutInflater inflater;

	private View addView;

	private View addClockView;

	private Button edBtn;

	/**
	 * True while rows are being selected for deletion; in this state the button shows the delete
	 * string.
	 */
	boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		setContentView(R.layout.ac_clock_list);
		initView();
	}

	@Override
	protected void onDestroy() {
		if (!FmApp.activities.isEmpty())
			FmApp.activities.pop();
		super.onDestroy();
	}

	private void initView() {
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		ImageView iconView = (ImageView) findViewById(R.id.title_icon);
		iconView.setImageResource(R.drawable.s_fm_default_img);
		edBtn = (Button) findViewById(R.id.ib_edit);
		edBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving edit mode is itself the delete action, and the button label goes back to
				// the edit string.
				if (isEdit) {
					edBtn.setText(getString(R.string.edit));
					isEdit = false;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelected()) {
							Intent receiverIntent = new Intent(
									ClockListActivity.this,
									NormalAlarmReceiver.class);
							// cancel only matches the PendingIntent used to schedule the alarm,
							// meaning the same receiver intent with the alarm's index as request
							// code; any other request code cancels nothing.
							PendingIntent normalSender = PendingIntent
									.getBroadcast(ClockListActivity.this,
											list.get(i).getIndex(), receiverIntent,
											0);
							if (alarmManager != null) {
								alarmManager.cancel(normalSender);
							}
							BaseData.cacheInfo.deleteClockTime(list.get(i)
									.getIndex());
						}
					}
					// After the deletions the list is read back from the cache, with an empty list
					// used when it returns null. A fresh adapter then replaces the old one.
					list = BaseData.cacheInfo.getClockSetDatas();
					if (list == null) {
						list = new ArrayList<ClockSetData>();
					}
					adapter = new ClockSetAdapter(ClockListActivity.this, list,
							alarmManager);
					listView.setAdapter(adapter);

				} else {
					isEdit = true;
					edBtn.setText(getString(R.string.delete));
					// Entering edit mode reuses the current adapter and attaches it again, so the
					// rows redraw in edit form.
					if (adapter != null) {
						adapter.setEdit(isEdit);
						adapter.setList(list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		backView = findViewById(R.id.ac_back_view);
		backView.setOnClickListener(clickListener);
		inflater = getLayoutInflater();
		addView = inflater.inflate(R.layout.add_clock_view, null);
		addClockView = addView.findViewById(R.id.add_clock);
		// Keeps the header's inner view from taking the tap, so the tap reaches onItemClick as
		// position 0.
		addClockView.setClickable(false);
		listView = (ListView) findViewById(R.id.normal_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header, so row data sits at position minus one; for example,
				// position 3 maps to list index 2. The size check ignores taps past the end of the
				// data.
				if (position == 0) {
					// To add Clock
					Intent intent_search = new Intent(ClockListActivity.this,
							AddAlarmActivity.class);
					startActivity(intent_search);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else {
					// to edit the clock
					if (list != null && list.size() > position - 1) {
						if (!isEdit) {
							ClockSetData data = list.get(position - 1);
							Intent intent = new Intent();
							intent.putExtra("data", data);
							intent.setClass(ClockListActivity.this,
									AddAlarmActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						} else {
							if (list.get(position - 1).isSelected()) {
								list.get(position - 1).setSelected(false);
							} else {
								list.get(position - 1).setSelected(true);
							}
							adapter.setList(list);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		// The header is added before the first setAdapter call, which older ListView versions
		// require.
		listView.addHeaderView(addView);
		list = BaseData.cacheInfo.getClockSetDatas();
		if (list == null) {
			list = new ArrayList<ClockSetData>();
		}
		adapter = new ClockSetAdapter(this, list, alarmManager);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that alarms added or edited in AddAlarmActivity appear on
		// return. An empty list is used when the cache returns null.
		list = BaseData.cacheInfo.getClockSetDatas();
		if (list == null) {
			list = new ArrayList<ClockSetData>();
		}
		adapter = new ClockSetAdapter(this, list, alarmManager);
		listView.setAdapter(adapter);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backView) {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		}
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	};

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
