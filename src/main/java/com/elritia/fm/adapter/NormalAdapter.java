/*
 * Binds rows of a cursor with "_id" and "typeName" columns to a list item showing the type name
 * and a button. newView inflates the row and caches its views in a ViewHolder tag; bindView reuses
 * them, writing the name and tagging the button with the cursor position so a click handler
 * elsewhere can find the row.
 */
package com.elritia.fm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elritia.fm.R;

public class NormalAdapter extends CursorAdapter {

	public NormalAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor mCursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final int position = mCursor.getPosition();
		String typeId = mCursor.getString(mCursor.getColumnIndex("_id"));
		String typeName = mCursor.getString(mCursor.getColumnIndex("typeName"));
		
		// The tag is the row's cursor position, not its "_id" value.
		holder.button.setTag(position);
		holder.name.setText(typeName);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		final View view = LayoutInflater.from(context).inflate(R.layout.normal_list_item, null);
		holder.button = (ImageButton) view.findViewById(R.id.no_flag);
		holder.name = (TextView) view.findViewById(R.id.nl_name);
		view.setTag(holder);
		return view;
	}
	
	static class ViewHolder {
		public ImageButton button;
		public TextView name;
	}
}
