/*
 * Lists the user's own FM stations from a cache cursor, plays one on tap, and in edit mode lets
 * rows be checked and deleted through a bottom fragment. Item taps do not act directly: they are
 * sent as broadcasts that this activity's own receiver handles, so play, toggle and refresh all
 * pass through broadcastReceiver. Check state lives in checkItem, keyed by row position, and
 * isCheckAll overrides it; delFM turns that state into a deletion and then broadcasts a refresh
 * that clears it. A second receiver drives the static miniPlayer for start, stop, unfavourite and
 * program updates. flist tracks the fragments opened over the list, so the back and title buttons
 * can close the newest first.
 */
package com.elritia.fm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.elritia.br.data.PersonalFMData;
import com.elritia.fm.adapter.PersonalFMAdapter;
import com.elritia.fm.adapter.PersonalFMCursorAdapter;
import com.elritia.fm.fragment.AddPersonalFMFragment;
import com.elritia.fm.fragment.PersonalBottomFragment;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersonalFMActivity extends BaseFragmentActivity implements View.OnClickListener, PersonalBottomFragment.BottomClick {

	static final String TAG = "PersonalFMActivity";
	private View backView;
	private ImageButton addBtn;
	private ImageButton editBtn;
	private View ac_icon;
	private View ac_name;
	/**
	 * Adapter over c, switched in and out of edit mode by setEdit.
	 */
	private PersonalFMCursorAdapter cursorAdapter;
	private List<PersonalFMData> list;
	/**
	 * Stations gathered by delFM for deletion; cleared whenever check state is reset.
	 */
	List<PersonalFMData> delList;
	private ListView listView;
	/**
	 * Maps row position to a checked flag. Key -1 is written by checkAll as a marker and skipped
	 * by delFM; missing keys read as unchecked.
	 */
	private HashMap<Integer, Boolean> checkItem;
	private PersonalFMAdapter adapter;
	
	Cursor c;
	
	/**
	 * Static, so the receivers reach the instance created in the latest onCreate.
	 */
	public static MiniPlayer miniPlayer;
	
	int lastVolume = 0;
	
	private BroadcastReceiver fmLoadBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Always false here, so it only matters when playAnim is false.
			boolean unFavIsClick = false;

			if ("com.elritia.fm.start".equals(action)) {

				// A start broadcast without an id means resume or restart the current stream
				// rather than load a new station.
				if (intent.getStringExtra("id") == null) {
				
					if(!Tools.isNetworkAvailable(context)) {
						Toast.makeText(context, context.getResources().getString(R.string.no_available_network), Toast.LENGTH_SHORT).show();
					} else {
						// Resumes paused playback if there is any, otherwise starts from
						// FmApp.currentUrl.
						if (FMPlayer.getIsPlayBack()) {
							FMPlayer.continuePlay();
						} else {
							FMPlayer.startPlay(FmApp.currentUrl);
						}
						PersonalFMActivity.miniPlayer.setStartPlayerUI();
					}
					
					return;
				} 
					
				// For the third argument, with playAnim true it is the bigplayer extra (default
				// false); otherwise it is unFavIsClick, which is false.
				miniPlayer.loadFmInfo(intent.getStringExtra("id"), playAnim, playAnim?intent.getBooleanExtra("bigplayer", false):unFavIsClick);
				
			} else if ("com.elritia.fm.stop".equals(action)) {
				
				FMPlayer.stopPlay();

				miniPlayer.setStopPlayerUI();

			} else if ("com.elritia.fm.unfav".equals(action)) {
				
				miniPlayer.unFav();
				
			} else if ("com.elritia.fm.update.jm".equals(action)) {
				miniPlayer.updateCurrentProgram();
			}

		};
	};
	
	private boolean isEdit = false;
	
	/**
	 * Reset to true on every resume and read by the start receiver when loading a station.
	 */
	public boolean playAnim = true;
	
	/**
	 * Fragments opened over the list, newest last; removePersonalFMFragmentFromStack takes from
	 * the end.
	 */
	List<Fragment> flist = new ArrayList<Fragment>();
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Sent by delFM after a deletion: drop all check state and requery, so the list
			// reflects the stored stations.
			if ("com.elritia.fm.personalfm".equals(action)) {
				isCheckAll = false;
				checkItem.clear();
				delList.clear();
				
				c.requery();
				if (c.getCount() <= 0)
					Toast.makeText(PersonalFMActivity.this, getResources().getString(R.string.no_custom_fm), Toast.LENGTH_SHORT).show();
				
				listView.setAdapter(cursorAdapter);
				cursorAdapter.notifyDataSetChanged();
			} else if ("com.elritia.fm.personalfm.item.check".equals(action)) {
				int position = intent.getExtras().getInt("position");
				// After "check all", a tap leaves every other row checked one by one.
				if (isCheckAll) {
					isCheckAll = false;
					for (int i = 0; i < c.getCount(); i++)
						putState(i, true);
				}
				if (getState(position)) {
					putState(position, false);
				} else {
					putState(position, true);
				}
				// Rebinding the adapter resets the scroll, so the first visible row is saved and
				// restored around it.
				int index = listView.getFirstVisiblePosition();
				listView.setAdapter(cursorAdapter);
				listView.setSelection(index);
				cursorAdapter.notifyDataSetChanged();
			} else if ("com.elritia.fm.personalfm.playing".equals(action)) {
				
				int position = intent.getExtras().getInt("position");
				PersonalFMPlay(position);
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Dropping the saved support fragments stops the FragmentManager from restoring them after
		// recreation; flist starts empty and could not remove restored ones.
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
	    	savedInstanceState.remove(FRAGMENTS_TAG); 
		}
		
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.elritia.fm.personalfm");
		intentFilter.addAction("com.elritia.fm.personalfm.item.check");
		intentFilter.addAction("com.elritia.fm.personalfm.playing");
		
		// Registered before super.onCreate and guarded by FmApp.BROADCAST_PERMISSION, so only
		// senders holding that permission reach these handlers.
		registerReceiver(broadcastReceiver, intentFilter, FmApp.BROADCAST_PERMISSION, null);
		
		super.onCreate(savedInstanceState);
		
		// Pushed here and popped in onDestroy, keeping FmApp.activities as a stack of open
		// screens.
		FmApp.activities.push(this);
		
		setContentView(R.layout.personal_fm_list);

		IntentFilter intentFilter1 = new IntentFilter();

		intentFilter1.addAction("com.elritia.fm.start");
		intentFilter1.addAction("com.elritia.fm.stop");
		intentFilter1.addAction("com.elritia.fm.unfav");
		intentFilter1.addAction("com.elritia.fm.update.jm");

		registerReceiver(fmLoadBroadcastReceiver, intentFilter1, FmApp.BROADCAST_PERMISSION, null);

		// 小播放器工具
		miniPlayer = new MiniPlayer(PersonalFMActivity.this,false);

		initViews();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	public void initViews() {
		// Without cache data, no views get listeners and c stays null.
		if (BaseData.cacheInfo == null) {
			// 暂无数据
			return;
		} else {
			backView = findViewById(R.id.ac_back_view);
			backView.setOnClickListener(this);
			
			addBtn  = (ImageButton) findViewById(R.id.title_add);
			addBtn.setOnClickListener(this);
			
			editBtn = (ImageButton) findViewById(R.id.title_edit);
			editBtn.setOnClickListener(this);
			
			listView = (ListView) findViewById(R.id.personal_fm_list);
			list = new ArrayList<PersonalFMData>();
			delList = new ArrayList<PersonalFMData>();
			checkItem = new HashMap<Integer, Boolean>();
			c = BaseData.cacheInfo.getPersonalFMCursor();
			if (c != null) {
				cursorAdapter = new PersonalFMCursorAdapter(this, c);
				listView.setAdapter(cursorAdapter);
			}
			
			// Records the raw Y of every touch in FmApp.startY; returning false leaves scrolling
			// and clicks to the list.
			listView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					FmApp.startY= (int) event.getRawY();
					return false;
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// In edit mode a tap toggles the row's check, otherwise it plays the row; both
					// go through broadcasts to broadcastReceiver.
					if (position <= c.getCount()) {
						
						if (isEdit){
							Intent i = new Intent("com.elritia.fm.personalfm.item.check");
							i.putExtra("position", position);
							PersonalFMActivity.this.sendBroadcast(i);
						} else {
							Intent i = new Intent("com.elritia.fm.personalfm.playing");
							i.putExtra("position", position);
							PersonalFMActivity.this.sendBroadcast(i);
						}
					}
				}
			});
		}
	}
	
	public void addBottomFragmentToStack() {

		PersonalBottomFragment newFragment = PersonalBottomFragment.newInstance();
		flist.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.personal_bottom, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		// commitAllowingStateLoss lets the commit go through even after state has been saved, and
		// executePendingTransactions then attaches the fragment at once.
		ft.commitAllowingStateLoss();

		fm.executePendingTransactions();
	}
	
	public void removePersonalFMFragmentFromStack() {

		if (flist.size() > 0) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(0, R.anim.fragment_slide_right_exit); 
			// Removes the newest fragment from both the manager and flist so the two stay in step;
			// does nothing when flist is empty.
			ft.remove(flist.get(flist.size() - 1));  
			flist.remove(flist.size() - 1);
			ft.commitAllowingStateLoss();
		}
	}

	public void addPersonalFMFragmentToStack() {

		AddPersonalFMFragment newFragment = AddPersonalFMFragment.newInstance();
		flist.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.person_rl, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		
		fm.executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
		
		if (!FmApp.activities.isEmpty()) {
			// Guarded pop, matching the push in onCreate.
			FmApp.activities.pop();
		}
		
		if (broadcastReceiver != null && BaseData.cacheInfo != null)
			unregisterReceiver(broadcastReceiver);
		
		if (fmLoadBroadcastReceiver != null && miniPlayer != null)
			unregisterReceiver(fmLoadBroadcastReceiver);

		// Releases the cursor, and c is nulled so later code sees no cursor.
		if (c != null) {
			c.close();
			c = null;
		}
		
		super.onDestroy();
		
		MobclickAgent.onPageEnd("PersonalFMActivity");
	}
	
	public void PersonalFMPlay(int position) {
		
		// Reads the row's _id column as the station name and deserializes the url blob into the
		// stream address.
		c.moveToPosition(position);
		String name = c.getString(c.getColumnIndex("_id"));
		String url = (String) BaseData.cacheInfo.deserializeObject(c.getBlob(c.getColumnIndex("url")));
		
		// Remembered so delFM can tell whether the playing row is deleted and can shift this index
		// when rows above it go.
		currentPosition = position;
		
		miniPlayer.unFav();
		
		new LoadProgramInfo(this, name, url, true);
	}
	
	public void checkAll() {
		isCheckAll = true;
		
		// -1 is only a marker entry; getState answers true for every row while isCheckAll is set.
		putState(-1, true);
		
		listView.setAdapter(cursorAdapter);
		cursorAdapter.notifyDataSetChanged();
	}
	
	public void putState(int key, boolean checked) {
		
		checkItem.put(key, checked);
	}
	
	public boolean getState(int key) {
		
		// isCheckAll wins; otherwise an absent key counts as false, e.g. with only {3:true}
		// stored, getState(4) is false.
		return isCheckAll?true:(checkItem.get(key) == null?false:checkItem.get(key));
	}
	
	public void noCheck() {
		
		isCheckAll = false;
		checkItem.clear();
		delList.clear();
		listView.setAdapter(cursorAdapter);
		cursorAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the station list off the UI thread into list and shows it through PersonalFMAdapter,
	 * keeping a progress dialog open meanwhile.
	 */
	class LoadAsyn extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			
			list.clear();
			
			dialog = new ProgressDialog(PersonalFMActivity.this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getResources().getString(R.string.data_loading));
			dialog.show();
			
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			long currentCount = System.currentTimeMillis();

			list = BaseData.cacheInfo.getPersonalFM();
			if (list == null)
				list = new ArrayList<PersonalFMData>();

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if (list == null || list.size() == 0)
				Toast.makeText(PersonalFMActivity.this, getResources().getString(R.string.no_custom_fm), Toast.LENGTH_SHORT).show();

			if (adapter == null)
				adapter = new PersonalFMAdapter(PersonalFMActivity.this, list);
			
			adapter.setList(list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Dismisses only while the activity is alive and the dialog is still showing.
			if (!isFinishing() && dialog != null && dialog.isShowing())
				dialog.dismiss();

			super.onPostExecute(result);
		}

	}
	
	ProgressDialog dialog;
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
			case R.id.ac_back_view:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
				
			case R.id.title_edit:
				
				editBtnClick();
				
				break;
				
			case R.id.title_add:
				
				// Opening the add form first leaves edit mode without deleting: it closes the
				// bottom fragment and clears all checks.
				if (isEdit) {
					removePersonalFMFragmentFromStack();
					
					isEdit = false;
					cursorAdapter.setEdit(isEdit);
					noCheck();
				}
				addPersonalFMFragmentToStack();
				
				break;
					
			default:
				break;
		}
	}
	
	int currentPosition = -1;		//如果播放的是自建电台。当前播放列表的位置
	public void delFM() {
		
		// Per-row path: collect the checked rows into delList and count how many sit above the
		// playing row.
		if (!isCheckAll) {
			Iterator<Map.Entry<Integer, Boolean>> iterator = checkItem.entrySet().iterator();
			int dec = 0;
			while (iterator.hasNext()) {
				
				Map.Entry<Integer, Boolean> entry = iterator.next();
				if (entry.getKey() != -1 && entry.getValue()) {
					
					// dec counts deleted rows before the playing one. With currentPosition 5 and
					// rows 1, 3 and 7 checked, dec is 2, so currentPosition becomes 3 after the
					// shift below.
					if (entry.getKey() < currentPosition)
						dec++;

					c.moveToPosition(entry.getKey());
					PersonalFMData data = new PersonalFMData();
					data.setName(c.getString(c.getColumnIndex("_id")));
					data.setUrllist((String) BaseData.cacheInfo.deserializeObject(c.getBlob(c.getColumnIndex("url"))));
					
					delList.add(data);
				}
			}
			
			// Checked before currentPosition is shifted, so it tests the playing row's own old
			// position.
			if (FmApp.isPersonal && currentPosition >= 0 && getState(currentPosition)) {
				
				stopCurrentPlay();
			}
			
			currentPosition -= dec;

		BaseData.cacheInfo.delPersonalFM(delList);
		
		// Triggers broadcastReceiver to clear check state and requery c.
		Intent in = new Intent("com.elritia.fm.personalfm");
		sendBroadcast(in);
		
		} else {
			
			
			// The check-all path deletes every personal station and stops playback if a personal
			// station is playing.
			if (FmApp.isPersonal) {
				
				stopCurrentPlay();
			}

			BaseData.cacheInfo.delPersonalFM();
			
			Intent in = new Intent("com.elritia.fm.personalfm");
			sendBroadcast(in);
		}
	}
	
	public void stopCurrentPlay() {
		
		// Starts the player with a null URL, then broadcasts stop so the mini player UI resets.
		FMPlayer.startPlay(null);
		
		Intent intent = new Intent("com.elritia.fm.stop");
		sendBroadcast(intent);
	}
	
	boolean isCheckAll = false;
	
	@Override
	public void onBackPressed() {
		
		// With fragments open, back leaves edit mode and closes the newest one;
		// super.onBackPressed still runs afterwards in both branches.
		if (flist.size() > 0) {
			if (isEdit) {
				isEdit = false;
				
				if (cursorAdapter != null) {
					cursorAdapter.setEdit(isEdit);
					noCheck();
				}
			}
			removePersonalFMFragmentFromStack();
		} else {
			finish();
		}
		
		super.onBackPressed();
	}

	@Override
	public void delClick() {
		
		delFM();	
	}

	@Override
	public void checkAllClick(boolean checked) {
		
		if (checked)
			checkAll();
		else 
			noCheck();
	}
	
	public void editBtnClick() {
		
		// Pressing edit again leaves edit mode, deletes whatever is checked, then closes the
		// bottom fragment.
		if (isEdit) {
			isEdit = false;
			cursorAdapter.setEdit(isEdit);
			delFM();
			removePersonalFMFragmentFromStack();
			
		} else {
			
			// Entering edit mode opens the bottom delete/check-all fragment and rebinds the list
			// so the rows redraw for editing.
			addBottomFragmentToStack();
			isEdit = true;
			cursorAdapter.setEdit(isEdit);
			listView.setAdapter(cursorAdapter);
			cursorAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onResume() {
		
		playAnim = true;
		
		MobclickAgent.onResume(this);	
		
		if (miniPlayer != null) {
			
			if (MiniPlayer.playState == 2) {//当前是播放状态，则滚动
				miniPlayer.waveStart();
			}
			miniPlayer.refreshUi();
		}
		
		super.onResume();
	}
	
	
}
