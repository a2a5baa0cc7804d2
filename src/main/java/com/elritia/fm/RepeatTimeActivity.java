/*
 * Lets the user toggle the weekdays on which something repeats, and returns the choice to the
 * calling activity. initView reads a comma-separated "dbstr" extra of eight fields, where fields 1
 * to 7 mark Monday through Sunday as selected when equal to "1". Each tap on a row flips that
 * day's flag and refreshes the adapter. Leaving through the back view, the menu button or the back
 * key puts the whole RepeatData list into the "repeat" extra with result code RESULT.
 */
package com.elritia.fm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.fm.adapter.RepeatAdapter;
import com.elritia.fm.entity.RepeatData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RepeatTimeActivity extends FragmentActivity {

	private ListView listView;
	private List<RepeatData> list;
	private RepeatAdapter adapter;
	private View backView;
	String repString;
	String dbStr;
	private String[] week;
	/**
	 * Result code the caller receives alongside the "repeat" extra.
	 */
	public static final int RESULT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		setContentView(R.layout.ac_repeat);
		initView();
	}

	private void initView() {
		week = new String[] { getString(R.string.mon), getString(R.string.tue),
				getString(R.string.wen), getString(R.string.thu),
				getString(R.string.fri), getString(R.string.sat),
				getString(R.string.sun) };
		repString = getIntent().getStringExtra("repeat");
		dbStr = getIntent().getStringExtra("dbstr");
		if (repString == null)
			repString = "";
			
		((ImageView) findViewById(R.id.title_icon))
				.setImageResource(R.drawable.s_fm_default_img);
		backView = findViewById(R.id.ac_back_view);
		backView.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.normal_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggling mutates the shared list in place, so the returned list reflects every
				// tap.
				if (list != null && list.size() > position){
					list.get(position).setSelect(!list.get(position).isSelect());
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
		// The button is hidden, yet its listener returns the same result as the back paths.
		title_menu = (Button) findViewById(R.id.title_menu);
		title_menu.setVisibility(View.GONE);
		title_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("repeat", (Serializable)list);
				setResult(RESULT, i);
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		if (list == null){
			list = new ArrayList<RepeatData>();
		}
		// For example "0,1,0,0,1,0,0,1" selects Monday, Thursday and Sunday, and field 0 is never
		// read; any field count other than eight leaves the list empty.
		String[] arr = dbStr.split(",");
		if (arr != null && arr.length == 8){
			list.add(new RepeatData("1", getString(R.string.mon), arr[1].equals("1")));
			list.add(new RepeatData("2", getString(R.string.tue), arr[2].equals("1")));
			list.add(new RepeatData("3", getString(R.string.wen), arr[3].equals("1")));
			list.add(new RepeatData("4", getString(R.string.thu), arr[4].equals("1")));
			list.add(new RepeatData("5", getString(R.string.fri), arr[5].equals("1")));
			list.add(new RepeatData("6", getString(R.string.sat), arr[6].equals("1")));
			list.add(new RepeatData("7", getString(R.string.sun), arr[7].equals("1")));
		}
		adapter = new RepeatAdapter(this, list);
		listView.setAdapter(adapter);
	}

	private Button title_menu;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only backView is wired to this listener, so any other view is ignored.
			if (v == backView) {
				Intent i = new Intent();
				i.putExtra("repeat", (Serializable)list);
				setResult(RESULT, i);
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Pops the entry pushed in onCreate.
		if (!FmApp.activities.isEmpty()){
			FmApp.activities.pop();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing so that the caller's result handler receives the
		// edited list.
		Intent i = new Intent();
		i.putExtra("repeat", (Serializable)list);
		setResult(RESULT, i);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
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
