/*
 * Single callback through which a caller receives an UpdateInfo result.
 */
package com.elritia.fm.controller.listener;

import com.elritia.fm.model.obj.UpdateInfo;

public interface FmUpdateListener {
	void onAppUpdateRemindReturnedInfo(UpdateInfo update);
}
