/*
 * Lists PersonalFMData entries by name, with a per-row button whose role depends on edit mode. In
 * edit mode the button shows each entry's selection flag and toggles it on click, changing the
 * entries in the list itself; otherwise it shows an arrow and a click starts a LoadProgramInfo for
 * the entry's name and URL list. setEdit and setList change state without redrawing, so the caller
 * refreshes the view afterwards.
 */
package com.elritia.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elritia.br.data.PersonalFMData;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.net.LoadProgramInfo;

import java.util.List;

public class PersonalFMAdapter extends BaseAdapter {
	static final String TAG = "PersonalFMAdapter";
	private Context context;
	public List<PersonalFMData> list;
	private LayoutInflater mInflater = null;
	private boolean isEdit = false;
	/**
	 * Shared across getView calls and only meaningful during the call that set it.
	 */
	ViewHolder mHolder = null;
	
	public PersonalFMAdapter(Context context, List<PersonalFMData> ls) {
		this.context = context;
		list = ls;
		mInflater = LayoutInflater.from(context);

	}
	
	public void setList(List<PersonalFMData> newList){
		list= newList;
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

		final int index = position;
		
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.personal_fm_item, null);
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.fm_name);
			mHolder.mCheck = (ImageButton) convertView.findViewById(R.id.check);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (isEdit) {
			if (list.get(index).isSelected()) {
				mHolder.mCheck.setImageResource(R.drawable.circle_checked);
			} else {
				mHolder.mCheck.setImageResource(R.drawable.circle_no_check);
			}
		}else{
			mHolder.mCheck.setImageResource(R.drawable.btn_line_arrow);
		}

		// A new listener is attached on every bind, so a recycled button always acts on the index
		// of the row it currently shows.
		mHolder.mCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is changed directly on the clicked view because a selection toggle does
				// not rebind the row.
				if (list.get(index).isSelected() && isEdit) {
					((ImageButton) v).setImageResource(R.drawable.circle_no_check);
					list.get(index).setSelected(false);
				} else if (isEdit) {
					((ImageButton) v).setImageResource(R.drawable.circle_checked);
					list.get(index).setSelected(true);
				} else {
					// The last argument is false only when the entry's URL list equals
					// FmApp.currentUrl; a null currentUrl always gives true.
					if(FmApp.currentUrl != null && FmApp.currentUrl.equals(list.get(index).getUrllist()))
						new LoadProgramInfo(context,list.get(index).getName(),list.get(index).getUrllist(),false);
					else
						new LoadProgramInfo(context,list.get(index).getName(),list.get(index).getUrllist(),true);
				}
			}
		});

		mHolder.mTitle.setText(list.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		public TextView mTitle;
		public ImageButton mCheck;

	}
}
