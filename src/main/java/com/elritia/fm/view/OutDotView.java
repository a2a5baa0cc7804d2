/*
 * Draws a fixed ring of 60 small yellow dots around a given centre point. The constructor scales
 * the dot size and ring radius from a 720-pixel-wide reference to the real screen width, builds
 * the 60 points 6 degrees apart, and computes their coordinates once. `onDraw` only paints the
 * stored positions.
 */
package com.elritia.fm.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.elritia.fm.util.Tools;

/**
 * Has no XML attribute constructor, so the view is created in code only.
 */
@SuppressLint("ViewConstructor")
public class OutDotView extends View {

    static final String TAG = "OutDotView";

    /** 画笔，圆心x，圆心y **/
    private Paint mPaint = new Paint();
    private int mPointX = 0;
    private int mPointY = 0;
    private int smallCircleD = 0;
    private int dis = 0;

    
    private static final int PONIT_NUM =  60;					// 点的数量
    
    private Point[] points;										// 所有点的集合
    private int mDegreeDelta;									// 依次包围角度是多少

    public OutDotView(Context context, int pointX, int pointY) {
        super(context);

        // 初始化画笔
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#f8d764"));

        this.mPointX = pointX;
        this.mPointY = pointY;
        
        // The context must be an `Activity`. Dot diameter is 15 at a width of 720; on a 1080-wide
        // screen it is (int)(15 × 1.5) = 22.
        smallCircleD = (int) (15 *(Tools.getScreenInfo((Activity) context).getWidth()/720f));

        // Ring radius from the centre: on a 1080-wide screen it is (int)(193.3 × 1.5) = 289.
        dis = (int) (193.3f * (Tools.getScreenInfo((Activity) context).getWidth()/720f));
        
        initPoints();
        computeCoordinates();

    }

    // 初始化数据
    private void initPoints()
    { 
        // 初始化点的数据
        points = new Point[PONIT_NUM];

        // 60 points × 6 degrees covers the full 360.
        mDegreeDelta = 6;
        int startDegrees = 0;
        for (int i = 0; i < PONIT_NUM; i++)
        {
            Point point = new Point();
            point.angle = startDegrees;
            startDegrees += mDegreeDelta;
            point.flag = i;
            points[i] = point;

        }

    }
    
    //计算小圆坐标
    private void computeCoordinates() {

        for (int i = 0; i < PONIT_NUM; i++) {
            Point point = points[i];
            // Angle 0 lies to the right of the centre; because screen y grows downward, larger
            // angles move clockwise.
            point.x = (float)mPointX + (float) (dis * Math.cos(point.angle * Math.PI
                    / 180));
            point.y = (float)mPointY + (float) (dis * Math.sin(point.angle * Math.PI
                    / 180));

            // Midpoint between the centre and the dot.
            point.x_c = mPointX + (point.x - mPointX) / 2;
            point.y_c = mPointY + (point.y - mPointY) / 2;
        }

    }
    
    @Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < PONIT_NUM; i++) {
    	    // The radius is half the diameter using integer division, so a diameter of 22 gives
    	    // 11.
    	    canvas.drawCircle(points[i].x, points[i].y, smallCircleD/2, mPaint);
        }
        
    }
    
    int currentBirdFrameIndex = 0;

}
