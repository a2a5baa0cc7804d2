package com.elritia.fm.util;

/**
 * 定义接口事件
 */
public interface OnShakeListener {
    /**
     * 传感器监听
     */
    void onShake();
}
