/*
 * Builds one program_item row per position for JMTable.JMInfo entries, showing the program name
 * and a start–end time, and caches it in myViewMap. Name and time are written only when a
 * position's row is first built; later calls for that position return the cached row without
 * rewriting it and ignore contentView. The row built for position 2 is stored in FmApp.programBird
 * and gets the bird animation.
 */
package com.elritia.fm.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.DateUtil;

import java.util.List;

public class ProgramListItem extends ListViewItem{
	
	/**
	 * tag
	 */
	static final String TAG = "ProgramListItem";
	
	public SparseArray<View> myViewMap = new SparseArray<View>();
	/**
	 * 本条时间
	 */
	String startTime;
	private Context context = null;

	public ProgramListItem(Context context) {
		this.context = context;
	}
	
	@Override
	public View getListViewItem(final List<ListViewItemData>list, View contentView, int position) {
		View view = this.myViewMap.get(position);
		JMTable.JMInfo data = (JMTable.JMInfo) list.get(position);
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.program_item, null);
			TextView pi_name = (TextView) view.findViewById(R.id.pi_name);
			TextView pi_time = (TextView) view.findViewById(R.id.pi_time);
			final ImageView bird  = (ImageView) view.findViewById(R.id.bird_image);
			if(position == 2){
			 FmApp.programBird = bird;
			// The task on the shared single-thread executor only posts back to the UI thread,
			// where the background is set and then read as an AnimationDrawable to start it.
			BaseData.singleThreadExecutor.submit(new Runnable() {
				
				@Override
				public void run() {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FmApp.programBird.setBackgroundResource(R.anim.jm_bird);
							AnimationDrawable birdAnimation =
					        (AnimationDrawable) bird.getBackground();
					 
					    // Start the animation
					    birdAnimation.start();
						}
					});
				}
			});
			}
			String endTime = "";
			startTime = data.getStartTime();
			if (startTime != null){
				endTime = DateUtil.formatEndTime(startTime,data.getDuration());
			}
			pi_name.setText(data.getName());
			// With a null start time the end stays empty and the concatenation shows "null - ".
			pi_time.setText(data.getStartTime()+" - "+endTime);
			this.myViewMap.put(position, view);
		}
		
		return view;
	}
}
