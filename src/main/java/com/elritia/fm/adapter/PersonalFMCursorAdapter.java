/*
 * Binds a cursor of personal FM entries to rows showing the "_id" value as the title and a per-row
 * button. Selection is not held here: in edit mode the icon is read from the hosting
 * PersonalFMActivity by cursor position, and a click only broadcasts that position, under one
 * action in edit mode and another otherwise, leaving the receiver to update state and trigger a
 * rebind.
 */
package com.elritia.fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elritia.fm.PersonalFMActivity;
import com.elritia.fm.R;

public class PersonalFMCursorAdapter extends CursorAdapter {
	private boolean isEdit = false;

	public PersonalFMCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public void bindView(View v, final Context context, Cursor c) {
		ViewHolder mHolder = (ViewHolder) v.getTag();
		final int position = c.getPosition();
		// The title text comes from the "_id" column.
		String name = c.getString(c.getColumnIndex("_id"));
		mHolder.mTitle.setText(name);

		if (isEdit) {
			if (((PersonalFMActivity) context).getState(position)) {
				mHolder.mCheck.setImageResource(R.drawable.circle_checked);
			} else {
				mHolder.mCheck.setImageResource(R.drawable.circle_no_check);
			}
		} else {
			mHolder.mCheck.setImageResource(R.drawable.btn_line_arrow);
		}

		// position is captured at bind time, so the broadcast carries the cursor row this view
		// showed when it was last bound.
		mHolder.mCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit) {
					Intent i = new Intent("com.elritia.fm.personalfm.item.check");
					i.putExtra("position", position);
					context.sendBroadcast(i);
				} else {
					Intent i = new Intent("com.elritia.fm.personalfm.playing");
					i.putExtra("position", position);
					context.sendBroadcast(i);
				}
			}
		});

	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		ViewHolder mHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.personal_fm_item, null);
		mHolder.mTitle = (TextView) view.findViewById(R.id.fm_name);
		mHolder.mCheck = (ImageButton) view.findViewById(R.id.check);
		view.setTag(mHolder);
		return view;
	}

	static class ViewHolder {
		public TextView mTitle;
		public ImageButton mCheck;

	}

}
