/*
 * Background task that asks the ROM source's linked next source to refresh, so FastRomConfigSource
 * can return right after publishing its stored config.
 */
package com.elritia.fm.controller.adsmogoconfigsource.a;

import com.elritia.fm.util.L;

/**
 * 线程。请求服务器
 */
final class CallServiceTask implements Runnable {

    private FastRomConfigSource romSource;

    /**
     * 初始化
     *
     * @param timestamp
     *            配置时间戳
     */
    public CallServiceTask(FastRomConfigSource fastRomConfigSource,
                           String timestamp, FastRomConfigSource source) {
        this.romSource = source;
    }

    @Override
    public final void run() {
        // Does nothing when the ROM source has no next source linked.
        L.i("AdsMOGO SDK", "Runnable call service");
        // 走普通服务器读取
        if (romSource.nextSource != null)
            romSource.nextSource.refreshConfig();
    }

}
