/*
 * Draws 40 dots evenly spaced on a ring centred in the view. The ring works either as a progress
 * ring or as a loading indicator. Dot positions are computed once, relative to the origin, and
 * shifted by half the view size when drawn. setTimePercent switches to progress mode and lights
 * the dots up to a fraction. setLoading switches to loading mode and moves a single lit dot on by
 * one each call.
 */
package com.elritia.fm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elritia.fm.R;

/**
 * 圆环上的时间进度圆点
 * */
@SuppressLint("ViewConstructor")
public class TimeDotView extends View {
	private Paint mPaint = new Paint();
	private int mDegreeDelta;// 两个点之间的角度
	private Point[] points;// 点的数组
	private static final int PONIT_NUM = 40;// 点的数量
	private int mPointX = 0;// 点所在的圆的x坐标
	private int mPointY = 0;// 点所在的圆的y坐标
	private int smallCircleD = 0;// 圆点的直径
	private int dis = 0;// 点所在圆的半径

	static final String TAG = "TimeDotView";


	boolean isPlaying = false;
	int currentBirdFrameIndex = 0;

	/**
	 * 构造函数.
	 * */
	public TimeDotView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#f8d764"));
		smallCircleD = (int) context.getResources().getDimension(R.dimen.dimen_8);
		// Radius of the dots' centres, kept inside the dimen_190 diameter; e.g. 190 and 8 px give
		// 95 − 4 = 91 px.
		dis = ((int) context.getResources().getDimension(R.dimen.dimen_190))/2 - smallCircleD/2;
        initPoints();
        computeCoordinates();
	}

	/**
	 * 点的集合
	 * */
	private void initPoints() {
		points = new Point[PONIT_NUM];
		// Angles start at 270°, which puts the first dot at the top because canvas y points down.
		// Each step adds 360/40 = 9° clockwise, so angles run past 360, which cos and sin
		// tolerate.
		int baseAngle = 270;
		Point mPoint;
		mDegreeDelta = 360/PONIT_NUM;
		for (int i = 0; i < PONIT_NUM; i++) {
			mPoint = new Point();
			mPoint.angle = baseAngle;
			baseAngle += mDegreeDelta;
			mPoint.flag = i;
			points[i] = mPoint;
		}
	}

	/**
	 * 计算点的X轴和Y轴坐标以及点与圆心中点的X轴和Y轴坐标
	 * */
	private void computeCoordinates() {
		for (int j = 0; j < PONIT_NUM; j++) {
			Point operPoint = points[j];
			// mPointX and mPointY stay 0, so x and y are offsets from the centre; x_c and y_c are
			// the midpoint between the centre and the dot.
			operPoint.x = mPointX
					+ (float)(dis * Math.cos(operPoint.angle * Math.PI / 180));
			operPoint.y = mPointY
					+ (float)(dis * Math.sin(operPoint.angle * Math.PI / 180));
			operPoint.x_c = mPointX + (operPoint.x - mPointX) / 2;
			operPoint.y_c = mPointY + (operPoint.y - mPointY) / 2;
		}
	}
	 private int loadingIndex = 0;
	@Override
	public void onDraw(Canvas canvas) {
		// setColor resets alpha to opaque each iteration, so the 102 (40% of 255) dimming never
		// carries over to the next dot.
		for (int i = 0; i < PONIT_NUM; i++) {
			if(isPlaying){
				// Lights timeDotNum + 1 dots; e.g. percent 0.5 gives 20, lighting dots 0 to 20,
				// and percent 0 still lights dot 0.
				if(i<=timeDotNum){
					mPaint.setColor(Color.parseColor("#f8d764"));
				}else{
					mPaint.setColor(Color.parseColor("#f8d764"));
					mPaint.setAlpha(102);
				}
			}
			else{
				// While loading, only the dot at loadingIndex is opaque; the others are dimmed as
				// above.
				if(i == loadingIndex){
					mPaint.setColor(Color.parseColor("#f8d764"));
				}else{
					mPaint.setColor(Color.parseColor("#f8d764"));
					mPaint.setAlpha(102);
				}
			}

			// 圆点的半径
			int dotRadius = smallCircleD / 2;
			// 以视图中心为圆心绘制圆点
			 canvas.drawCircle(points[i].x + getWidth() / 2, points[i].y + getHeight() / 2,
					dotRadius, mPaint);
		}
	}
	int timeDotNum = 0;
	public void setTimePercent(float percent,boolean isPlaying){
		this.isPlaying = isPlaying;
		// The cast truncates, e.g. 0.37 × 40 = 14.8 → 14.
		timeDotNum = (int) (PONIT_NUM * percent);
    	invalidate();
	}
	public boolean isStartPlay(){
		return this.isPlaying;
	}
	/**
	 * Moves the lit loading dot back to the top.
	 */
	public void resetLoadingIndex(){
		loadingIndex = 0;
		invalidate();
	}
	/**
	 * Each call moves the lit dot one 9° step clockwise and wraps from 39 back to 0.
	 */
	public void setLoading(boolean isPlaying){
		this.isPlaying = isPlaying;
		invalidate();
		loadingIndex ++;
		if(loadingIndex >= PONIT_NUM){
			loadingIndex = 0;
		}
	}
}
