/*
 * Lists favourite channels from CategoryData entries, each row with a title, a check icon and an
 * action button whose tag carries the row index. Outside edit mode the button opens the channel.
 * If the channel is the one already held in FmApp.jmTable, the player screen opens with it, and
 * otherwise LoadProgramInfo starts with the entry's id and name. In edit mode the same button
 * removes the favourite from BaseData.cacheInfo and broadcasts the fav and unfav actions.
 */
package com.elritia.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.CategoryData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;

import java.util.List;

public class FavAdapter extends BaseAdapter {
	static final String TAG = "FavAdapter";
	private LayoutInflater mInflater = null;
	/**
	 * The flag is read both when binding and at click time, so a click follows the current mode
	 * even before the rows are redrawn.
	 */
	private boolean isEdit = false;
	public List<CategoryData> list;
	ViewHolder mHolder = null;
	private Context context;

	public FavAdapter(Context context, List<CategoryData> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<CategoryData> list) {
		this.list = list;
	}
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fav_item, null);
			mHolder.mTitle = (TextView) convertView
					.findViewById(R.id.nl_name);
			mHolder.mCheck = (ImageButton) convertView
					.findViewById(R.id.fav_item_check);
			mHolder.mFlag = (ImageButton) convertView
					.findViewById(R.id.no_flag);
			mHolder.mFlag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int i = Integer.parseInt(v.getTag().toString());
						if (isEdit) {
							BaseData.cacheInfo.cancelFav(list.get(i).getI()+""); // 删除																	
							Toast.makeText(context, context.getResources().getString(R.string.cancel_collect), Toast.LENGTH_SHORT).show();		
							Intent intent1 = new Intent(
									"com.elritia.fm.fav");
							context.sendBroadcast(intent1);
							Intent intent = new Intent(
									"com.elritia.fm.unfav");
							context.sendBroadcast(intent);
						} else {
							// A matching id means the tapped channel is the one already loaded, so
							// its stored table goes to the player instead of being loaded again.
							if(FmApp.jmTable!=null && FmApp.jmTable.getId().equals(list.get(i).getI()+"")){
								Intent intent = new Intent();
								intent.putExtra("fminfo", FmApp.jmTable);
								intent.setClass(context, FMPlayerActivity.class);
								// The transition below casts the context to Activity. A context of
								// another kind throws after the start, and the catch swallows the
								// exception.
								context.startActivity(intent);	
								((Activity) context).overridePendingTransition(
										R.anim.slide_left_in,
										R.anim.slide_left_out);
							}else{
								// isHistory is static, so it is cleared before each load from this
								// list.
								LoadProgramInfo.isHistory = false;
								new LoadProgramInfo(context, list.get(i).getId(), list.get(i).getName(), true, true);
							}
						}
					} catch (Exception e) {

					}
				}
			});
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The row index is stored on the button each time the row is bound and read back on click.
		mHolder.mFlag.setTag(position);
		// The icons follow isEdit on every bind, as the click handler reads its current value.
		if (isEdit) {
			mHolder.mCheck.setVisibility(View.VISIBLE);
			mHolder.mFlag.setImageResource(R.drawable.ico_delete);
		} else {
			mHolder.mCheck.setVisibility(View.GONE);
			mHolder.mFlag.setImageResource(R.drawable.btn_line_arrow);
		}

		// The check icon is reset from the entry's flag on every bind, because a recycled row
		// keeps its previous icon.
		if (!list.get(position).isSelected()) {// 未选择
			mHolder.mCheck.setImageResource(R.drawable.select_1);
			list.get(position).setSelected(false);
		} else {
			mHolder.mCheck.setImageResource(R.drawable.select_2);
			list.get(position).setSelected(true);
		}
		// The title uses getN, while loading uses getName.
		mHolder.mTitle.setText(list.get(position).getN());
		return convertView;
	}

	static class ViewHolder {
		public TextView mTitle;
		public ImageButton mCheck;
		public ImageButton mFlag;
	}
}
