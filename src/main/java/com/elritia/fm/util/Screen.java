/*
 * Holds the display density and pixel size in static fields and sizes views in proportion to the
 * screen width. getScreenSize must run from an Activity before the sizing methods, or they use the
 * defaults 160 dpi and 480×854. The sizing methods are instance methods, but all of them read the
 * same shared static fields.
 */
package com.elritia.fm.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Screen {

	final static String TAG ="Screen";

	public static int densityDp = 160;
	private static int width = 480;
	private static int height = 854;

	public static void getScreenSize(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		densityDp = dm.densityDpi;
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		// Also saves the measured size through Tools so it is kept beyond these static fields.
		Tools.saveScreenInfo(context, width, height);
	}

	/**
	 * 按照固定的比例设置imageview的宽高
	 * 
	 * @param type
	 *            设置组件的类型及：L R 表示布局组件的类型
	 * @param image
	 *            需要设置的组件
	 * @param imgW
	 *            设置尺寸图的宽
	 * @param imgH
	 *            设置尺寸图的高
	 * @param rate
	 *            设置图标的宽或高是device width的多少倍
	 */
	public void setViewSize(String type, View image, int imgW, int imgH, float rate) {
		if ("l".equalsIgnoreCase(type)) {
			// The cast requires the view's current params to be LinearLayout params, or it throws
			// ClassCastException. Types other than "l" or "r" change nothing.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
			// width*imgH/imgW is integer arithmetic before rate is applied. With width 720, image
			// 300×200 and rate 0.5, 720*200/300 = 480, giving height 240 and width 360. An imgW of
			// 0 throws ArithmeticException.
			lp.height = (int) (width * imgH / imgW * rate);
			lp.width = (int) (rate * width);
			image.setLayoutParams(lp);
		} else if ("r".equalsIgnoreCase(type)) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
			lp.height = (int) (width * imgH / imgW * rate);
			lp.width = (int) (rate * width);
			image.setLayoutParams(lp);
		}
	}

	/**
	 * 按照固定的比例设置imageview的宽高
	 * 
	 * @param type
	 *            设置组件的类型及：L R 表示布局组件的类型
	 * @param image
	 *            需要设置的组件
	 * @param imgW
	 *            设置尺寸图的宽
	 * @param imgH
	 *            设置尺寸图的高
	 */
	public void setFillWidthViewSize(String type, View image, int imgW, int imgH) {
		if ("l".equalsIgnoreCase(type)) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
			// Keeps the image aspect ratio at full screen width. For example, width 720 and a
			// 300×200 image give 720×480.
			lp.height = width * imgH / imgW;
			lp.width = width;
			image.setLayoutParams(lp);
		} else if ("r".equalsIgnoreCase(type)) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
			lp.height = width * imgH / imgW;
			lp.width = width;
			image.setLayoutParams(lp);
		}
	}

	/**
	 * 按照固定的比例设置水印图标的宽高
	 * 
	 * @param image
	 *            需要设置的组件
	 * @param bitmap
	 *            为设置好的图片
	 */
	public void setWaterImage(View image, Bitmap bitmap) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
		int bW = bitmap.getWidth();
		int bH = bitmap.getHeight();
		// This assigns the shared static height, so later reads of height see this value instead
		// of the display height.
		height = width * bH / 2 / bW;
		// Scales by width/480 on top of a half-height ratio. With width 720 and a 200×100 bitmap,
		// height = 180, which gives params of 1080 wide and 270 high.
		lp.height = (int) (height * width / 480.0F);
		lp.width = (int) (width * width / 480.0F);
		image.setLayoutParams(lp);
	}
}
