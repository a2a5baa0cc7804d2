/*
 * Header with yesterday, today and tomorrow tabs over a ViewPager of three ProgramItemFragment
 * pages built from the lists passed to newInstance. A cursor image one third of the screen wide
 * slides under the tabs as pages change, and tapping a tab selects its page. Releasing a touch on
 * the close view asks FMPlayerActivity to pop this fragment. The pager starts on today, page 1.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.R;
import com.elritia.fm.entity.ScreenInfo;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProgramHeadFragment extends Fragment {

	private View v;
	MyPagerAdapter adapter;
	private TextView yesterday;
	private TextView today;
	private TextView tomorrow;
	private ViewPager pager;

	private List<ListViewItemData> yesterdayList;
	private List<ListViewItemData> todayList;
	private List<ListViewItemData> tomorrowList;
	ScreenInfo sc;
	private ImageView cImageView;
	private View closeProgram;

	/**
	 * The page the cursor image sits under. It starts at 1 to match setCurrentItem(1) in initPage,
	 * which runs before the page listener is attached.
	 */
	private int currentPage = 1;

	/**
	 * Width of one tab in pixels, the screen width divided by 3; a width of 1080 gives 360.
	 */
	private int offset = 0;

	static final String TAG = "ProgramHeadFragment";
	List<Fragment> fList = new ArrayList();

	public static ProgramHeadFragment newInstance(
			List<ListViewItemData> yesterdayList,
			List<ListViewItemData> todayList,
			List<ListViewItemData> tomorrowList) {
		ProgramHeadFragment fragment = new ProgramHeadFragment();
		fragment.yesterdayList = yesterdayList;
		fragment.todayList = todayList;
		fragment.tomorrowList = tomorrowList;
		return fragment;
	}

	public static ProgramHeadFragment newInstance(Fragment yesFragment,
			Fragment toFragment, Fragment toMorFragment) {
		ProgramHeadFragment fragment = new ProgramHeadFragment();
		return fragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initViews runs only on the first inflation, so the three pages are added to fList once
		// even when the view is reused.
		if (v == null) {
			v = inflater.inflate(R.layout.fr_program_head, container, false);
			initViews();
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		// #99ffffff is white at alpha 0x99, so content behind the header shows through.
		v.setBackgroundColor(Color.parseColor("#99ffffff"));
		return v;
	}

	private void initViews() {
		cImageView = (ImageView) v.findViewById(R.id.cursor);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cImageView
				.getLayoutParams();
		sc = Tools.getScreenInfo(getActivity());
		offset = sc.getWidth() / 3;
		// The cursor image is exactly one tab wide.
		layoutParams.width = sc.getWidth() / 3;
		cImageView.setLayoutParams(layoutParams);

		yesterday = (TextView) v.findViewById(R.id.yesterday);
		yesterday.setOnClickListener(listener);

		today = (TextView) v.findViewById(R.id.today);
		today.setOnClickListener(listener);

		tomorrow = (TextView) v.findViewById(R.id.tomorrow);
		tomorrow.setOnClickListener(listener);

		closeProgram = v.findViewById(R.id.acf_close);

		closeProgram.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((FMPlayerActivity) getActivity())
							.removeFragmentFromStack();
				}
				// Returning true consumes the touch, so the release also reaches this listener.
				return true;
			}
		});
		initPage();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initPage() {

		fList.add(ProgramItemFragment.newInstance(yesterdayList, 0));
		fList.add(ProgramItemFragment.newInstance(todayList, 1));
		fList.add(ProgramItemFragment.newInstance(tomorrowList, 2));

		adapter = new MyPagerAdapter(getChildFragmentManager(), fList);

		pager = (ViewPager) v.findViewById(R.id.head);
		pager.setAdapter(adapter);
		pager.setCurrentItem(1);
		// A limit of 3 keeps all three pages alive, because at most two of them are ever off
		// screen.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(changeListener);
	}

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each page maps to a shift of the cursor from its laid-out spot: page 0 is -offset,
			// page 1 is 0 and page 2 is +offset. The animation runs from the old page's shift to
			// the new one's; with offset 360, going from page 2 to page 0 slides from 360 to -360.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currentPage == 1) {
					animation = new TranslateAnimation(0, -1 * offset, 0, 0);
				} else if (currentPage == 2) {
					animation = new TranslateAnimation(offset, -1 * offset, 0,
							0);
				}
				break;
			case 1:
				if (currentPage == 0) {
					animation = new TranslateAnimation(-1 * offset, 0, 0, 0);
				} else if (currentPage == 2) {
					animation = new TranslateAnimation(offset, 0, 0, 0);
				}
				break;
			case 2:
				if (currentPage == 1) {
					animation = new TranslateAnimation(0, offset, 0, 0);
				} else if (currentPage == 0) {
					animation = new TranslateAnimation(-1 * offset, offset, 0,
							0);
				}
				break;
			default:
				break;
			}
			// Reselecting the current page builds no animation, so only currentPage is updated and
			// no page is refreshed.
			if (animation == null) {
				currentPage = position;
			} else {
				// The newly shown page is refreshed before the cursor moves.
				Fragment f = fList.get(position);
				((ProgramItemFragment) f).refresh();
				currentPage = position;
				// setFillAfter keeps the cursor at its end position after the 300 ms run, because
				// a translation animation does not move the view's layout.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cImageView.startAnimation(animation);
				adapter.notifyDataSetChanged();
			}

		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yesterday:
				pager.setCurrentItem(0);
				break;
			case R.id.today:
				pager.setCurrentItem(1);
				break;
			case R.id.tomorrow:
				pager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the prebuilt fragments by index; the one-argument constructor leaves an empty list,
	 * so getCount returns 0.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fList = new ArrayList();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm, List<Fragment> flist) {
			super(fm);
			// Uses the same list as the outer fList, so getItem returns the instances that
			// initPage created.
			this.fList = flist;
		}

		@Override
		public Fragment getItem(int position) {
			return fList.get(position);
		}

		@Override
		public int getCount() {
			return fList.size();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProgramHeadFragment");
	}

	@Override
	public void onStop() {
		MobclickAgent.onPageEnd("ProgramHeadFragment");
		super.onStop();
	}

}
