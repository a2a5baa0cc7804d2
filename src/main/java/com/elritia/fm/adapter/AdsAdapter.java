/*
 * Feeds a ViewPager an endless run of banner pages from a fixed pool of image views, each showing
 * the bitmap of the data entry at the same index. Any page position is wrapped back into the pool,
 * so one view serves positions 0, n, 2n and so on.
 */
package com.elritia.fm.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elritia.fm.entity.AdsInfo;

import java.util.List;

public class AdsAdapter extends PagerAdapter{

	private List<View> mViews;
	private List<AdsInfo> mData;

	public AdsAdapter(List<View> mViews, List<AdsInfo> mData) {
		super();
		this.mViews = mViews;
		this.mData = mData;
	}
	public void setList(List<View> mViews){
		this.mViews = mViews;
	}	
	public void setData(List<AdsInfo> mData){
		this.mData = mData;
	}	
	/**
	 * A huge count lets the pager keep scrolling without reaching an end, and instantiateItem
	 * wraps the positions.
	 */
	@Override
	public int getCount() {
		// 为了实现循环
		return Integer.MAX_VALUE;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	/**
	 * Pages are not removed here. Instead, instantiateItem detaches a reused view from its old
	 * parent.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView child = null;
		// With either list empty, nothing is added and null is returned.
		if (mViews.size() != 0 && mData.size() != 0) {
			if (position >= mViews.size()) {
				// Example: with 3 views, position 7 maps to index 1. The same index reads mData,
				// so mData needs at least as many entries as mViews.
				int index = position % mViews.size();
				position = index;
			}
			child = (ImageView) mViews.get(position);
			// The pooled view may still be attached for an earlier position, and a view can have
			// only one parent, so it is removed before being added again.
			ViewPager parent = (ViewPager) child.getParent();
			if (parent != null) {
				parent.removeView(child);
			}
			child.setImageBitmap(mData.get(position).getBitmap());
			container.addView(child);
		}
		return child;
	}

}
