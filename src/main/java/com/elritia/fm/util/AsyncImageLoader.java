/*
 * Fetches images from URLs on a five-thread pool and keeps them in a soft-reference cache keyed by
 * URL. loadDrawable returns a cached drawable at once; otherwise it queues a LoadImageTask and
 * returns null. That task later posts a DeliverDrawableTask through handler, so the ImageCallback
 * runs on the thread that built this loader.
 */
package com.elritia.fm.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 * 
 */
public final class AsyncImageLoader {

	// 创建线程管理者
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	public Map cache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Handler() binds to the Looper of the constructing thread, so the loader must be created on a
	 * thread that has one, usually the UI thread.
	 */
	final Handler handler = new Handler();

	protected static Drawable downloadDrawable(String url) {
		try {
			URL u = new URL(url);
			URLConnection conn = NBSInstrumentation.openConnection(u.openConnection());
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			return Drawable.createFromStream(conn.getInputStream(),
					"image.png");
		} catch (Exception e) {
			// Any network or decode failure becomes an unchecked exception. LoadImageTask catches
			// it and delivers null.
			throw new RuntimeException(e); // 简单化异常处理
		}
	}

	public final Drawable loadDrawable(final String urlString,
			final ImageCallback callback) {
		if (cache.containsKey(urlString)) {
			SoftReference softReference = (SoftReference) cache.get(urlString);
			// If the soft reference has been cleared, control falls through to a new download,
			// which overwrites this entry.
			if (softReference.get() != null) {
				return (Drawable) softReference.get();
			}
		} else {
			cache.remove(urlString);
		}
		executor.submit(new LoadImageTask(this, urlString, callback));
		return null;
	}

}
