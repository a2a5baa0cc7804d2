/*
 * Receives the broadcast NoticeBar targets when the app has started, and loads program info for
 * the "id" and "title" extras through LoadProgramInfo in history mode.
 */
package com.elritia.fm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elritia.fm.net.LoadProgramInfo;

/**
 * @类功能说明：新节目通知(历史节目)
 */
public class NewProgramReceiver extends BroadcastReceiver {

	static final String TAG = "NewProgramReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Static flag, set before the constructor runs so that LoadProgramInfo sees history mode.
		LoadProgramInfo.isHistory = true;
		String id = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");
		new LoadProgramInfo(context, id, title, false, false);
	}

}
