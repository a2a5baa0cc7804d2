/*
 * Moves a view along a cubic Bezier curve from a start point to the right screen edge at height
 * middleH over 1.5 s, then has the hosting HomeFragmentActivity push a list screen. The
 * constructor builds the animator once. setData picks which list by the item's type, and startAnim
 * sets the isCenter flag, which wins over the data when the flight ends. The activity passed in
 * must be a HomeFragmentActivity, since the end listener casts it.
 */
package com.elritia.fm.anim;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.View;

import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.util.Tools;

public class BirdFlyAnim {
	static final String TAG="BirdFlyAnim";
private ValueAnimator valueAnimator;
/**
 * Y of the second control point; the end point gets the same height, so the curve finishes level
 * with it.
 */
private int offY;
private IndexData data;
private Activity activity;
private boolean isCenter=false;
public BirdFlyAnim(final Activity activity,final View bird,int startX,int startY,int middleH){
	this.offY=middleH;
	this.activity=activity;
    //动画
	valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(), new PointF(startX, startY),new PointF(Tools.getScreenInfo(activity).getWidth(), middleH)); 
	valueAnimator.setDuration(1500); 
	// Each frame writes the evaluated point straight into the view's x and y, so the view tracks
	// the curve.
	valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
	    @Override
	    public void onAnimationUpdate(ValueAnimator animation) { 

	            PointF pointF = (PointF) animation.getAnimatedValue(); 
	            bird.setX(pointF.x); 
	            bird.setY(pointF.y); 
	    } 
	    }); 
	        valueAnimator.addListener(new Animator.AnimatorListener() {

	            @Override
	            public void onAnimationStart(Animator animation) {
	            }

	            @Override
	            public void onAnimationRepeat(Animator animation) {
	            }

	            @Override
	            public void onAnimationEnd(Animator animation) {
	            	// With isCenter set, the fav list is pushed and data is ignored.
	            	if(isCenter){
	            		((HomeFragmentActivity) activity).addFavListFragmentToStack();
	            		return;
	            	}
	            	// No data means nothing is pushed; only types "1" and "2" push a screen, and
	            	// any other type does nothing.
	            	if(data!=null){
		            	String type=data.getType();
		            	if(type.equals("1")){ //标签列表
		            		((HomeFragmentActivity) activity).addTagListFragmentToStack(data);
		            	}else if(type.equals("2")){ //普通列表
		            		((HomeFragmentActivity) activity).addNormalListFragmentToStack(data.getName(),data.getId());
		            	}
	            	}
	            }

	            @Override
	            public void onAnimationCancel(Animator animation) {
	            }
	        });
	        valueAnimator.setTarget(bird); 
}
public IndexData getData() {
	return data;
}

public void setData(IndexData data) {
	this.data = data;
}

public void startAnim(boolean isCenter){
	this.isCenter=isCenter;
	valueAnimator.start();
}
    /**
     * The control points are the top-right corner (screen width W, 0) and (0, offY). At t = 0.5
     * the weights are 0.125, 0.375, 0.375 and 0.125, so x = 0.125·startX + 0.375·W + 0 + 0.125·W =
     * 0.125·startX + 0.5·W.
     */
    class BezierEvaluator implements TypeEvaluator<PointF> { 

        @Override
        public PointF evaluate(float fraction, PointF startValue, 
            PointF endValue) { 
            final float t = fraction; 
            float oneMinusT = 1.0f - t; 
            PointF point = new PointF(); 

            PointF pointF1 = new PointF(); 
            pointF1.set(Tools.getScreenInfo(activity).getWidth(), 0); 

            PointF pointF2 = new PointF(); 
            pointF2.set(0, offY); 

            PointF point0 = startValue; 

            PointF point3 = endValue; 

            point.x = oneMinusT * oneMinusT * oneMinusT * (point0.x) + 3 * oneMinusT * oneMinusT * t 
                    * (pointF1.x) + 3 * oneMinusT * t * t * (pointF2.x) + t * t * t * (point3.x); 

            point.y = oneMinusT * oneMinusT * oneMinusT * (point0.y) + 3 * oneMinusT * oneMinusT * t 
                    * (pointF1.y) + 3 * oneMinusT * t * t * (pointF2.y) + t * t * t * (point3.y); 

            return point; 
        } 
    } 
}
