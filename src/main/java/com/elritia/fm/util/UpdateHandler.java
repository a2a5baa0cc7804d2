/*
 * Runs on the thread that created it and turns messages from UpdateCheckTask into UI. what 1 shows
 * a localized update dialog, and what 2 passes the UpdateInfo to remind.updateListener. Any other
 * code is ignored.
 */
package com.elritia.fm.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.elritia.fm.controller.LocaleHelper;
import com.elritia.fm.model.obj.UpdateInfo;

final class UpdateHandler extends Handler {
	final FmAppUpdateRemind remind;
	
	UpdateHandler(FmAppUpdateRemind remind) {
		super();
		this.remind = remind;
	}

	@Override
	public final void handleMessage(Message msg) {
		final UpdateInfo update = (UpdateInfo) msg.obj;
		switch (msg.what) {
		case 1:
			String _versionName = "版本名称:";
			String _versionDate = "发布时间:";
			String _title = "发现新版本应用";
			String _ok="立即更新";
			String _cancel= "以后再说";
			remind.downloadTip = "开始下载";
			// Chinese strings are used only for language "cn"; every other locale gets English.
			// downloadTip is set here so the click listener's toast uses the same language.
			if (!LocaleHelper.getLanguage(remind.activity).equals("cn")) {
				_versionName = "Version:";
				_versionDate = "Release Date:";
				_title = "New Version";
				_ok = "Update";
				remind.downloadTip = "Downloading";
				_cancel = "Remind me later";
			}
			// A null update or a failure to show the dialog, for example when the activity is
			// finishing, is caught and logged.
			try {
				String dialogContent = _versionName+update.version+"\n"+_versionDate+update.date+"\n\n"+update.description;
				new AlertDialog.Builder(remind.activity).setTitle(_title)
						.setMessage(dialogContent).setPositiveButton(_ok, new UpdateDialogClickListener(this,update))
						.setNegativeButton(_cancel, null)
						.show();
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "Show Update Dialog", e);
			}
			break;

		case 2:
			if (remind.updateListener != null) {
				// Unlike case 1, a null update is checked and logged here without calling the
				// listener.
				if (update!=null) {
					remind.updateListener.onAppUpdateRemindReturnedInfo(update);
				}else{
					L.e("AdsMOGO SDK", "update is null");
				}
				
			}
			break;
		}
	}
}
