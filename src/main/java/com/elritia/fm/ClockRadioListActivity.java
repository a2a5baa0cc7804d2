/*
 * Lets the user pick a radio station from a cursor-backed list and returns it to the calling
 * activity as a SearchRadioData under the "radio" extra, with result code RESULT. On creation a
 * background task loads favourites into the shared cursor c while a progress dialog shows. Typing
 * in the search field replaces c with name matches and binds a new adapter. Tapping a row copies
 * its id, name and image url into radioData and finishes. The back view and system back return
 * whatever radioData holds, which is null if no row was tapped.
 */
package com.elritia.fm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.br.data.SearchRadioData;
import com.elritia.fm.adapter.ClockRadioCursorAdapter;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.util.BaseData;

@NBSInstrumented
public class ClockRadioListActivity extends FragmentActivity {

	private View backView;

	private ImageButton title_search;
	private EditText keyText;
	private String keyWord;
	private ListView listView;
	/**
	 * Progress dialog that LoadAsyn shows while favourites load and dismisses in its
	 * onPostExecute.
	 */
	ProgressDialog dialog;
	private ClockRadioCursorAdapter adapter;
	/**
	 * Written by the search listeners and the loader task and read by the row click, so a tapped
	 * position is looked up in whichever cursor was assigned last.
	 */
	private Cursor c;
	/**
	 * Last picked station; stays null until a row is tapped and is returned on every exit path.
	 */
	private SearchRadioData radioData;
	/**
	 * 搜索结果点击返回数据代码
	 */
	public static final int RESULT = 11;
	
	private View con;
	String radioName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers on the app-wide activity stack; onDestroy pops one entry again.
		FmApp.activities.push(this);
		setContentView(R.layout.ac_search_clock_radio_list);
		initView();
	}

	@Override
	protected void onDestroy() {
		if(c!=null){
			c.close();
			c=null;
		}
		// Guarded so pop is never called on an empty stack.
		if(!FmApp.activities.isEmpty()){
			FmApp.activities.pop();
		}
		super.onDestroy();
	}

	private void initView() {
		con = findViewById(R.id.con);
		radioName=getIntent().getStringExtra("radio");
		// Swallows clicks so they do not reach views underneath
		con.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		title_search = (ImageButton) findViewById(R.id.title_search);
		title_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String key = keyText.getText().toString();
				// Empty input only warns, and the list keeps its current content.
				if (key == null || key.length() == 0) {
					Toast.makeText(ClockRadioListActivity.this,
							getResources().getString(R.string.please_input_key),
							Toast.LENGTH_SHORT).show();
				} else {
					findRelate(key);
				}
			}
		});
		keyText = (EditText) findViewById(R.id.search_key);
		keyText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the field is cleared, the lookup runs with the empty text and is bound only
				// if it yields rows; otherwise a toast appears and the previous adapter stays. Any
				// non-empty text goes straight to findRelate.
				if (s.toString().length() == 0) {
					c = BaseData.fmData.getFMInfoByName(s.toString());
					// 用adapter关联c
					if (c != null && c.getCount() > 0) {
						adapter = new ClockRadioCursorAdapter(
								ClockRadioListActivity.this, c);
						listView.setAdapter(adapter);
					}else {
						Toast.makeText(
								ClockRadioListActivity.this,
								getResources()
										.getString(R.string.no_get_data),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					findRelate(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		keyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Search and Done only warn on empty input and start no search, because the text
				// watcher already refreshes results on each change; returning true consumes every
				// editor action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					keyWord = keyText.getText().toString();
					if (keyWord.length() == 0) {
						Toast.makeText(ClockRadioListActivity.this,
								getResources().getString(R.string.please_input_key),
								Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});

		((ImageView) findViewById(R.id.title_icon))
				.setImageResource(R.drawable.s_fm_default_img);
		backView = findViewById(R.id.ac_back_view);
		backView.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.normal_listview);
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when a finger lands on the list; returning false leaves
				// scrolling and row clicks to the list.
				if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) ClockRadioListActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A position outside the cursor leaves radioData unchanged, so the previous pick
				// or null is returned. _id is read as text and parsed, so a non-numeric value
				// throws NumberFormatException.
				if (c!=null&&c.getCount() > arg2) {
					c.moveToPosition(arg2);
					radioData = new SearchRadioData();
					radioData.setI(Long.parseLong(c.getString(c
							.getColumnIndex("_id"))));
					radioData.setN(c.getString(c.getColumnIndex("fmName")));
					// The favourites cursor holds the url blob in fmImgUrl, which getString can't read.
					if (c.getType(c.getColumnIndex("fmImgUrl")) == Cursor.FIELD_TYPE_STRING) {
						radioData.setM(c.getString(c.getColumnIndex("fmImgUrl")));
					}
				}
				Intent i = new Intent();
				i.putExtra("radio", radioData);
				setResult(RESULT, i);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		// Started last, so listView is already assigned when onPostExecute binds the adapter.
		new LoadAsyn().execute();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backView) {
				Intent i = new Intent();
				i.putExtra("radio", radioData);
				setResult(RESULT, i);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		}
	};

	/**
	 * Unlike the empty-text branch, the adapter is bound even when the lookup yields no rows.
	 */
	private void findRelate(String key) {
		c = BaseData.fmData.getFMInfoByName(key);
		adapter = new ClockRadioCursorAdapter(ClockRadioListActivity.this, c);
		listView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("radio", radioData);
		setResult(RESULT, i);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// With a focused view, the touch only hides the keyboard and returns whether it was
		// hidden; otherwise normal handling applies.
		return getCurrentFocus() != null ? imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0) : super.onTouchEvent(event);
	}

	private boolean hasExist(SearchRadioData data) {
		boolean flag = false;
		return flag;
	}
	
	class LoadAsyn extends AsyncTask<Integer, Void, Integer>{

		HttpCon con;
		@Override
		protected void onPreExecute() {
			dialog=new ProgressDialog(ClockRadioListActivity.this);
			// The back key can cancel the dialog, but a touch outside it cannot.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getResources().getString(R.string.data_loading));
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... arg0) {
			// Assigns the shared cursor on the worker thread; it is bound to the list only in
			// onPostExecute on the main thread.
			c = BaseData.cacheInfo.SearchFav();
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Dismisses only while the activity is not finishing and the dialog is showing.
			if (ClockRadioListActivity.this != null
					&& !ClockRadioListActivity.this.isFinishing()
					&& dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// An adapter made by a search before loading finished is kept and only notified;
			// otherwise the favourites cursor is bound.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}else {
				adapter = new ClockRadioCursorAdapter(ClockRadioListActivity.this, c);
				listView.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reports activity start and stop to the NBS monitoring agent.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
