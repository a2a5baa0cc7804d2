package com.elritia.fm.view;

/**
 * 轮式滚动事件
 */
public interface OnWheelScrollListener {

	/**
	 * 滚动开始方法
	 *
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动结束方法
	 *
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
