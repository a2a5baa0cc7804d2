/*
 * Lists the weekday entries of a RepeatData list, each showing the day's name and a check mark
 * that is visible only when the day is selected. Rows are recycled through a ViewHolder kept in
 * the view's tag. The list is read on every call, so changes to the caller's list show on the next
 * redraw.
 */
package com.elritia.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.fm.R;
import com.elritia.fm.entity.RepeatData;

import java.util.List;

/**
 * Weekday rows of the repeat picker: the day name, and the check shown when the day is selected.
 */
public class RepeatAdapter extends BaseAdapter {

	private Context context;
	private List<RepeatData> list;

	public RepeatAdapter(Context context, List<RepeatData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; there is no empty fallback here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A row is inflated only when none is recycled. The ViewHolder kept in the tag holds both
		// child views, so reused rows skip findViewById.
		if (convertView == null) {
			// With a null parent, the layout params of the row's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.repeat_item, null);
			mHolder = new ViewHolder();
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.ci_name);
			mHolder.mSwitch = (ImageView) convertView.findViewById(R.id.ci_switch);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		RepeatData data = list.get(position);
		mHolder.mTitle.setText(data.getName());
		// INVISIBLE rather than GONE keeps the check's space, so the names stay aligned whether or
		// not a day is selected.
		mHolder.mSwitch.setVisibility(data.isSelect() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		public ImageView mSwitch;
		public TextView mTitle;
	}
}
