/*
 * Binds CategoryData into a normal_list_item row, reusing the recycled contentView when given, and
 * handles touches on the row's flag button. The constructor decides whether the flag shows and
 * what a tap does: isFav rows remove the favourite, type "2" rows open or load the item for
 * playback, and others hide the flag. Because views are recycled, every bind resets the flag's
 * visibility, tag and touch listener and the name text. The touch listener acts only on ACTION_UP
 * and reads the position back from the tag.
 */
package com.elritia.fm.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import java.util.Locale;

/**
 * General List View Item<br>
 * 通用列表单项<br>
 * 电台风格列表单项
 */
public class FavListViewItem extends ListViewItem {
	
	/**
	 * tag
	 */
	static final String TAG = "FavListViewItem";
	
	/**
	 * 上下文
	 */
	private Context context = null;
	
	/**
	 * 列表风格<br>
	 * 2:电台风格列表单项
	 */
	private String type = "";
	
	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;
	private boolean isFav = false;
	/**
	 * Taken once from the default locale in the constructor; a locale change after construction is
	 * not seen by this item.
	 */
	String language;
	Locale l ;
	
	/**
	 * Only this constructor sets type. With the isFav constructor, type stays "", so taps on the
	 * flag button remove the favourite and never start playback.
	 */
	public FavListViewItem(Context context, String type) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		l = Locale.getDefault();
		language = l.getLanguage();
		this.type = type;
	}
	
	public FavListViewItem(Context context, boolean isFav) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		l = Locale.getDefault();
		language = l.getLanguage();
		this.isFav = isFav;
	}

	@SuppressWarnings("unused")
	@Override
	public View getListViewItem(final List<ListViewItemData>list, View contentView, int position) {
		// Rows here must hold CategoryData; any other ListViewItemData subtype throws
		// ClassCastException at this cast.
		final CategoryData data = (CategoryData) list.get(position);
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(R.layout.normal_list_item, null);
		}
		else {
			view = contentView;
		}
		ImageButton nl_flag = (ImageButton) view.findViewById(R.id.no_flag);
		
		// Type "2" and favourite rows show a clickable flag button. All other rows hide it with
		// GONE, so it takes no space.
		if (type.equals("2") || isFav) {
			nl_flag.setVisibility(View.VISIBLE);
			nl_flag.setClickable(true);
		}
		else {
			nl_flag.setVisibility(View.GONE);
			nl_flag.setClickable(false);
		}
		
		nl_flag.setTag(position);
		nl_flag.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				try {
					if(action == MotionEvent.ACTION_UP){
						
						// The tag was set from position on this bind, and list is the one passed
						// to that bind, so pos indexes the same list.
						int pos = Integer.parseInt(v.getTag().toString());
						if(isFav) {
							BaseData.cacheInfo.cancelFav(((CategoryData) list.get(pos)).getId());
							Toast.makeText(context, context.getResources().getString(R.string.cancel_collect), Toast.LENGTH_SHORT).show();
							Intent mIntent = new Intent("com.elritia.fm.fav");
							context.sendBroadcast(mIntent);
							Intent mIntent1 = new Intent("com.elritia.fm.unfav");
							context.sendBroadcast(mIntent1);
						}
						else if (type.equals("2")) {
							// 提供播放功能
							if(FmApp.jmTable!=null && FmApp.jmTable.getId().equals(((CategoryData) list.get(pos)).getId())){
								Intent i = new Intent();
								i.putExtra("fminfo", FmApp.jmTable);
								i.setClass(context, FMPlayerActivity.class);
								context.startActivity(i);
								((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								
							}
							else{
								LoadProgramInfo.isHistory = false;
								new LoadProgramInfo(context,((CategoryData) list.get(pos)).getId(),((CategoryData) list.get(pos)).getName(),true,true) ;
							}
						}
					}
				} 
				catch (Exception e) {
				}
				
				// Returning true for every action consumes the touch, so the button's own click
				// handling does not run.
				return true;
			}
		});
		
		TextView nl_name = (TextView) view.findViewById(R.id.nl_name);
		// Any language code containing "en" uses getFn() when it is non-null and non-empty and
		// falls back to getN(); for example an empty getFn() gives getN().
		if(language.toLowerCase().contains("en")){
			nl_name.setText(data.getFn()!=null && data.getFn().length()>0?data.getFn():data.getN());
		}
		else{
			nl_name.setText(data.getN());
		}
		
		return view;
	}
}
