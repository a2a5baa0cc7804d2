/*
 * Shows a RecommendView of related items inside the center layout once that layout has a known
 * on-screen size. The list and rId arrive as arguments. When the list is empty, LoadAsyn posts rId
 * and an MD5 signature to the server, parses the reply into list and then builds the view;
 * otherwise the view is built directly. Touching a point on the view opens program info for the
 * list entry at that point's flag index. The view's run loop starts in onResume and stops in
 * onPause.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elritia.fm.R;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.net.Parser;
import com.elritia.fm.util.Tools;
import com.elritia.fm.view.Point;
import com.elritia.fm.view.RecommendView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐Fragment
 * 
 */
public class RecommendFragment extends Fragment implements RecommendView.OnTurnplateListener {
	private RecommendView recommendView;
	private View view;
	List<IndexData> list;
	/**
	 * Saved in onAttach and used as the context for RecommendView, the progress dialog and
	 * LoadProgramInfo.
	 */
	private FragmentActivity activity;
	private int width = 0;
	private int height = 0;
	private RelativeLayout centerView;
	private ProgressDialog dialog;
	private String rId;
	/**
	 * Global layout fires many times, so this flag limits loading or building to the first layout
	 * that has a nonzero size.
	 */
	private boolean isLoad = false;
	static final String TAG = "RecommendFragment";

	public static RecommendFragment newInstance(List<IndexData> list,
			String rId) {
		RecommendFragment f = new RecommendFragment();
		Bundle args = new Bundle();
		// The caller's list must implement Serializable or this cast throws ClassCastException.
		args.putSerializable("list", (Serializable) list);
		args.putString("rId", rId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		list = (List<IndexData>) (args != null ? args.getSerializable("list")
				: null);
		rId = (args != null ? args.getString("rId") : null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fr_recommend, container, false);
		}
		initView();
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			vg.removeView(view);
		}
		return view;
	}

	private void initView() {
		centerView = (RelativeLayout) view.findViewById(R.id.ac_home_center);
		centerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The visible size is zero before the first layout, so the listener waits
						// until both dimensions are positive.
						Rect rect = new Rect();
						centerView.getGlobalVisibleRect(rect);
						width = rect.right - rect.left;
						height = rect.bottom - rect.top;
						if (width > 0 && height > 0 && !isLoad) {
							isLoad = true;
							// 判断数据是否为空，如果为空，就去请求数据
							if (list == null || list.size() == 0) {
								new LoadAsyn().execute();
							} else {
								initCanvas();
							}
						}
					}
				});
	}

	private void initCanvas() {
		// The view is built only once; later calls, such as from onResume paths, leave it as it
		// is.
		if (recommendView == null) {
			// The center is half the width and height, and the third argument is width/3 − 30; for
			// a 600×800 area this gives (300, 400) and 170.
			recommendView = new RecommendView(activity, width / 2, height / 2,
					(width / 3 - 30), list);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			recommendView.setOnTurnplateListener(this);
			centerView.addView(recommendView, p);
			recommendView.startRun();
		}
	}

	@Override
	public void onResume() {
		if(recommendView != null){
			recommendView.startRun();
		}
		MobclickAgent.onPageStart(TAG);
		super.onResume();
	}

	@Override
	public void onPause() {
		if(recommendView != null){
			recommendView.stopRun();
		}
		MobclickAgent.onPageEnd(TAG);
		super.onPause();

	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onPointTouch(Point point, int pointX, int pointY) {
		int flag = point.flag;
		// The point's flag indexes into list, and an index that is out of range is ignored.
		if (list == null || list.size() <= flag)
			return;
		new LoadProgramInfo(activity, list.get(flag).getId(), list.get(flag)
				.getName(), false, false);
	}

	@Override
	public void onCenterTouch() {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Shows a progress dialog, fetches and parses related items on a worker thread, then builds
	 * the view on the UI thread.
	 */
	class LoadAsyn extends AsyncTask<Integer, Void, Boolean> {
		HttpCon con;
		Parser parser;

		@Override
		protected void onPreExecute() {
			if (activity != null) {
				parser = new Parser();
				dialog = new ProgressDialog(activity);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false); // 点击空白不消失
				dialog.setMessage(activity.getResources().getString(
						R.string.data_loading));
				dialog.show();
				super.onPreExecute();
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Sends rId together with v, the MD5 of rId followed by a fixed suffix.
			String re = new HttpCon().getHttpPostReponse("http://api.example/br.do?m=relatedRadio", new Parmas(
					"rId", rId), new Parmas("v", Tools.MD5(rId
					+ "YOUR_SIGNING_SALT")));
			int state = parser.getResultNoTip(activity, re);
			if (state == 0) {
				// list is replaced on the worker thread and read in onPostExecute, which runs
				// after this method returns.
				list = Parser.getIndexDatas(parser.getRe());
				if ((list != null) && (list.size() > 0)) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The dialog is dismissed only while the activity is not finishing.
				if (!activity.isFinishing()) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				// A failed request or an empty result shows the recommand_faild toast instead of
				// building the view.
				if (result) {
					initCanvas();
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.recommand_faild), Toast.LENGTH_SHORT).show();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
