/*
 * Shows one row per cursor record in the repeat_item layout, titled with the record's fmName
 * column and with its switch icon hidden. newView inflates the row and stores its widgets in a
 * ViewHolder tag, which bindView reads back for new and recycled rows alike.
 */
package com.elritia.fm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.fm.R;

public class ClockRadioCursorAdapter extends CursorAdapter{
	public ClockRadioCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder mHolder = (ViewHolder) view.getTag();
		// The switch is hidden on every bind, not just at inflation, so a recycled row never shows
		// it.
		mHolder.mSwitch.setVisibility(View.INVISIBLE);
		mHolder.mTitle.setText(cursor.getString(cursor
				.getColumnIndex("fmName")));
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewHolder mHolder = new ViewHolder();
		View inflate = mInflater.inflate(R.layout.repeat_item,
				null);
		mHolder.mTitle = (TextView) inflate.findViewById(R.id.ci_name);
		mHolder.mSwitch = (ImageView) inflate.findViewById(R.id.ci_switch);
		inflate.setTag(mHolder);
		return inflate;
	}
	
	/**
	 * Caches the row's widgets so bindView skips findViewById.
	 */
	static class ViewHolder {
		public ImageView mSwitch;
		public TextView mTitle;
	}
}
