/*
 * Shows related radio stations as points on a RecommendView wheel in the centre area, and opens a
 * station's program info when one of its points is touched. The station list comes from the
 * launching intent's "list" extra. When that extra is absent or empty, LoadAsyn fetches the list
 * for the "id" extra once the centre view has a measured size, and both paths end in initCanvas,
 * which sizes the wheel from that measurement. A broadcast receiver registered in initViews and
 * unregistered in onDestroy drives the mini player on start, stop, unfav and program-update
 * actions. The activity pushes itself onto FmApp.activities on create and pops that stack on
 * destroy.
 */
package com.elritia.fm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.net.Parser;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.Tools;
import com.elritia.fm.view.Point;
import com.elritia.fm.view.RecommendView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@NBSInstrumented
public class RecommendActivity extends FragmentActivity implements RecommendView.OnTurnplateListener{
	static final String TAG = "RecommendActivity";
	private MiniPlayer miniPlayer;
	private RelativeLayout centerView;
	private RecommendView recommendView;
	/**
	 * Reset to false on every resume and pause, and passed to miniPlayer.loadFmInfo when a start
	 * broadcast carries a station id.
	 */
	private boolean playAnim = false;
	/**
	 * Visible size of centerView from the first layout pass that has one; both stay 0 until then,
	 * and initCanvas derives the wheel's centre and radius from them.
	 */
	private int width = 0;
	private int height = 0;
	private ViewFlipper vf;
	private View backView;
	List<IndexData> list;
	/**
	 * One ViewFlipper page is built per entry, so this single entry yields a single page.
	 */
	private String[] tips = new String[]{""};
	private String rId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		context = this;
		setContentView(R.layout.ac_recommend);
		// May be null when the caller passed no list; the layout listener then loads one over the
		// network.
		list = (List<IndexData>) getIntent().getSerializableExtra("list");
		rId = getIntent().getStringExtra("id");
		miniPlayer = new MiniPlayer(this, true);
		initViews();
	}

	private void initViews() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elritia.fm.start");
		intentFilter.addAction("com.elritia.fm.stop");
		intentFilter.addAction("com.elritia.fm.unfav");
		intentFilter.addAction("com.elritia.fm.update.jm");
		// Delivery is limited to senders holding FmApp.BROADCAST_PERMISSION; the receiver must be
		// released in onDestroy or the activity leaks it.
		registerReceiver(fmLoadBroadcastReceiver, intentFilter, FmApp.BROADCAST_PERMISSION, null);
		
		centerView = (RelativeLayout) findViewById(R.id.ac_home_center);
		
		((ImageView) findViewById(R.id.title_icon))
				.setImageResource(R.drawable.s_fm_default_img);
		
		backView = findViewById(R.id.ac_back_view);
		backView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift closes the screen; returning false leaves the event
				// unconsumed for the view's own handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
				return false;
			}
		});
		
		ViewTreeObserver vto = centerView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				centerView.getGlobalVisibleRect(r);
				width = r.right - r.left;
				height = r.bottom - r.top;
				// A zero width or height means layout has not produced a size yet, so nothing is
				// built on that pass. The first sized pass stops listening, so the list is built or
				// loaded once.
				if (width > 0 && height > 0){
					centerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (list == null || list.size() == 0)
						new LoadAsyn().execute();
					else
						initCanvas();
				}
			}
			
		});
		
		vf = (ViewFlipper) findViewById(R.id.ac_re_tip);
		
		vf.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		// Each tip becomes a centred white text page with the launcher icon on its left, and the
		// flipper cycles through the pages with the push animations.
		for (int i = 0; i < tips.length; i++) {
			RelativeLayout rl= new RelativeLayout(this);
			rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			rl.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv.setTextColor(0xffffffff);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setText(tips[i]);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_launcher_music, 0, 0, 0);//启动图标
			rl.addView(tv);
			vf.addView(rl);
		}
		vf.startFlipping();
	}

	private void initCanvas(){
		// This guard makes a repeated call a no-op, so only one RecommendView is ever added.
		if (recommendView == null){
			// Centre is half the measured size and radius is a third of the width minus 30, so a
			// 720x960 area gives centre (360,480) and radius 210.
			recommendView = new RecommendView(this, width / 2, height / 2, width / 3 - 30,
					list);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			recommendView.setOnTurnplateListener(this);
			centerView.addView(recommendView, p);
			recommendView.startRun();
		}
	}
	
	
	@Override
	public void onResume() {
		playAnim = false;
		// recommendView stays null until initCanvas runs, so a resume before the list is ready
		// skips the wheel; its animation otherwise runs only while the activity is in the
		// foreground.
		if (recommendView != null){
			recommendView.startRun();
		}
		miniPlayer.refreshUi();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		playAnim = false;
		if (recommendView != null){
			recommendView.stopRun();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry pushed in onCreate, keeping the shared stack matched to live
		// activities.
		if (!FmApp.activities.isEmpty()){
			FmApp.activities.pop();
		}
		if (fmLoadBroadcastReceiver != null && miniPlayer != null){
			unregisterReceiver(fmLoadBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it lives for exactly one load.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Loads related stations for rId on a background thread; on success it replaces list and
	 * builds the wheel on the UI thread, and on failure it shows a toast.
	 */
	class LoadAsyn extends AsyncTask<Integer, Void, Boolean>{
		HttpCon con;
		Parser parser ;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(context.getResources().getString(R.string.data_loading));
			dialog.show();
			parser = new Parser();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			con = new HttpCon();
			String re = con.getHttpPostReponse("http://fm-backend.example/br.do?m=relatedRadio",new Parmas("rId",rId),
					new Parmas("v",Tools.MD5(rId + "<SIGN_SALT>")));
			// A result of 0 is the success case, after which parser.getRe() holds the payload that
			// is turned into the station list.
			int result = parser.getResultNoTip(RecommendActivity.this, re);
			if (result == 0){
				// Assigned on the worker thread; the UI thread reads it only after onPostExecute,
				// which runs once this method returns.
				list = Parser.getIndexDatas(parser.getRe());
				if (list != null && list.size() > 0)
					return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is left alone when the activity is already finishing.
			if (!isFinishing() && dialog.isShowing())
				dialog.dismiss();
			if (result){
				initCanvas();
			} else {
				Toast.makeText(
						RecommendActivity.this,
						getResources().getString(
								R.string.recommand_faild),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onPointTouch(Point data, int x, int y) {
		// The point's flag is its index into list; the size check ignores a point whose index is
		// past the end of the list.
		int flag = data.flag;
		if (list != null && list.size() > flag){
			// The static history flag is cleared so the info screen opens as a normal selection,
			// not a history entry.
			LoadProgramInfo.isHistory = false;
			new LoadProgramInfo(this, list.get(flag).getId(), list.get(flag).getName(), false, false);
		}
		
	}

	@Override
	public void onCenterTouch() {
	}

	private Context context;

	private BroadcastReceiver fmLoadBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A start broadcast without an id resumes FmApp.currentUrl, provided the network is
			// up; with an id, the mini player loads that station instead.
			if ("com.elritia.fm.start".equals(action)) {
				if (intent.getStringExtra("id") == null) {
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
					miniPlayer.loadFmInfo(intent.getStringExtra("id"),
							playAnim, intent.getBooleanExtra("bigplayer", false));
				}
			} else if ("com.elritia.fm.stop".equals(action)) {
				// Stops the shared player first, then switches the mini player's controls to the
				// stopped state.
				FMPlayer.stopPlay();
				miniPlayer.setStopPlayerUI();
			} else if ("com.elritia.fm.unfav".equals(action)) {
				miniPlayer.unFav();
			} else if ("com.elritia.fm.update.jm".equals(action)) {
				miniPlayer.updateCurrentProgram();
			}
		}
	};

	@Override
	public void onBackPressed() {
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
