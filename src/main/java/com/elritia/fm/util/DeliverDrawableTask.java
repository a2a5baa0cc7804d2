/*
 * Carries one drawable, or null after a failed load, from a finished LoadImageTask to that task's
 * callback on the loader's handler thread.
 */
package com.elritia.fm.util;

import android.graphics.drawable.Drawable;

final class DeliverDrawableTask implements Runnable {
	private LoadImageTask task;
	private Drawable drawable ;
	DeliverDrawableTask(LoadImageTask task,Drawable d) {
		this.task = task;
		this.drawable=d;
	}

	public final void run() {
		task.callback.onImageLoaded(this.drawable);
		 
	}
}
