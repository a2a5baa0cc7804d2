package com.elritia.fm.view;

/**
 * 轮式改变事件
 */
public interface OnWheelChangedListener {

	/**
	 * 通知被改变轮式方法
	 *
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
