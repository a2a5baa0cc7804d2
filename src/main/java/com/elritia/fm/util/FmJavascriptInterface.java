/*
 * Exposes logging callbacks that page JavaScript can call once an instance is added to a WebView.
 * Every @JavascriptInterface method only writes its argument to the log.
 */
package com.elritia.fm.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class FmJavascriptInterface {
	public Context context;

	public FmJavascriptInterface(Context context) {
		this.context = context;
	}

	/**
	 * JS 返回log日志
	 * 
	 * @param log
	 */
	@JavascriptInterface
	public void log(String log) {
		L.v("AdsMOGO SDK", "JS返回  log:  " + log);
	}

	/**
	 * JS 返回error日志
	 * 
	 * @param error
	 */
	@JavascriptInterface
	public void error(String error) {
		L.v("AdsMOGO SDK", "JS返回 error:  " + error);
	}

	/**
	 * JS 返回统计数据
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public void sendCount(final String json) {
		// The log call runs on a new thread, so sendCount returns to the JavaScript caller at
		// once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				L.v(Tools.AppKeyTAG, "js 返回: " + json);
			}
		}).start();
		return;
	}

	/**
	 * JS 返回事件监听
	 * 
	 * @param data
	 */
	@JavascriptInterface
	public void notifyEventListener(String data) {
		L.v("AdsMOGO SDK", "JS返回事件监听   " + data);
	}

	/*
	 * 摇晃手机
	 */

	private void ShakeListenerMethod() {
		// Builds a detector with the stored context and registers a listener that only logs each
		// shake.
		ShakeDetector shaker = new ShakeDetector(context);
		shaker.setShakeListener(new OnShakeListener() {
			@Override
			public void onShake() {
				L.v("AdsMOGO SDK", "JS返回 摇晃事件");
			}
		});
	}

}
