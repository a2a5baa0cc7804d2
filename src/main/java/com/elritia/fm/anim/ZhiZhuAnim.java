/*
 * After a 1 s wait on an empty 0-to-1 animator, moves a view's y to 0 over 3 s with a bounce on
 * arrival.
 */
package com.elritia.fm.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class ZhiZhuAnim {
	static final String TAG="ZhiZhuAnim";

	public void setZhiZhuAnim(final View zzImageView) {
		ValueAnimator animation = ValueAnimator.ofFloat(0f, 1f);
		animation.setDuration(1000);
		animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// With one value, the start is the view's y when this runs, after the wait, not
				// when setZhiZhuAnim was called.
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(zzImageView, "y",
						new float[] { 0 });
				anim2.setInterpolator(new BounceInterpolator());
				anim2.setDuration(3000);
				anim2.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animation.start();

	}

}
