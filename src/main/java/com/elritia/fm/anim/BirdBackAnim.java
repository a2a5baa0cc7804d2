/*
 * Snaps a view to a given x and y position, animating both coordinates together over 50 ms from
 * wherever the view sits when called.
 */
package com.elritia.fm.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class BirdBackAnim{
	static final String TAG="BirdBackAnim";
	public void backAnim(View v,float x,float y){
		Animator xb=ObjectAnimator.ofFloat(v, "x",new float[]{ x }).setDuration(50); 
		Animator yb=ObjectAnimator.ofFloat(v, "y",new float[]{ y }).setDuration(50);
		AnimatorSet as=new AnimatorSet();
		as.play(xb).with(yb);
		as.start();
	}
}
