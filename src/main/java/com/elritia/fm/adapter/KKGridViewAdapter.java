/*
 * Feeds a grid of JSON records, each shown as an image, a name and an online count, with an
 * optional footer view that can take the last cell. getView inflates or recycles an item row
 * through its Holder, reads the "nickname", "onlineCount" and "poster_path_272" keys, and hands
 * the image URL to the shared ImageLoader with display options built once in the constructor. In
 * footer mode the footer is created on first use, sized to the display width, and forwards clicks
 * to whatever listener setOnFooterViewClickListener last stored, so that listener can be set or
 * changed after the footer exists.
 */
package com.elritia.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.fm.R;
import com.elritia.fm.view.FooterView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KKGridViewAdapter extends BaseAdapter {

	List<JSONObject> mData;
	LayoutInflater mInflater;
	Context mContext;
	/**
	 * Holder of the row being bound by getView; it is reset on each non-footer call, so it only
	 * has meaning during that call.
	 */
	Holder holder = null;
	private FooterView footerView;
	private boolean footerViewEnable;
	View.OnClickListener listener;

	public int mImageThumbSize;
	public int mImageThumbSpacing;
	DisplayImageOptions options;

	public KKGridViewAdapter(Context context, List<JSONObject> data) {
		mContext = context;
		mData = data;
		footerViewEnable = false;
		mInflater = LayoutInflater.from(context);
		// Loading, empty-URI and failure states all show the same default drawable; RGB_565 stores
		// two bytes per pixel instead of four, halving decoded bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Clears only ImageLoader's memory cache, which the whole app shares; the data list and the
	 * disk cache are untouched.
	 */
	public void clear() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the list reference only; the grid redraws after the caller calls notifyDataSetChanged.
	 */
	public void setData(List<JSONObject> data) {
		this.mData = data;
	}

	public void setFooterView(FooterView view) {
		footerView = view;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public FooterView getFooterView() {
		return footerView;
	}

	public void setFooterViewEnable(boolean enable) {
		footerViewEnable = enable;
	}

	public void setOnFooterViewClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	private int getDisplayWidth(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	public void setFooterViewStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View ret = null;
		// With footer mode on, the last data position shows the footer instead of its record: with
		// 10 records, position 9 returns the footer. With an empty list the position is compared
		// with -1 and never matches.
		if (footerViewEnable && position == mData.size() - 1) {
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(
						getDisplayWidth((Activity) mContext),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(v);
						}
					}
				});
			}

			// Status 1 is pushed each time the footer is bound, replacing any status the caller
			// set before it scrolled back into view.
			setFooterViewStatus(1);
			ret = footerView;
		} else {
			holder = null;
			JSONObject m = mData.get(position);
			// A recycled footer carries no Holder tag, so it is not reused as an item row and a
			// fresh row is inflated instead.
			if (view == null || (view != null && view == footerView)) {
				holder = new Holder();
				view = mInflater.inflate(R.layout.ads_kk_item, null);
				holder.head = (ImageView) view.findViewById(R.id.ads_kk_head);
				holder.name = (TextView) view.findViewById(R.id.ads_kk_name);
				holder.count = (TextView) view.findViewById(R.id.ads_kk_count);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			
			try {
				// A missing key throws JSONException, which is logged, and the fields after it in
				// this row are not set.
				holder.name.setText(m.getString("nickname"));
				holder.count.setText(m.getString("onlineCount")
						+ mContext.getResources().getString(R.string.onlineCount));
				ImageLoader.getInstance().displayImage(
						m.getString("poster_path_272"), holder.head, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ret = view;
		}

		return ret;
	}

	static class Holder {
		ImageView head;
		TextView name;
		TextView count;
	}

}
