/*
 * Keeps decoded bitmaps in memory by key, backs them with image files on the SD card, and
 * downloads an image when asked. Each memory entry is a soft reference registered on one shared
 * reference queue. cleanCache drains that queue and drops entries the collector has cleared, and
 * it runs before every insert. checkNative and checkNetWork both name the file by the MD5 of the
 * URL under /WRADIO/cache_image/, so an image saved by checkNetWork is found later by checkNative.
 * One instance is shared through getInstance.
 */
package com.elritia.fm.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.util.SDCard;
import com.elritia.fm.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * 图片缓存类
 */

public class BitmapCache {
	/**
	 * Each cacheSdCardImage call overwrites this with PNG or JPEG, chosen from the URL suffix, and
	 * the value is shared by all callers of the instance.
	 */
	private android.graphics.Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	private static BitmapCache cache;
	/**
	 * Maps each key, a URL or a file path, to a soft reference; each Hashtable method is
	 * synchronized on its own.
	 */
	@SuppressWarnings("rawtypes") 
	private Hashtable<String, BitmapRef> bitmapRefs;
	/**
	 * Receives each BitmapRef after its bitmap is reclaimed, so cleanCache can find keys that no
	 * longer hold an image.
	 */
	@SuppressWarnings("rawtypes")
	private ReferenceQueue q;
	public Hashtable<String, BitmapRef> getBitmapRefs() {
		return bitmapRefs;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private BitmapCache() { 
		bitmapRefs = new Hashtable();
		q = new ReferenceQueue();
	}

	/**
	 * Creation is synchronized and lazy, so concurrent first calls still produce a single
	 * instance.
	 */
	public static synchronized BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	@SuppressWarnings("unchecked")
	private void addCacheBitmap(Bitmap bmp, String key) {
		// A null bitmap or key is ignored, so a failed decode never leaves an empty entry; putting
		// a key that already exists replaces its reference.
		if(bmp != null && key != null){
	        cleanCache();
			BitmapRef ref = new BitmapRef(bmp, q, key);
			bitmapRefs.put(key, ref);
		}
	}
	
	public void put(Bitmap b, String key) {
		addCacheBitmap(b, key);
	}
	
	/**
	 * Returns null when the key is absent or when the collector has already cleared the reference;
	 * a cleared entry stays in the table until cleanCache polls it.
	 */
	public Bitmap checkHashMap(String netWorkPicUrl) {
		Bitmap bitmapImage = null;
		if (netWorkPicUrl != null && bitmapRefs.containsKey(netWorkPicUrl)) {
			BitmapRef ref = bitmapRefs.get(netWorkPicUrl);
			bitmapImage = ref == null ? null : ref.get();
		}
		return bitmapImage;
	}
	
	// 检查要下载的图片本地是否存在用户头像图片
	
	public Bitmap checkNativeUserHeadIcon(String netWorkPicUrl) {
		// Unlike checkNative, the argument is used as the file path itself rather than hashed, and
		// the decoded bitmap is cached under that same path.
		Bitmap bitmapImage = null;
		if (netWorkPicUrl != null && !netWorkPicUrl.equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			String picPath;
			// The file is read only when an SD card is reported, even though the path is given in
			// full.
			if (SDCard.SDCardExist()) {
				picPath = netWorkPicUrl;
				File picFile = new File(picPath);
				if (picFile.exists()) { //获取的是已经存在的用户头像路径
					bitmapImage = BitmapFactory.decodeFile(picPath, options);
					addCacheBitmap(bitmapImage, netWorkPicUrl);
					System.out.println("取得图片成功");
				}
			}
		}
		return bitmapImage;
	}

	// 检查要下载的图片本地是否存在
	public Bitmap checkNative(String netWorkPicUrl) {
		// Looks for a file named by the MD5 of the URL in the cache directory. On a hit, the
		// bitmap is also put in memory under the original URL, so a later checkHashMap with that
		// URL finds it.
		Bitmap bitmapImage = null;
		if (netWorkPicUrl != null && !netWorkPicUrl.equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			String picPath;
			String picFileName = Tools.MD5(netWorkPicUrl);
			if (SDCard.SDCardExist()) {
				picPath = SDCard.getSDCardPath() + "/WRADIO/cache_image/"
						+ picFileName;
				File picFile = new File(picPath);
				if (picFile.exists()) {
					// decodeFile can return null for an unreadable file; addCacheBitmap then
					// ignores it, and null is returned.
					bitmapImage = BitmapFactory.decodeFile(picPath, options);
					addCacheBitmap(bitmapImage, netWorkPicUrl);
				}
			}
		} 
		return bitmapImage;
	}
	/**
	 * Downloads and decodes on the calling thread, then stores the result both in memory and on
	 * the SD card; any exception, such as a malformed URL or an I/O error, gives null.
	 */
	public Bitmap checkNetWork(String netWorkPicUrl) {
		Bitmap bitmapImage = null;
		if (netWorkPicUrl != null && !netWorkPicUrl.equals("")) {
			try {
				URL url = new URL(netWorkPicUrl);
				URLConnection conn = NBSInstrumentation.openConnection(url.openConnection());
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// Decodes at full size with no options, so large images are not subsampled here.
				bitmapImage = BitmapFactory.decodeStream(bis, null, null);
				bis.close();
				is.close();
				// 把图片保存到sd卡和保存到Hsah map中

				if (bitmapImage != null) {
					addCacheBitmap(bitmapImage, netWorkPicUrl);
					cacheSdCardImage(bitmapImage, netWorkPicUrl);
				}
			} catch (Exception e) {
				return null;
			}
		}

		return bitmapImage;
	}

	/**
	 * Polls without blocking until the queue is empty, removing the key of each reference the
	 * collector has cleared.
	 */
	@SuppressWarnings("unchecked")
	private void cleanCache() {
		BitmapRef ref = null;
		while ((ref = (BitmapRef) q.poll()) != null) {
			bitmapRefs.remove(ref._key);
		}
	}

	/**
	 * 清除Cache内的全部内容
	 */
	public void clearCache() {
		// Drains the queue, then empties the table; the gc and finalization calls ask the runtime
		// to reclaim the dropped bitmaps.
		cleanCache();
		bitmapRefs.clear();
		System.gc();
		System.runFinalization();
	}

	// 把图片缓存到sd卡中
	private void cacheSdCardImage(Bitmap bitmapImage, String netWorkPicUrl) {
		if (netWorkPicUrl == null || netWorkPicUrl.equals("")) {
			return;
		}
		String stringMD5 = Tools.MD5(netWorkPicUrl);
		if (SDCard.SDCardExist()) {
			// Only a .png or .PNG suffix selects PNG; any other URL, including one with a query
			// string after .png, is written as JPEG.
			if (netWorkPicUrl.endsWith(".png") || netWorkPicUrl.endsWith(".PNG")) {
				format = Bitmap.CompressFormat.PNG;
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}
			// A failed write is swallowed, and the image then stays only in memory.
			try {
				FileOutputStream out = new FileOutputStream(SDCard.getSDCardPath()
						+ "/WRADIO/cache_image/" + stringMD5);
				// The quality of 60 applies to JPEG; PNG output is lossless and ignores it.
				bitmapImage.compress(
						format,
						60,
						out);
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Needs options already filled with outWidth and outHeight. It starts from the smaller of the
	 * rounded height and width ratios, then adds one until the decoded pixel count is at most
	 * twice the requested area. Example: a 4000x3000 source with a 400x300 request gives both
	 * ratios 10; 12,000,000/100 = 120,000, which is not above the 240,000 cap, so 10 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度  
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        if (height > reqHeight || width > reqWidth) {
        	//计算出压缩比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio; 
            
            float totalPixels = width * height;   

            /** 压缩后我们图片的最大的像素大小. */  
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;  
           
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {  
                inSampleSize++;  
            }    
        }
        return inSampleSize;
	}
	
	/**
	 * A soft reference that keeps its cache key, so the entry can be removed after the bitmap is
	 * cleared.
	 */
	public class BitmapRef extends SoftReference<Bitmap> {
		private String _key = "";

		public BitmapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}
	}
}
