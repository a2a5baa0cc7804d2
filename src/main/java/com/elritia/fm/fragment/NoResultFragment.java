/*
 * Shows a no-result screen filled from a serialized list of up to four RadioData suggestions. Each
 * entry's name and image go into the matching fixed slot, and lifting a finger on an image loads
 * that radio's program info through LoadProgramInfo. The root view is inflated once and reused.
 * Page start and end are reported to analytics in onResume and onPause.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.br.data.RadioData;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.anim.ZhiZhuAnim;
import com.elritia.fm.net.LoadProgramInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class NoResultFragment extends Fragment {

	private View view;
	private List<RadioData> list;
	/**
	 * Parallel slot ids: list item i fills text tvsId[i] and image ivsId[i], and these
	 * four-element arrays also size tvs and ivs.
	 */
	private int[] tvsId = { R.id.no_tv_1, R.id.no_tv_2, R.id.no_tv_3,
			R.id.no_tv_4 };
	private int[] ivsId = { R.id.no_iv_1, R.id.no_iv_2, R.id.no_iv_3,
			R.id.no_iv_4 };

	private ImageView zzImageView;
	private ImageView[] ivs = new ImageView[tvsId.length];
	private TextView[] tvs = new TextView[tvsId.length];

	static final String TAG ="NoResultFragment";
	DisplayImageOptions options;

	public static NoResultFragment newInstance(List<RadioData> list) {
		NoResultFragment f = new NoResultFragment();
		Bundle args = new Bundle();
		args.putSerializable("list", (Serializable) list);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Null without arguments, in which case initView fills no slots.
		list = (List<RadioData>) (getArguments() != null ? getArguments()
				.getSerializable("list") : null);
		// The same placeholder covers loading, an empty URI and failure. RGB_565 uses 2 bytes per
		// pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nosearch_ico)
				.showImageForEmptyUri(R.drawable.nosearch_ico)
				.showImageOnFail(R.drawable.nosearch_ico).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fr_noresult, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Runs on every onCreateView even though the view is reused, so images and listeners are
		// bound again each time.
		initView();

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), 0);
				return true;
			}
		});
		return view;
	}

	private void initView() {
		zzImageView = (ImageView) view.findViewById(R.id.zhizhu);
		zzImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The spider animation runs only on Honeycomb (API 11) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ZhiZhuAnim anim = new ZhiZhuAnim();
			anim.setZhiZhuAnim(zzImageView);
		}

		if (list != null) {
			// A list longer than four fills no slots at all, and an empty list fills none.
			if (list.size() <= 4) {
				for (int i = 0; i < list.size(); i++) {
					tvs[i] = (TextView) view.findViewById(tvsId[i]);
					ivs[i] = (ImageView) view.findViewById(ivsId[i]);
					ivs[i].setScaleType(ImageView.ScaleType.FIT_XY);
					ivs[i].setTag(i);
					tvs[i].setText(list.get(i).getN());
					ImageLoader.getInstance().displayImage(list.get(i).getM(),
							ivs[i], options);
					ivs[i].setClickable(true);
					ivs[i].setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// On finger up, the raw Y is recorded in FmApp.startY and the history
							// flag is set before loading. The entry's numeric id is turned into a
							// String for LoadProgramInfo. Returning false leaves the image's
							// normal touch handling in place.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								FmApp.startY = (int) event.getRawY();
								try {
									final int index = Integer.parseInt(v
											.getTag().toString());
									LoadProgramInfo.isHistory = true;
									new LoadProgramInfo(getActivity(), list
											.get(index).getI() + "", list.get(
											index).getN(), false, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return false;
						}
					});
				}
			}
		}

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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This runs after onCreateView, so this listener replaces the one set there; it consumes
		// every touch reaching the root.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

}
