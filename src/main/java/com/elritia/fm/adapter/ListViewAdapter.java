/*
 * Adapter that leaves every row to a ListViewItem. It passes the whole list, the recycled view and
 * the position, so the item builds or reuses the row itself.
 */
package com.elritia.fm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.item.ListViewItem;

import java.util.List;

/**
 * List adapter whose rows are made by a ListViewItem.
 */
public class ListViewAdapter extends BaseAdapter {

	private ListViewItem item;
	private List<ListViewItemData> datas;

	public ListViewAdapter(Context context, ListViewItem item) {
		this.item = item;
	}

	public void setDatas(List<ListViewItemData> datas) {
		// The list is kept by reference, not copied; after a change, the list view shows it only
		// once the adapter is notified.
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A list not yet set counts as empty, so the adapter can be attached before data arrives.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return item.getListViewItem(datas, convertView, position);
	}
}
