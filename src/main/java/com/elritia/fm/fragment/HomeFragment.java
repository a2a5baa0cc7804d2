/*
 * Home screen: once the center area has been laid out, it builds a rotating CircleView of category
 * entries. Touches on the circle's points or center are routed to the hosting
 * HomeFragmentActivity's fragment stack. The root view is inflated once and reused across
 * onCreateView calls, and is taken off any old parent before it is returned. Two AsyncTasks run on
 * FmApp.executorService: one fetches the local region and swaps entries into the circle, the other
 * fetches hot programs into the flipping ticker. When enabled, a bird image plays a frame
 * animation timed by a ValueAnimator that reschedules itself through a Timer and the Handler, and
 * isRun stops that rescheduling between onStop and onStart.
 */
package com.elritia.fm.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elritia.fm.FmApp;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.KKAdsActivity;
import com.elritia.fm.MTActivity;
import com.elritia.fm.R;
import com.elritia.fm.entity.HotProgram;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.net.Parser;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.Tools;
import com.elritia.fm.view.CircleView;
import com.elritia.fm.view.Point;
import com.elritia.fm.view.SleepDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements
		CircleView.OnTurnplateListener {

	/**
	 * Created lazily by initCanvas on the first layout pass with a non-zero center size, so
	 * lifecycle methods must null-check it.
	 */
	CircleView circleView;
	private View view;
	private ViewFlipper vf;
	private FragmentActivity activity;
	private RelativeLayout centerView;
	/**
	 * Visible size of the center region in pixels, refreshed on every global layout pass.
	 */
	int height = 0;
	int width = 0;

	private ImageButton menuButton, searchButton, sleepButton, clockButton;
	private ImageView circleDot;
	private ImageView mt_bird;
	private View backView;
	private View home, home_top;
	private String name;
	static final String TAG = "HomeFragment";
	private List<IndexData> listData;

	private ValueAnimator anim;
	private AnimationDrawable drawable;
	int birdX = 0;
	int birdY = 0;
	int birdW = 100;
	/**
	 * True between onStart and onStop; onAnimationEnd reads it to decide whether to schedule
	 * another flight.
	 */
	private boolean isRun = true;

	/**
	 * Timer callbacks run on the Timer's own thread, so they post runnable here instead of
	 * starting the animator directly.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			anim.start();
		}
	};

	/**
	 * Pause before the next flight, in milliseconds; onAnimationEnd replaces it with a random
	 * value.
	 */
	Timer timer;
	int repeatTime = 5000;
	int birdRepeatTime = 2000;

	/**
	 * The list travels in the arguments Bundle as Serializable, so the List passed in must be
	 * serializable or the cast fails.
	 */
	public static HomeFragment newInstance(List<IndexData> list) {
		HomeFragment f = new HomeFragment();
		Bundle args = new Bundle();
		args.putSerializable("list", (Serializable) list);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when created without arguments; the circle then gets a null list and onPointTouch
		// guards against it.
		listData = (List<IndexData>) (getArguments() != null ? getArguments()
				.getSerializable("list") : null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, view lookup and the sleep dialog happen only on the first call; later calls
		// reuse the same view tree.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_home, container, false);
			initViews();
			if (sleepDialog == null) {
				sleepDialog = new SleepDialog(activity);
			}
		}
		// A view restored from the back stack can still be attached to its old container, and
		// adding a view that already has a parent throws.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	RelativeLayout rl;
	TextView tv;

	/**
	 * Appends one centered row per hot program to the flipper and never clears existing rows. Each
	 * row's tag holds its index, so a tap finds its program in the captured list.
	 */
	private void setVf(final List<HotProgram> list) {
		if (vf == null || list == null) {
			return;
		}
		try {

			for (int i = 0; i < list.size(); i++) {
				rl = new RelativeLayout(activity);
				rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				rl.setGravity(Gravity.CENTER_HORIZONTAL);
				tv = new TextView(activity);
				tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(18.0f);
				String str = list.get(i).getName();
				// A null name shows as empty text instead of throwing.
				tv.setText(str == null ? "" : list.get(i).getName());
				tv.setTag(i);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							final int index = Integer.parseInt(v.getTag()
									.toString());
							new LoadProgramInfo(activity,
									list.get(index).getId(), list.get(index)
											.getName(), true, false);
						} catch (Exception e) {

						}
					}
				});
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_launcher_music, 0, 0, 0);
				rl.addView(tv);
				vf.addView(rl);

			}
			if (vf != null) {
				// Flipping starts only if at least one row exists, so an empty list leaves the
				// ticker idle.
				if (vf.getChildCount() > 0) {
					vf.startFlipping();
				}
			}
		} catch (NullPointerException e) {

		}
	}

	private void initViews() {
		centerView = (RelativeLayout) view.findViewById(R.id.ac_home_center);
		ImageView title_icon = (ImageView) view.findViewById(R.id.title_icon);
		title_icon.setImageResource(R.drawable.s_fm_default_img);
		// The listener is never removed, so it fires on every layout pass; initCanvas's null check
		// makes sure the circle is built only once.
		centerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						centerView.getGlobalVisibleRect(rect);
						width = rect.right - rect.left;
						height = rect.bottom - rect.top;
						if (width > 0 && height > 0) {
							initCanvas();
						}
					}
				});

		home = view.findViewById(R.id.ac_home_background);
		home_top = view.findViewById(R.id.fr_home_title);
		backView = view.findViewById(R.id.ac_back_view);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((HomeFragmentActivity) activity)
						.removeNormalListFragmentFromStack();
			}
		});
		// The back area starts inert; setView(String) and setHomeBar enable it, and setView()
		// disables it again.
		backView.setClickable(false);

		menuButton = (ImageButton) view.findViewById(R.id.title_menu);
		searchButton = (ImageButton) view.findViewById(R.id.title_search);

		sleepButton = (ImageButton) view.findViewById(R.id.title_sleep);
		clockButton = (ImageButton) view.findViewById(R.id.title_clock);
		circleDot = (ImageView) view.findViewById(R.id.h_circle_flag);

		boolean showDot = false;

		// The menu dot appears if any one of the four stored states is set.
		if (Tools.getShareState(activity)
				|| Tools.getPersonalState(activity)
				|| Tools.getMyJmState(activity)
				|| Tools.getWifiOnlyClick(activity)) {
			showDot = true;
		}
		circleDot.setVisibility(showDot ? View.VISIBLE : View.GONE);

		menuButton.setOnTouchListener(menuTouchListener);
		searchButton.setOnTouchListener(menuTouchListener);

		vf = (ViewFlipper) view.findViewById(R.id.ac_home_tip);
		// Hides the ticker when isShowHot is "2"; because the receiver and argument are reversed,
		// an empty value also matches. Hot programs are still loaded into the hidden flipper.
		if ("2".endsWith(BaseData.isShowHot)) {
			vf.setVisibility(View.GONE);
		}

		sleepButton.setOnTouchListener(menuTouchListener);
		clockButton.setOnTouchListener(menuTouchListener);

		vf.setInAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_left_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_left_out));

		mt_bird = (ImageView) view.findViewById(R.id.mt_bird);
		mt_bird.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(activity, "mt_bird");
				Intent i = new Intent();
				i.setClass(activity, MTActivity.class);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
		// The animator is only created when the bird is shown, so anim stays null otherwise and
		// onStart skips it.
		mt_bird.setVisibility(BaseData.isShowMt ? View.VISIBLE : View.GONE);
		if (mt_bird.getVisibility() == View.VISIBLE) {
			drawable = (AnimationDrawable) mt_bird.getBackground();
			setBird();
		}
	}

	private void setBird() {

		// The 0 to 1 values are never read: the animator only times a flight, and its start and
		// end callbacks start and stop the frame drawable.
		anim = ValueAnimator.ofFloat(0.0f, 1.0f);
		anim.setDuration(birdRepeatTime > 0 ? birdRepeatTime : 0);
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				drawable.start();

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				drawable.stop();
				// A stopped fragment schedules no next flight; onStart starts one.
				if (!isRun) {
					return;
				}
				// Wait a random pause before the next flight
				repeatTime = (int) (2 + Math.random() * 7) * 1000;
				// By the same truncation, the range is 3000 to 5000 ms.
				birdRepeatTime = (int) (3 + Math.random() * 3) * 1000;

				// Cancelling the previous Timer leaves at most one pending flight, and one Timer
				// thread, at a time.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(runnable);
					}
				}, repeatTime);

			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		anim.start();
	}

	/**
	 * Acts only on ACTION_UP and returns false, so the touch is not consumed and the button's own
	 * pressed-state handling still runs. Search first clears BaseData.cType.
	 */
	View.OnTouchListener menuTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v == menuButton) {
					((HomeFragmentActivity) activity)
							.addFragmentToStack(SettingFragment.newInstance());
				} else if (v == searchButton) {
					BaseData.cType = null;
					((HomeFragmentActivity) activity)
							.addSearchFragmentToStack();
				} else if (v == sleepButton) {
					MobclickAgent.onEvent(activity, "sleep");
					SleepDialog dialog = new SleepDialog(activity);
					dialog.show();
				} else if (v == clockButton) {
					((HomeFragmentActivity) activity)
							.addFragmentToStack(ClockListFragment.newInstance());
				}
			}
			return false;
		}
	};

	private void initCanvas() {

		if (circleView == null) {
			// Center at half the region's size, radius a third of the width minus 30; e.g. 720×900
			// gives center (360, 450) and radius 210.
			circleView = new CircleView(activity, width / 2, height / 2, width
					/ 3 - 30, listData);
			circleView.setOnTurnplateListener(this);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			centerView.addView(circleView, p);
			circleView.startRun();
			// Runs once per circle, since it sits inside the null check; the single null Void is
			// ignored by doInBackground.
			new LoadAsyn().executeOnExecutor(FmApp.executorService, new Void[1]);
		}
	}

	@Override
	public void onPointTouch(Point point) {
		// point.flag indexes listData; an out-of-range flag or a null list leaves data null, so
		// only the analytics event is sent, with a null name.
		int flag = point.flag;
		IndexData data = null;
		if (listData != null && listData.size() > flag) {
			data = listData.get(flag);
		}
		Map<String, String> map_value = new HashMap<String, String>();
		map_value.put("name", data != null ? data.getName() : null);
		MobclickAgent.onEvent(activity, "browse", map_value);
		if (data != null) {
			// The meinv entry opens KKAdsActivity. Otherwise the entry's name becomes cType, and
			// id "2", or id "14" whose name lacks the weixue text, opens a plain list. Every other
			// entry opens a tag list; e.g. id "14" named with weixue goes to the tag list.
			if (data.getName().equals(
					getResources().getString(R.string.meinv))) {
				Intent i = new Intent();
				i.setClass(activity, KKAdsActivity.class);
				activity.startActivity(i);
			} else {
				String id = data.getId();
				BaseData.cType = data.getName();
				if (!id.equals("2")
						&& (!id.equals("14") || data.getName().contains(
								getString(R.string.weixue)))) {
					((HomeFragmentActivity) activity)
							.addTagListFragmentToStack(data);
				} else {

					// Kept so setTitleName can restore this title later.
					name = data.getName();
					((HomeFragmentActivity) activity).addNormalListFragmentToStack(
							name, data.getId());
				}
			}
		}
	}

	/**
	 * List-mode title bar: hides the home header, shows the given name and the back icon, and
	 * enables the back area. Like the other title methods, it needs the view from onCreateView.
	 */
	public void setView(String name) {
		home_top.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title_name)).setText(name);
		view.findViewById(R.id.title_back_icon).setVisibility(View.VISIBLE);
		backView.setClickable(true);
		home.setBackgroundResource(R.color.fr_normal);
	}

	/**
	 * Restores the home header under a fixed title but leaves the back area clickable, unlike
	 * setView().
	 */
	public void setHomeBar() {
		home_top.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.title_name)).setText("Wradio");
		view.findViewById(R.id.title_back_icon).setVisibility(View.GONE);
		backView.setClickable(true);
		home.setBackgroundResource(R.color.app_bg);
	}

	public void outCircle() {

	}

	@Override
	public void onResume() {
		// Restarts the turnplate that onPause stopped.
		if (circleView != null) {
			circleView.startRun();
		}

		if (vf != null && vf.getChildCount() > 0) {
			vf.startFlipping();
		} else {
			// An empty flipper means no hot programs have been loaded yet, so a failed or empty
			// fetch is retried on every resume.
			new LoadHotAsyn().executeOnExecutor(FmApp.executorService, new Void[1]);
		}

		MobclickAgent.onPageStart(TAG);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (vf != null) {
			vf.stopFlipping();
		}
		// onResume starts the turnplate again.
		if (circleView != null) {
			circleView.stopRun();
		}
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	/**
	 * The circle's center opens the favorites list, with cType set to the collect label.
	 */
	@Override
	public void onCenterTouch() {
		Map<String, String> map_value = new HashMap<String, String>();
		map_value.put("name",
				activity.getResources().getString(R.string.collect));
		MobclickAgent.onEvent(activity, "browse", map_value);

		BaseData.cType = activity.getResources().getString(R.string.collect);
		((HomeFragmentActivity) activity).addFavListFragmentToStack();
	}

	public void setView() {
		home.setBackgroundResource(R.color.app_bg);
		home_top.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.title_name))
				.setText(getString(R.string.home_name));
		view.findViewById(R.id.title_back_icon).setVisibility(View.GONE);
		backView.setClickable(false);

	}

	public void setTitleName() {
		((TextView) view.findViewById(R.id.title_name)).setText(name);
	}

	/**
	 * Built once per view in onCreateView; the sleep button creates its own dialog each time.
	 */
	SleepDialog sleepDialog;

	/** Loads the local region and updates the circle's entries. */
	class LoadAsyn extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HttpCon con = new HttpCon();
			// The response may be null or not JSON, so onPostExecute validates it before parsing.
			return con.getHttpPostReponse("http://radio.example/br.do?m=getLocal", new Parmas("v",
					Tools.MD5("API_SECRET_PLACEHOLDER")));
		}

		@Override
		protected void onPostExecute(String result) {
			// Expects a "data" field that holds another JSON object with "id" and "name". These
			// are stored in BaseData before the circle is touched.
			if (Tools.isValidateJson(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String str = obj.getString("data");
					if (Tools.isValidateJson(str)) {
						obj = new JSONObject(str);
						BaseData.localId = obj.getString("id");
						BaseData.localName = obj.getString("name");
						if (circleView != null) {
							// The first entry, always id "14", is meinv if loadWoXiu is set, else
							// guoji if isShowGJ is "1", else weixue. The second is the local
							// region, with fallbacks "2" and the zhongguo label.
							circleView.updateListData(
									BaseData.loadWoXiu ? new IndexData("14", activity
											.getResources().getString(R.string.meinv), "1",
											R.drawable.m_ico_girl_01) : "1".equals(BaseData.isShowGJ) ? new IndexData(
											"14", activity.getResources().getString(R.string.guoji),
											"2", R.drawable.m_ico_guoji_01) : new IndexData("14",
											activity.getResources().getString(R.string.weixue), "1",
											R.drawable.m_ico_guoji_01),
									new IndexData(
											BaseData.localId != null ? BaseData.localId : "2",
											BaseData.localName != null ? BaseData.localName
													: activity.getResources().getString(
															R.string.zhongguo), "2",
											R.drawable.m_ico_bendi_01));
						}
					}
				} catch (JSONException e) {
					Log.w(TAG, e.toString());
				} catch (NullPointerException e) {
					// Returns without calling super.onPostExecute.
					return;
				}
			}
			super.onPostExecute(result);
		}
	}

	class LoadHotAsyn extends AsyncTask<Void, Void, Integer> {
		Parser parser;
		List<HotProgram> list;

		@Override
		protected void onPreExecute() {
			parser = new Parser();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Delays the request by 1.5 s; an interrupt is only logged and the request goes
				// ahead.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			HttpCon con = new HttpCon();
			String re = con.getHttpPostReponse("http://radio.example/br.do?m=getHotRadios", new Parmas("v",
					Tools.MD5("API_SECRET_PLACEHOLDER")));
			// A state of 0 is what onPostExecute treats as success; any other state leaves list
			// null.
			int state = parser.getResultNoTip(activity, re);
			if (state == 0) {
				String jsonStr = parser.getRe();
				if (Tools.isValidateJson(jsonStr)) {
					try {
						// The list exists before parsing starts, so a JSONException partway
						// through keeps the items parsed so far while state stays 0, and that
						// partial list is shown. A NullPointerException returns -1 instead, which
						// shows nothing.
						list = new ArrayList<HotProgram>();
						if (Tools.isValidateJson(jsonStr)) {
							JSONArray arr = new JSONArray(jsonStr);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								HotProgram program = new HotProgram();
								program.setId(obj.getString("id"));
								program.setName(obj.getString("name"));
								program.setJm_name(obj.getString("jm_name"));
								list.add(program);
							}
						}
					} catch(JSONException e){
						e.printStackTrace();
					} catch(NullPointerException e){
						e.printStackTrace();
						return -1;
					}
				}
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a successful, non-empty result reaches setVf.
			if (result == 0 && list != null && list.size() > 0) {
				setVf(list);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onStart() {
		isRun = true;
		// Restarts a bird whose next flight onStop cancelled; anim is null when the bird is
		// hidden.
		if (anim != null && !anim.isStarted()) {
			anim.start();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Cleared first, so an animation ending after this point schedules nothing.
		isRun = false;
		// The bird's next flight, whether its timer is pending or already posted.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consumes every touch that reaches the root, so taps on empty areas don't fall through to
		// views beneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}
}
