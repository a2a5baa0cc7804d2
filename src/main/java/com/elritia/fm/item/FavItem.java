/*
 * Produces a cached row per list position for CategoryData items, showing the name and a flag
 * button whose tap either removes a favourite or opens the item. Each position is inflated once
 * and held in myViewMap; contentView is never used. The tap handler takes the position from the
 * button tag, the list from items and the mode from isEdit when the tap happens, so switching edit
 * mode affects rows already on screen. Opening the player casts context to Activity, so it must be
 * one.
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

public class FavItem extends ListViewItem{
	
	/**
	 * tag
	 */
	static final String TAG = "FavItem";
	/**
	 * Entries are added but never removed. A position always gets its first view back, showing the
	 * item now at that position.
	 */
	public SparseArray<View> myViewMap = new SparseArray<View>();
	private Context context = null;
	/**
	 * Checked at tap time: true means a tap cancels the favourite and sends the fav and unfav
	 * broadcasts.
	 */
	private boolean isEdit  = false;
	/** The list of the last bind, which a tap reads. */
	private List<ListViewItemData> items;

	public FavItem(Context context) {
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
			// Set only on first build; rows are cached by position, so the tag stays equal to the
			// row's index.
			nl_flag.setTag(position);
			nl_flag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						int pos = Integer.parseInt(v.getTag().toString());
						if(isEdit) {
							BaseData.cacheInfo.cancelFav(((CategoryData) items.get(pos)).getId());
							Toast.makeText(context, context.getResources().getString(R.string.cancel_collect), Toast.LENGTH_SHORT).show();
							// Both broadcasts are sent on every cancel, fav first and then unfav.
							Intent mIntent = new Intent("com.elritia.fm.fav");
							context.sendBroadcast(mIntent);
							Intent mIntent1 = new Intent("com.elritia.fm.unfav");
							context.sendBroadcast(mIntent1);
						}else {
						if(FmApp.jmTable!=null && FmApp.jmTable.getId().equals(((CategoryData) items.get(pos)).getId())){
							Intent i = new Intent();
							i.putExtra("fminfo", FmApp.jmTable);
							i.setClass(context, FMPlayerActivity.class);
							context.startActivity(i);
							((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							
						}
						else{
							// Reached when no program is held in FmApp.jmTable or its id differs
							// from the tapped item; isHistory is cleared on the LoadProgramInfo
							// class before LoadProgramInfo is constructed.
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
