/*
 * Base row builder for list adapters: subclasses override the list- or cursor-based
 * getListViewItem; both defaults return null and the share-tip hook does nothing.
 */
package com.elritia.fm.item;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.elritia.br.data.ListViewItemData;

import java.util.List;

/**
 * List View Item<br>
 * 列表单项
 */
public class ListViewItem {
	
	public View getListViewItem(List<ListViewItemData> list, View contentView, int position) {
		return null;
	}
	
	public View getListViewItem(Cursor c, View contentView, int position) {
		return null;
	}
	
	/**
	 * 显示分享提示
	 */
	public void showShareTip(Context context){
		
	}
}
