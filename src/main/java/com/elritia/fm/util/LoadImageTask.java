/*
 * Runs on the loader's executor, downloads one URL, and stores a soft reference in the loader's
 * cache before posting the result. Because the entry is cached first, a later loadDrawable for the
 * same URL is answered at once while the reference survives.
 */
package com.elritia.fm.util;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

final class LoadImageTask implements Runnable {
	private AsyncImageLoader loader;
	private String url;
	final ImageCallback callback;

	LoadImageTask(AsyncImageLoader loader, String url, ImageCallback callback) {
		this.loader = loader;
		this.url = url;
		this.callback = callback;
	}

	public final void run() {
		try {

			// 加载数据到图片数据
			Drawable d = loader.downloadDrawable(url);

			// 加载数据到图片资源成功后,将图片放入loader.cache集合当中
			loader.cache.put(url, new SoftReference<Drawable>(d));

			// Posting rather than calling directly moves the callback off the worker thread and
			// onto the handler's thread.
			loader.handler.post(new DeliverDrawableTask(this,d));
		} catch (Exception e) {
			// A failed download still reaches the callback, with no drawable.
			loader.handler.post(new DeliverDrawableTask(this, null));
		}
	}
}
