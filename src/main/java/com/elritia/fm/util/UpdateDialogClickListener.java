/*
 * Handles the positive button of the update dialog built by UpdateHandler. It shows a toast and
 * starts UpdateService with the app title and download link. It reads remind.downloadTip, which
 * UpdateHandler sets before it shows the dialog.
 */
package com.elritia.fm.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.elritia.fm.controller.service.UpdateService;
import com.elritia.fm.model.obj.UpdateInfo;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	private UpdateHandler handler ;
	private UpdateInfo info ;
	UpdateDialogClickListener(UpdateHandler handler,UpdateInfo update) {
		this.handler = handler;
		this.info = update;
	}

	public final void onClick(DialogInterface dialog, int id) {
		Toast.makeText(handler.remind.activity, "\"" + info.appName + "\""+handler.remind.downloadTip,
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(handler.remind.activity, UpdateService.class);
		// UpdateService reads these two extra keys, so their names must match it.
		intent.putExtra("mogo_title", info.appName);
		intent.putExtra("mogo_link", info.download_url);
		handler.remind.activity.startService(intent);
	}
}
