/*
 * Builds one row per list position for a list of CategoryData, showing the name and a flag button.
 * Each row is inflated once and kept in myViewMap, so contentView is ignored and a position always
 * gets back the same View. The flag's click listener reads the position from the button tag, the
 * list from items and the mode from isEdit at tap time. A later setEdit or bind therefore changes
 * what an existing row's tap does. The player path casts context to Activity.
 */
package com.elritia.fm.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.CategoryData;
import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;

import java.util.List;

public class ClockItem extends ListViewItem{
	
	/**
	 * tag
	 */
	static final String TAG = "ClockItem";
	/**
	 * Keyed by list position and never cleared. A row built once is returned on later calls, with
	 * the name of the item now at that position.
	 */
	public SparseArray<View> myViewMap = new SparseArray<View>();
	private Context context = null;
	/**
	 * Read inside the click listener on each tap, not at bind time; true makes a tap remove the
	 * favourite instead of opening the item.
	 */
	private boolean isEdit  = false;
	/** The list of the last bind, which a tap reads. */
	private List<ListViewItemData> items;

	public ClockItem(Context context) {
		this.context = context;
	}
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public View getListViewItem(final List<ListViewItemData>list, View contentView, int position) {
		View view = this.myViewMap.get(position);
		CategoryData data = (CategoryData) list.get(position);
		items = list;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.normal_list_item, null);
			ImageButton nl_flag = (ImageButton) view.findViewById(R.id.no_flag);
			// The tag is set once when the row is built; because rows are keyed by position it
			// always equals this row's index into items.
			nl_flag.setTag(position);
			nl_flag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Any exception thrown in this block, such as an index past the end of
						// items, is caught below and ignored.
						int pos = Integer.parseInt(v.getTag().toString());
						if(isEdit) {
							BaseData.cacheInfo.cancelFav(((CategoryData) items.get(pos)).getId());
							Toast.makeText(context, context.getResources().getString(R.string.cancel_collect), Toast.LENGTH_SHORT).show();
							Intent mIntent = new Intent("com.elritia.fm.fav");
							context.sendBroadcast(mIntent);
							Intent mIntent1 = new Intent("com.elritia.fm.unfav");
							context.sendBroadcast(mIntent1);
						}else {
						// If the tapped item is the program already held in FmApp.jmTable, the
						// player opens with that table; otherwise LoadProgramInfo is constructed
						// for the item's id and name.
						if(FmApp.jmTable!=null && FmApp.jmTable.getId().equals(((CategoryData) items.get(pos)).getId())){
							Intent i = new Intent();
							i.putExtra("fminfo", FmApp.jmTable);
							i.setClass(context, FMPlayerActivity.class);
							context.startActivity(i);
							((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							
						}
						else{
							LoadProgramInfo.isHistory = false;
							new LoadProgramInfo(context,((CategoryData) items.get(pos)).getId(),((CategoryData) items.get(pos)).getName(),true,true) ;
						}
				
				}
					} catch (Exception e) {
					}
				}
			});
			this.myViewMap.put(position, view);
		}
		// The name is set on every bind, so a kept row shows the item now at its position.
		TextView textView = (TextView) view.findViewById(R.id.nl_name);
		textView.setText(data.getName());
		return view;
	}
	
	static class ViewHolder{
		public TextView mTitle;
		public ImageButton flag;
		public ImageButton mCheck;
	}
}
