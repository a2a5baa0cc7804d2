/*
 * Slides a view's x to -(width + 10) over 100 ms with strong deceleration, so a view that wide
 * ends fully off the left edge.
 */
package com.elritia.fm.anim;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class BirdMoveOutAnim {
	static final String TAG="BirdMoveOutAnim";
	 public void	birdOut(View birdView,int width){
	    	ObjectAnimator moveOut=ObjectAnimator.ofFloat(	birdView, "x",new float[] {-(width+10)});
	    	moveOut.setInterpolator(new DecelerateInterpolator(2.5f));
	    	moveOut.setDuration(100);
	    	moveOut.start();
	 }
}
