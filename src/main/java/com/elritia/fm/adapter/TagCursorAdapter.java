/*
 * Binds a cursor of FM entries ("_id", "fmName") to rows with a name, a badge and an action
 * button. The badge is chosen from BaseData.cacheInfo.getVipState for the entry's numeric id. The
 * button is shown and clickable only when type is "2"; releasing a touch on it either opens
 * FMPlayerActivity with FmApp.jmTable when that table has the same id, or clears
 * LoadProgramInfo.isHistory and starts a LoadProgramInfo for this entry.
 */
package com.elritia.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;

public class TagCursorAdapter extends CursorAdapter {
	/**
	 * Compared with "2" on every bind and every touch, so setType needs a non-null value because
	 * equals is called on it.
	 */
	private String type = "";

	public TagCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void bindView(View view, final Context context, Cursor mCursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final int position = mCursor.getPosition();
		final String fmId = mCursor.getString(mCursor.getColumnIndex("_id"));
		// The "_id" value must parse as a long, or bindView throws NumberFormatException.
		final int state = BaseData.cacheInfo.getVipState(Long.parseLong(fmId));
		final String fmName = mCursor.getString(mCursor
				.getColumnIndex("fmName"));
		
		// States 0 and 1 pick between two badge drawables; -1 hides the badge with INVISIBLE, so
		// it still keeps its space in the layout.
		if(state == 0){
			holder.vip.setImageResource(R.drawable.vno);
			holder.vip.setVisibility(View.VISIBLE);
		}else if(state == 1){
			holder.vip.setImageResource(R.drawable.vhs);
			holder.vip.setVisibility(View.VISIBLE);
		}else if(state == -1){
			holder.vip.setVisibility(View.INVISIBLE);
		}

		if (type.equals("2")) {
			holder.button.setVisibility(View.VISIBLE);

			holder.button.setClickable(true);
		} else {
			holder.button.setVisibility(View.GONE);
			holder.button.setClickable(false);
		}

		holder.button.setTag(position);
		holder.button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With state 0 the touch is not consumed and the button's normal handling runs;
				// any other state consumes every event and acts only on ACTION_UP.
				if (state == 0) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						int position = Integer.parseInt(v.getTag().toString());
						if (type.equals("2")) {
							if (FmApp.jmTable != null && FmApp.jmTable.getId().equals(fmId)) {
								Intent intent = new Intent();
								intent.putExtra("fminfo", FmApp.jmTable);
								intent.setClass(context, FMPlayerActivity.class);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.slide_left_in, R.anim.slide_left_out);
							} else {
								LoadProgramInfo.isHistory = false;
								new LoadProgramInfo(context, fmId, fmName, true,false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		holder.name.setText(fmName);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		final View view = LayoutInflater.from(context).inflate(R.layout.normal_list_item,
				null);
		holder.button = (ImageButton) view.findViewById(R.id.no_flag);
		holder.vip = (ImageButton) view.findViewById(R.id.vip);
		holder.name = (TextView) view.findViewById(R.id.nl_name);
		view.setTag(holder);
		return view;
	}

	static class ViewHolder {
		public ImageButton button;
		public ImageButton vip;
		public TextView name;
	}
}
