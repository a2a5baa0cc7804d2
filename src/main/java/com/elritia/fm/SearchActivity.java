/*
 * Shows a search screen that first fetches a tag cloud from the server and scatters up to twelve
 * tags across fixed slots with random placement and size. Tapping a tag or entering a keyword
 * stores the text in keyWord. A search request then runs in the background, and its result
 * replaces the content of ac_search_con with either a match-list fragment or a no-result fragment.
 * listFragment tracks that fragment so it can be removed when the text is cleared or new results
 * arrive. While resumed, a broadcast receiver routes playback start, stop, unfavourite and
 * programme-update events to the MiniPlayer, which onCreate must build before onResume first runs.
 */
package com.elritia.fm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.CatData;
import com.elritia.br.data.ListViewItemData;
import com.elritia.br.data.RadioData;
import com.elritia.fm.entity.CloudTag;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.fragment.NoResultFragment;
import com.elritia.fm.fragment.SearchFragment;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.Parser;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseFragmentActivity {

	static final String TAG = "SearchActivity";

	private View backView;
	private ImageButton searchButton;
	private EditText keyText;
	public MiniPlayer miniPlayer;
	/**
	 * True only between onResume and onPause; it is passed to miniPlayer.loadFmInfo, so a start
	 * broadcast handled while paused asks for no animation.
	 */
	private boolean playAnim = true;
	/**
	 * Shared by both background tasks; each one creates a fresh dialog in onPreExecute and
	 * overwrites this reference.
	 */
	ProgressDialog dialog;

	/**
	 * Holds the result fragments shown in ac_search_con; each add first removes the previous one,
	 * so this normally holds at most one entry.
	 */
	private List<Fragment> listFragment = new ArrayList<Fragment>();

	// search
	private String keyWord;
	/**
	 * Stays null until the tag request succeeds; tag touch listeners index into it using the
	 * position stored in each TextView's tag.
	 */
	private List<CloudTag> tagList;

	private int positionRandom = 0;
	private String stateStr;

	/**
	 * Slot i of llIds and tvIds receives tag i in setData, so the slots cover at most twelve tags.
	 */
	private int[] llIds = { R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4,
			R.id.ll_5, R.id.ll_6, R.id.ll_7, R.id.ll_8, R.id.ll_9, R.id.ll_10,
			R.id.ll_11, R.id.ll_12 };
	private int[] tvIds = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
			R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_10,
			R.id.tv_11, R.id.tv_12 };
	private TextView[] tvs = new TextView[tvIds.length];
	private LinearLayout[] lls = new LinearLayout[tvIds.length];
	/**
	 * Nine gravity choices; setData picks one at random for each slot, so a tag lands in a
	 * different spot within its layout on each load.
	 */
	private int[] positions = new int[] { Gravity.CENTER,
			Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
			Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.BOTTOM,
			Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM,
			Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL };
	/**
	 * Text sizes for tag size codes: index 0 for "1", index 1 for "2", index 2 for anything else.
	 */
	private float[] fontSizes = new float[] { 14f, 28f, 20f };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the pop in onDestroy, which is skipped when the stack is already empty.
		FmApp.activities.push(this);
		this.setContentView(R.layout.ac_search);
		this.initView();
		// Created before onResume runs, because onResume calls refreshUi and the receiver calls
		// into it.
		miniPlayer = new MiniPlayer(this, false);
		new LoadTagAsyn().execute();
	}

	@Override
	protected void onDestroy() {
		if (!FmApp.activities.isEmpty()) {
			FmApp.activities.pop();
		}
		super.onDestroy();
	}

	protected void onResume() {
		playAnim = true;

		// Registering with FmApp.BROADCAST_PERMISSION limits delivery to senders holding that
		// permission; onPause unregisters, so playback events are handled only while this screen
		// is in front.
		findViewById(R.id.play_flag_icon).setVisibility(View.GONE);

		IntentFilter inf = new IntentFilter();
		inf.addAction("com.elritia.fm.start");
		inf.addAction("com.elritia.fm.stop");
		inf.addAction("com.elritia.fm.unfav");
		inf.addAction("com.elritia.fm.update.jm");
		registerReceiver(fmLoadBroadcastReceiver, inf, FmApp.BROADCAST_PERMISSION, null);

		miniPlayer.refreshUi();

		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		playAnim = false;
		// Both fields are set before the first onResume, so in practice the receiver registered
		// there is always unregistered here.
		if (this.fmLoadBroadcastReceiver != null && miniPlayer != null) {
			unregisterReceiver(fmLoadBroadcastReceiver);
		}

		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void initView() {

		((ImageView) findViewById(R.id.title_icon)).setImageResource(R.drawable.s_fm_default_img);

		this.keyText = (EditText) findViewById(R.id.search_key);
		this.keyText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// An empty field removes the result fragment currently shown; other text changes
				// do nothing until a search is triggered.
				if (arg0.toString().length() == 0) {// 长度发生改变时进行清空显示处理
					// 非搜索默认的移除
					SearchActivity.this.removeNormalListFragmentFromStack();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		this.keyText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Both the search and done keyboard actions start a search; returning true
						// consumes every editor action, including ones that start nothing.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							// keyWord is written here on the main thread and read later by
							// LoadSearchAsyn.doInBackground.
							SearchActivity.this.keyWord = SearchActivity.this.keyText
									.getText().toString();
							if (SearchActivity.this.keyWord.length() == 0) {
								Toast.makeText(
										SearchActivity.this,
										SearchActivity.this.getResources()
												.getString(
														R.string.please_input_key),
										Toast.LENGTH_SHORT).show();
							} else {
								new LoadSearchAsyn().execute();
							}
						}
						return true;
					}
				});
		backView = findViewById(R.id.ac_back_view);
		// Acts on ACTION_UP only, leaving with the slide-right animation; returning false lets the
		// touch reach other handlers.
		backView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					SearchActivity.this.finish();
					SearchActivity.this.overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_right_out);
				}

				return false;
			}
		});
		searchButton = (ImageButton) findViewById(R.id.title_search);
		// Same keyword check and search start as the keyboard action, triggered on ACTION_UP.
		searchButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					SearchActivity.this.keyWord = SearchActivity.this.keyText
							.getText().toString();
					if (SearchActivity.this.keyWord.length() == 0) {
						Toast.makeText(
								SearchActivity.this,
								SearchActivity.this.getResources().getString(
										R.string.please_input_key),
								Toast.LENGTH_SHORT).show();
					} else {
						new LoadSearchAsyn().execute();
					}
				}
				return false;
			}
		});
	}

	public void unFav() {

	}

	/**
	 * Needs tagList to be non-null. The first loop binds slot i's views, styles them and stores i
	 * as the view tag so the shared listener can find its tag. The second loop assigns a random
	 * gravity and a size-based font to each slot.
	 */
	private void setData() {
		Resources res = this.getResources();
		for (int i = 0; i < tagList.size(); i++) {
			lls[i] = (LinearLayout) findViewById(llIds[i]);
			lls[i].setBackgroundResource(R.color.transparent);
			tvs[i] = (TextView) findViewById(tvIds[i]);
			tvs[i].setBackgroundResource(R.drawable.text_selector);
			tvs[i].setTextColor(res.getColor(R.color.white_text_color));
			tvs[i].setText(tagList.get(i).getName());

			tvs[i].setClickable(true);
			tvs[i].setTag(i);
			tvs[i].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						try {
							// The position is read back from the view tag; any exception during
							// the tap is swallowed and leaves the screen unchanged.
							int position = Integer.parseInt(view.getTag().toString());
							keyText.setText(tagList.get(position).getName());
							keyWord = tagList.get(position).getName();
							setListViewData(keyWord);
						} catch (Exception e) {
						}
					}
					return false;
				}
			});
		}

		for (int i = 0; i < tagList.size(); i++) {
			String size = tagList.get(i).getSize();

			// Math.random() lies in [0,1), so the result is 0 to 8; for example, 0.5 times 9
			// truncates to 4, giving LEFT|BOTTOM.
			positionRandom = (int) (Math.random() * positions.length);
			lls[i].setGravity(positions[positionRandom]);

			// For example, size "2" gives 28f, and a code such as "3" falls through to 20f.
			tvs[i].setTextSize(size.equals("1") ? fontSizes[0] : size
					.equals("2") ? fontSizes[1] : fontSizes[2]);
		}
	}

	/**
	 * Removes the previous result first, then replaces the container with a new SearchFragment. It
	 * uses zero animation ids and no back stack, so Back finishes the activity instead of popping
	 * results.
	 */
	public void addFragmentToStack(List<ListViewItemData> data, boolean limit) {
		removeNormalListFragmentFromStack();
		Fragment fragment = SearchFragment.newInstance(data, limit);
		FragmentManager fm = this.getSupportFragmentManager();
		listFragment.add(fragment);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, 0, 0, 0);
		ft.replace(R.id.ac_search_con, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	/**
	 * Same replacement as addFragmentToStack, but shows suggested radios when a search finds
	 * nothing.
	 */
	public void addNoFragmentToStack(List<RadioData> data) {
		removeNormalListFragmentFromStack();
		Fragment fragment = NoResultFragment.newInstance(data);
		FragmentManager fm = this.getSupportFragmentManager();
		listFragment.add(fragment);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(0, 0, 0, 0);
		ft.replace(R.id.ac_search_con, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	/**
	 * Removes only the last tracked fragment, both from the screen and from listFragment; it does
	 * nothing when the list is empty.
	 */
	public void removeNormalListFragmentFromStack() {
		if (listFragment.size() >= 1) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(0, 0, 0, 0);
			ft.remove(listFragment.get(listFragment.size() - 1));
			listFragment.remove(listFragment.size() - 1);
			ft.commit();
		}
	}

	private void setListViewData(String keyStr) {
	}


	/**
	 * Fetches the tag cloud once per screen; the request is signed with v set to the MD5 of a
	 * fixed string.
	 */
	class LoadTagAsyn extends AsyncTask<Void, Void, String> {
		Parser parser;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SearchActivity.this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getResources().getString(R.string.data_loading));
			dialog.show();
			parser = new Parser();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return new HttpCon().getHttpPostReponse(
					"http://api.example/tag.do?m=cloud",
					new Parmas("v", Tools
									.MD5("SIGNING_SALT_PLACEHOLDER")));
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only while the activity is not finishing.
			if (!isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A state of 0 means success, after which getRe returns the payload that is parsed
			// into tags.
			int state = parser.getResult(SearchActivity.this, result);
			if (state == 0) {
				String re = parser.getRe();
				tagList = Parser.getCloudTags(re);
				if (tagList != null) {
					setData();
				}
			}

			super.onPostExecute(result);
		}
	}


	/**
	 * Runs one keyword search; the result string goes through parser.getResult and then a JSON
	 * state field that chooses which fragment to show.
	 */
	class LoadSearchAsyn extends AsyncTask<Void, Void, String> {
		Parser parser;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SearchActivity.this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getResources().getString(R.string.data_loading));
			dialog.show();
			parser = new Parser();
			MobclickAgent.onEvent(SearchActivity.this, "search");
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			String re = null;
			try {
				// The condition field carries the raw keyword, while v is the MD5 of the
				// URL-encoded keyword followed by a fixed string; for example, "a b" is encoded as
				// "a+b" before the string is appended.
				re = new HttpCon().getHttpPostReponse(
						"http://api.example/br.do?m=search",
						new Parmas("condition", keyWord),
						new Parmas("v", Tools
								.MD5(URLEncoder.encode(keyWord, "UTF-8")
										+ "SIGNING_SALT_PLACEHOLDER")));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported on Java, so this path does not occur; if it did, re
				// would stay null.
				Log.e("LoadSearchAsyn", e.toString());
			}
			return re;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			List<ListViewItemData> list = new ArrayList<ListViewItemData>();
			int state = parser.getResult(SearchActivity.this, result);
			if (state == 0) {
				String re = parser.getRe();
				try {
					JSONObject object = new JSONObject(re);
					// State "1" shows matches and "2" shows suggestions; any other value leaves
					// the current result in place.
					stateStr = object.getString("state");
					if ("1".equals(stateStr)) {
						List<CatData> datas = Parser.getSearchDatas(object
								.getString("list"));
						if (datas != null) {
							// Copies the CatData entries into a ListViewItemData list, the type
							// SearchFragment.newInstance takes.
							for (int i = 0; i < datas.size(); i++) {
								list.add(datas.get(i));
							}
							addFragmentToStack(list, false);
						}

					} else if ("2".equals(stateStr)) {
						List<RadioData> datas = Parser.getNoSearchDatas(object
								.getString("list"));
						addNoFragmentToStack(datas);
					}

				} catch (JSONException e) {
					Log.e("LoadSearchAsyn", e.toString());
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Finishes with the slide-right animation before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
		super.onBackPressed();
	}

	/**
	 * A touch that reaches the activity hides the keyboard when a view has focus and returns
	 * whether it was hidden; only without focus does the default handling run.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return this.getCurrentFocus() != null ? imm.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), 0) : super.onTouchEvent(event);
	}

	/**
	 * A start broadcast with no id resumes FmApp.currentUrl if the network is up, otherwise it
	 * shows a toast. One with an id loads that item's info.
	 */
	private BroadcastReceiver fmLoadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.elritia.fm.start".equals(action)) {

				String auId = intent.getStringExtra("id");

				if (auId == null) {
					if (!Tools.isNetworkAvailable(context)) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.no_available_network),
								Toast.LENGTH_SHORT).show();
					} else {
						FMPlayer.startPlay(FmApp.currentUrl);
						miniPlayer.setStartPlayerUI();
					}
				} else {
					miniPlayer.loadFmInfo(
							intent.getStringExtra("id"),
							playAnim,
							intent.getBooleanExtra("bigplayer",
									false));
				}
			} else if ("com.elritia.fm.stop".equals(action)) {
				FMPlayer.stopPlay();
				miniPlayer.setStopPlayerUI();
			} else if ("com.elritia.fm.unfav".equals(action)) {
				miniPlayer.unFav();
			} else if ("com.elritia.fm.update.jm".equals(action)) {
				miniPlayer.updateCurrentProgram();
			}
		}
	};
}
