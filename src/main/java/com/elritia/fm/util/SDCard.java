/*
 * Reports whether external storage is mounted, its path, and its total and free space in KB. Every
 * query checks the mount state first and falls back to null or -1.
 */
package com.elritia.fm.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCard {
	/**
	 * 是否有SDCard
	 */
	public static boolean SDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SDCard路径
	 */
	public static String getSDCardPath() {
		String sdpath = null;
		if (SDCardExist()) {
			sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Null here means storage is not mounted, and callers must handle it.
		return sdpath;
	}

	/**
	 * 得到SDCard总大小
	 */
	public static long getTotalSize() {
		long total = -1; // 默认值
		if (SDCardExist()) {
			StatFs sf = new StatFs(getSDCardPath());
			// The int block values are widened to long before multiplying. For example, 4096-byte
			// blocks × 7,000,000 gives 28,672,000,000 bytes (28,000,000 KB), which would overflow
			// an int product.
			long BlockSizeLong = sf.getBlockSize();
			long BlockCountLong = sf.getBlockCount();
			total = (BlockCountLong * BlockSizeLong) / 1024;// KB
		}
		return total;
	}

	/**
	 * 得到SDCard剩余大小
	 */
	public static long getLeftSize() {
		// -1 means not mounted, as opposed to a real value of 0 KB free.
		long left = -1; // 默认值
		if (SDCardExist()) {
			StatFs sf = new StatFs(getSDCardPath());
			long bs = sf.getBlockSize();
			long avaliaBlock = sf.getAvailableBlocks();
			left = (avaliaBlock * bs) / 1024; // KB
		}
		return left;
	}
}
