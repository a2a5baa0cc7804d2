package com.elritia.fm.controller.listener;

import com.elritia.fm.model.obj.UXpXdXaXtXe;

public interface FmUpdateListener {
	void onAppUpdateRemindReturnedInfo(UXpXdXaXtXe update);
}
