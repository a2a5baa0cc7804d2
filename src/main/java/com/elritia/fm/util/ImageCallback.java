/*
 * Receives the result of AsyncImageLoader.loadDrawable when the image was not already cached.
 */
package com.elritia.fm.util;

import android.graphics.drawable.Drawable;

/**
 * 图片加载完毕，回调方法
 * 
 */
public interface ImageCallback {
	/**
	 * Runs on the loader's handler thread and gets null when the download failed.
	 */
	public void onImageLoaded(Drawable imageDrawable);
}
