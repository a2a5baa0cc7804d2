/*
 * Drives three animations on the player screen. A bird plays its frame animation, rests on a still
 * image, then restarts after a random pause; the cd and dot views animate together; and a loading
 * animation shows and hides a view. The bird restart and the load start and stop all pass through
 * one Handler, bound to the thread that built this object, so they run there in call order.
 * setBird must come before cancelTime or any restart, since both use anim.
 */
package com.elritia.fm.anim;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.elritia.fm.R;

import java.util.Timer;
import java.util.TimerTask;

public class FmPlayerAnim implements Handler.Callback {
	 static final String TAG="FmPlayerAnim";
	 private ImageView acf_bird;
	 private AnimationDrawable birdDrawable;
	 private ValueAnimator anim;
	 Timer timer;
	 /**
	  * Pause before the next bird run; the end of each run replaces it with 2000 to 8000 ms in
	  * whole seconds.
	  */
	 int repeatTime=5000;
	 /**
	  * Read only when setBird builds the animator, so it fixes the length of every run.
	  */
	 int birdRepeatTime=2000;

	private Handler handler=new Handler(this);
	    public void setBird(Activity activity){
	    	acf_bird= (ImageView) activity.findViewById(R.id.acf_bird);
	    	acf_bird.setBackgroundResource(R.anim.defalt_bird);
	    	birdDrawable=(AnimationDrawable) acf_bird.getBackground();
	    	acf_bird.setBackgroundResource(R.anim.defalt_bird);
	    	birdDrawable=(AnimationDrawable) acf_bird.getBackground();
	    	// A bare 0-to-1 animator used as a timer: its start and end callbacks switch the bird
	    	// between frames and the still image.
	    	anim=ValueAnimator.ofFloat(0f, 1f);
	    	anim.setDuration(birdRepeatTime>0?birdRepeatTime:0);
	    	anim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					// The frames go back on the bird in place of the still frame of the wait.
					acf_bird.setBackgroundDrawable(birdDrawable);
					birdDrawable.start();
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					birdDrawable.stop();
					// E.g. Math.random() = 0.5 gives (int)5.5 = 5, so 5000 ms; birdRepeatTime
					// likewise lands on 3000 to 5000.
					repeatTime=(int)(Math.random()*7+2)*1000;
					birdRepeatTime=(int)(Math.random()*3+3)*1000;
					acf_bird.setBackgroundResource(R.drawable.xiaoniao1);
					// Cancelling first keeps at most one restart pending.
					if(timer!=null){
						timer.cancel();
					}
					timer=new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							 // The restart goes through the Handler because this runs on the
							 // Timer's own thread.
							 Message msg=new Message();
			    	  		 msg.what=1;
			    	  		 handler.sendMessage(msg);
						}
					}, repeatTime);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
	    	anim.start();
	    }
	    /**
	     * Stops the pending restart. A bird run already in progress still ends, but schedules no
	     * new timer.
	     */
	    public void cancelTime(){
	    	anim.removeAllListeners();
	    	if(timer!=null){
	    		timer.cancel();
	    	}
	    }
	AnimatorSet cdset,dotset,set;
	AnimatorSet loadSet;

	public void setRouteAnim(Context activity,View cdImageView,	View dotView){
		set=new AnimatorSet();
      cdset=(AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.cd_img_anim);
      cdset.setTarget(cdImageView);
      dotset=(AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.out_dot_anim);
      dotset.setTarget(dotView);
      set.play(cdset).with(dotset);
      set.start();
	}	
	public void setLoadAnim(Context activity,View view){
		// loadSet must exist before message 2 is handled, so it is inflated here, before posting.
		loadSet=(AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.loading_anim);
		Message msg=new Message();
		msg.what=2;
		msg.obj=view;
		handler.sendMessage(msg);
	}	
	public void stopLoadAnim(View view){
		Message msg=new Message();
		msg.what=3;
		msg.obj=view;
		handler.sendMessage(msg);

	}	

	@Override
	public boolean handleMessage(Message msg) {
		 if(msg.what==1){
			 anim.start();
		 }else if(msg.what==2){
			 View view=(View) msg.obj;
			 view.setVisibility(View.VISIBLE);
             loadSet.setTarget(view);
	      	 loadSet.start();
		 }else if(msg.what==3){
			 View view=(View) msg.obj;
			 view.setVisibility(View.GONE);
			 // loadSet is null if setLoadAnim never ran; end() jumps the set to its final values.
			 if(loadSet!=null&&loadSet.isRunning()){
				 loadSet.end();
			 }
		 }
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
}
