/*
 * Runs the search screen: when its view is created it fetches a tag cloud from the server and lays
 * the tags out in fixed slots, and it offers a keyword box with a search button. A keyword search
 * runs LoadSearchAsyn, which posts the keyword with an MD5 signature and, depending on the
 * response state, puts a SearchFragment or a NoResultFragment into the R.id.ac_search_con
 * container. Tapping a tag skips that request and opens a SearchFragment with the tag name
 * directly. listFragment records the child fragments shown in the container, and every add first
 * removes the last one. Most methods rely on the activity reference captured in onAttach.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.entity.CloudTag;
import com.elritia.fm.entity.Parmas;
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

@SuppressLint("ClickableViewAccessibility")
public class SearchViewFragment extends Fragment {
	private static final String TAG = "SearchViewFragment";
	/**
	 * Set in onAttach and used for resources, the fragment manager and the input method service;
	 * the cast there requires the host to be a FragmentActivity.
	 */
	private FragmentActivity activity;

	public MiniPlayer miniPlayer;

	/**
	 * Inflated once and kept, so a later onCreateView reuses the same view tree.
	 */
	private View view;
	private View backView;
	/**
	 * Last searched text, written on the UI thread and read by LoadSearchAsyn.doInBackground on a
	 * worker thread.
	 */
	private String keyWord;
	/**
	 * The "state" field of the last search response: "1" leads to a result list, "2" to the
	 * no-result screen.
	 */
	private String stateStr;
	private EditText keyText;
	/**
	 * Progress dialog shown while a search request runs and dismissed in
	 * LoadSearchAsyn.onPostExecute.
	 */
	ProgressDialog dialog;

	/**
	 * Child fragments added to the search container; since each add removes the last entry first,
	 * it normally holds at most one.
	 */
	private List<Fragment> listFragment = new ArrayList<Fragment>();

	private View ac_home_top;

	public static SearchViewFragment newInstance() {
		return new SearchViewFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics library can time this page.
		MobclickAgent.onPageStart("SearchViewFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchViewFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fr_search, container, false);

		}
		// A view can have only one parent, so a kept view must be detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Listeners are wired again and the tag cloud is fetched again on every view creation.
		initView();
		new LoadTagAsyn().execute();
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (activity.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), 0);
				}
				// Returning false lets the touch continue to other handlers after the keyboard is
				// hidden.
				return false;
			}
		});
		return view;
	}

	private void initView() {
		ImageView titleIcon = (ImageView) view.findViewById(R.id.title_icon);
		titleIcon.setImageResource(R.drawable.s_fm_default_img);

		ac_home_top = view.findViewById(R.id.ac_home_top);
		ac_home_top.setClickable(true);
		ac_home_top.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch on the top bar keeps those touches from reaching the views
				// beneath it.
				return true;
			}
		});
		keyText = (EditText) view.findViewById(R.id.search_key);
		keyText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box removes the shown result fragment, leaving the tag cloud
				// visible.
				if (s.toString().length() == 0) {
					removeNormalListFragmentFromStack();
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		keyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					keyWord = keyText.getText().toString();
					if (keyWord.length() == 0) {
						Toast.makeText(activity,
								activity.getResources().getString(
										R.string.please_input_key),
								Toast.LENGTH_SHORT).show();
					} else {
						new LoadSearchAsyn().execute();
					}
				}
				// Returning true consumes every editor action, not only search and done.
				return true;
			}
		});

		backView = view.findViewById(R.id.ac_back_view);
		backView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					((HomeFragmentActivity) activity)
							.removeNormalListFragmentFromStack();
					break;
				}
				return false;
			}
		});
		// 搜索
		searchButton = (ImageButton) view.findViewById(R.id.title_search);
		searchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Acts only on ACTION_UP, with the same empty-keyword check as the keyboard
				// action.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					keyWord = keyText.getText().toString();
					if (keyWord.length() == 0) {
						Toast.makeText(activity,
								activity.getResources().getString(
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
	 * Filled by LoadTagAsyn; each tag TextView stores its index into this list.
	 */
	private List<CloudTag> tagList;
	/**
	 * Parallel to tvIds: slot i is the layout llIds[i] wrapping the text view tvIds[i], and tag i
	 * goes into slot i.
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
	 * Random index into positions, recomputed for each tag.
	 */
	private int positionRandom = 0;

	private void setData() {
		// The tags may come after the fragment is detached, when getResources throws.
		Resources res = activity.getResources();
		// First pass binds and styles each slot and stores the index i as the view tag so the
		// touch listener can find its CloudTag.
		for (int i = 0; i < tagList.size(); ++i) {
			lls[i] = (LinearLayout) view.findViewById(llIds[i]);
			lls[i].setBackgroundResource(R.color.transparent);
			tvs[i] = (TextView) view.findViewById(tvIds[i]);
			tvs[i].setBackgroundResource(R.drawable.text_selector);
			tvs[i].setTextColor(res.getColor(R.color.white_text_color));
			tvs[i].setText(tagList.get(i).getName());
			tvs[i].setClickable(true);
			tvs[i].setTag(i);

			tvs[i].setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						try {
							// The tag was set as an Integer, so toString and parseInt give back
							// the slot index; the tag name then fills the box and is shown as a
							// tag search.
							int tag = Integer.parseInt(v.getTag().toString());
							keyText.setText(tagList.get(tag).getName());
							keyWord = tagList.get(tag).getName();
							setListViewData(keyWord);
						} catch (Exception e) {

						}
					}
					return false;
				}
			});

		}
		// Second pass picks a random gravity per slot and a font size from the tag's size code:
		// "1" gives 14, "2" gives 28, anything else 20; for example Math.random() of 0.5 times 9
		// gives index 4, BOTTOM|LEFT.
		for (int i = 0; i < tagList.size(); i++) {
			String size = tagList.get(i).getSize();
			positionRandom = (int) (Math.random() * positions.length);
			lls[i].setGravity(positions[positionRandom]);
			tvs[i].setTextSize(size.equals("1") ? fontSizes[0] : (size
					.equals("2") ? fontSizes[1] : fontSizes[2]));
		}
	}

	/**
	 * Nine gravity choices; a tag's text lands in its slot at one of them.
	 */
	private int[] positions = { Gravity.CENTER, Gravity.TOP | Gravity.LEFT,
			Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT,
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
			Gravity.BOTTOM | Gravity.RIGHT,
			Gravity.LEFT | Gravity.CENTER_VERTICAL,
			Gravity.RIGHT | Gravity.CENTER_VERTICAL };
	private float[] fontSizes = { 14, 28, 20 };

	/**
	 * Fetches the tag cloud off the UI thread and fills the slots on return.
	 */
	class LoadTagAsyn extends AsyncTask<Void, Void, String> {
		Parser parser;

		@Override
		protected void onPreExecute() {
			parser = new Parser();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Posts a single "v" parameter, the MD5 of a fixed string.
			return new HttpCon().getHttpPostReponse(
					"http://radio.example/tag.do?m=cloud", new Parmas("v",
							Tools.MD5("SIGN_SALT_PLACEHOLDER")));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A state of 0 means the parser accepted the response; its payload from getRe is
				// turned into CloudTags, and a null list leaves the slots untouched.
				int state = parser.getResult(activity, result);
				if (state == 0) {
					tagList = Parser.getCloudTags(parser.getRe());
					if (tagList != null) {
						setData();
					}
				}
				super.onPostExecute(result);
			} catch (NullPointerException e) {

			}
		}
	}

	/**
	 * Shows a result list; zero custom animations turn off animation, and commitAllowingStateLoss
	 * does not throw if the activity state was already saved, at the cost of possibly losing the
	 * change.
	 */
	public void addFragmentToStack(List<ListViewItemData> list, boolean isTag) {
		removeNormalListFragmentFromStack();

		Fragment newFragment = SearchFragment.newInstance(list, isTag);
		listFragment.add(newFragment);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(0, 0, 0, 0);
		transaction.replace(R.id.ac_search_con, newFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Same as the list overload but hands the fragment a key instead of ready results.
	 */
	public void addFragmentToStack(String key, boolean isTag) {
		removeNormalListFragmentFromStack();

		Fragment newFragment = SearchFragment.newInstance(key, isTag);
		listFragment.add(newFragment);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(0, 0, 0, 0);
		transaction.replace(R.id.ac_search_con, newFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Shows the no-result screen with the RadioData list from the response.
	 */
	public void addNoFragmentToStack(List<RadioData> list) {
		removeNormalListFragmentFromStack();
		Fragment newFragment = NoResultFragment.newInstance(list);
		listFragment.add(newFragment);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(0, 0, 0, 0);
		transaction.replace(R.id.ac_search_con, newFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commitAllowingStateLoss();
	}

	public void removeNormalListFragmentFromStack() {

		// Removes only the last recorded fragment, from both the manager and listFragment; with an
		// empty list it does nothing.
		if (listFragment.size() >= 1) {
			FragmentManager fM = activity.getSupportFragmentManager();
			FragmentTransaction fT = fM.beginTransaction();
			fT.setCustomAnimations(0, 0, 0, 0);
			fT.remove(listFragment.get(listFragment.size() - 1));
			listFragment.remove(listFragment.size() - 1);
			fT.commitAllowingStateLoss();
			// The removed fragment's onDestroy resets SearchFragment's statics, so it runs before the next newInstance.
			fM.executePendingTransactions();
		}

	}

	private ImageButton searchButton;

	class LoadSearchAsyn extends AsyncTask<Void, Void, String> {
		Parser parser;

		@Override
		protected void onPreExecute() {
			// The previous result is removed before the dialog appears, so old results never show
			// under a new search.
			removeNormalListFragmentFromStack();
			parser = new Parser();
			dialog = new ProgressDialog(activity);
			// Back can cancel the dialog but a touch outside cannot; cancelling it does not stop
			// the request.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(activity.getResources().getString(
					R.string.data_loading));
			dialog.show();
			MobclickAgent.onEvent(activity, "search");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String re = null;
			// The signature is the MD5 of the URL-encoded keyword followed by a fixed string; if
			// encoding fails, the error is logged and null is returned.
			try {
				re = new HttpCon().getHttpPostReponse(
						"http://radio.example/br.do?m=search", new Parmas(
								"condition", keyWord), new Parmas("v", Tools
								.MD5((URLEncoder.encode(keyWord, "UTF-8")
										+ "SIGN_SALT_PLACEHOLDER"))));
			} catch (UnsupportedEncodingException e) {
				Log.e("LoadSearchAsyn", e.toString());
			}
			return re;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only while the activity is not finishing.
			if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Results that come after the user left the search screen have no place to show.
			if (!isAdded()) {
				return;
			}
			List<ListViewItemData> list = new ArrayList<ListViewItemData>();
			int state = parser.getResult(activity, result);
			if (state == 0) {
				String s = parser.getRe();
				JSONObject object;
				try {
					object = new JSONObject(s);
					stateStr = object.getString("state");

					// For state "1", a null list shows nothing; otherwise each CatData is copied
					// into a list handed to the list fragment.
					if ("1".equals(stateStr)) {
						List<CatData> datas = Parser.getSearchDatas(object
								.getString("list"));
						if (datas != null) {
							for (int i = 0; i < datas.size(); i++) {
								list.add(datas.get(i));
							}
							addFragmentToStack(list, false);
						}
					} else if ("2".equals(stateStr)) {
						// For state "2" the no-result fragment is shown with whatever the parser
						// returns; any other state shows nothing.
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

	private void setListViewData(String tags) {
		// Tag taps go straight to a SearchFragment with isTag true.
		addFragmentToStack(tags, true);
	}

	@Override
	public void onAttach(Activity activity) {
		// Captured before the base call; every later use of the activity depends on this cast.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch that reaches the root keeps it from passing through to the
				// host layout underneath.
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

}
