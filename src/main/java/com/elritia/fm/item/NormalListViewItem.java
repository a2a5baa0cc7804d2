/*
 * Binds CatData into a normal_list_item row, reusing contentView when one is passed, and sets a
 * VIP icon and a flag button from cached state. The VIP state from BaseData.cacheInfo is read once
 * per bind and captured by the flag's touch listener, so it both picks the icon and decides
 * whether touches are handled. The constructor decides flag visibility: isFav or type "2" shows
 * it, and anything else removes it. On ACTION_UP an isFav row cancels the favourite and a type "2"
 * row opens or loads the program, using the item id as a string.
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

import com.elritia.br.data.CatData;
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
public class NormalListViewItem extends ListViewItem {
	
	/**
	 * tag
	 */
	static final String TAG = "NormalListViewItem";
	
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
	 * Overwritten on each bind, so it holds the VIP button of the most recently bound row.
	 */
	ImageButton vip;
	String language;
	Locale l ;
	
	/**
	 * Only this constructor sets type. Rows built through the isFav constructor keep "" and show
	 * the flag button for removing the favourite.
	 */
	public NormalListViewItem(Context context, String type) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		l = Locale.getDefault();
		language = l.getLanguage();
		this.type = type;
	}
	
	public NormalListViewItem(Context context, boolean isFav) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		l = Locale.getDefault();
		language = l.getLanguage();
		this.isFav = isFav;
	}

	@SuppressWarnings("unused")
	@Override
	public View getListViewItem(final List<ListViewItemData>list, View contentView, int position) {
		final CatData data = (CatData) list.get(position);
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(R.layout.normal_list_item, null);
		}
		else {
			view = contentView;
		}
		ImageButton nl_flag = (ImageButton) view.findViewById(R.id.no_flag);
		int state = BaseData.cacheInfo.getVipState(data.getI());
			vip = (ImageButton) view.findViewById(R.id.vip);
			// Only 0, 1 and -1 set the icon; any other state leaves it as the recycled view last
			// had it. -1 uses INVISIBLE, so the icon still takes its space.
			if (state == 0) {
				vip.setImageResource(R.drawable.vno);
				vip.setVisibility(View.VISIBLE);
			}else if (state == 1) {
				vip.setImageResource(R.drawable.vhs);
				vip.setVisibility(View.VISIBLE);
			}else if (state == -1) {
				vip.setVisibility(View.INVISIBLE);
			}
		
		// Type "2" and favourite rows show a clickable flag. All other types hide it and take no
		// space.
		if (type.equals("2") || isFav) {
			nl_flag.setVisibility(View.VISIBLE);
			nl_flag.setClickable(true);
		}
		else {
			nl_flag.setVisibility(View.GONE);
			nl_flag.setClickable(false);
		}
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
				// Touches are not handled while the VIP state is 0
				if(state == 0){
					// Returning false hands the event back to the button's own handling, so
					// neither the favourite removal nor playback runs for such a row.
					return false;
				}
				int action = event.getAction();
				try {
					if(action == MotionEvent.ACTION_UP){
						
						int pos = Integer.parseInt(v.getTag().toString());
						if(isFav) {
							// getI() + "" gives the id as a string; for example an id of 42
							// becomes "42", the form used for cancelFav and for matching
							// FmApp.jmTable.
							BaseData.cacheInfo.cancelFav(((CatData) list.get(pos)).getI()+"");
							Toast.makeText(context, context.getResources().getString(R.string.cancel_collect), Toast.LENGTH_SHORT).show();
							Intent mIntent = new Intent("com.elritia.fm.fav");
							context.sendBroadcast(mIntent);
							Intent mIntent1 = new Intent("com.elritia.fm.unfav");
							context.sendBroadcast(mIntent1);
						}
						else if (type.equals("2")) {
							// 提供播放功能
							if(FmApp.jmTable!=null && FmApp.jmTable.getId().equals(((CatData) list.get(pos)).getI()+"")){
								Intent i = new Intent();
								i.putExtra("fminfo", FmApp.jmTable);
								i.setClass(context, FMPlayerActivity.class);
								context.startActivity(i);
								((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								
							}
							else{
								LoadProgramInfo.isHistory = false;
								new LoadProgramInfo(context,((CatData) list.get(pos)).getI()+"",((CatData) list.get(pos)).getN(),true,true) ;
							}
						}
	
					}
				} 
				catch (Exception e) {
				}
				
				// Every other state ends here with true, consuming the touch whether or not the
				// action was ACTION_UP.
				return true;	
			}
		});
		
		TextView nl_name = (TextView) view.findViewById(R.id.nl_name);
		// Language comes from the constructor's default locale; codes containing "en" prefer a
		// non-empty getFn() and otherwise fall back to getN().
		if(language.toLowerCase().contains("en")){
			nl_name.setText(data.getFn()!=null && data.getFn().length()>0?data.getFn():data.getN());
		}
		else{
			nl_name.setText(data.getN());
		}
		
		return view;
	}
}
