/*
 * Plays the launcher's intro chain and then opens the home screen. setLauncherAnim records view
 * positions from layout callbacks and starts the chain: a 1 s still bird, then idle bird frames
 * and a 3 s wait, then the music views bouncing while the big one slides left. Once the big view
 * crosses mid-screen, the hu view falls away and the bird flies out. When the hu fall ends, a
 * timer waits for FmApp.mediaPlayer and then starts HomeFragmentActivity. Shared fields carry
 * positions and animators between these callbacks, so each step relies on earlier ones having run.
 */
package com.elritia.fm.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elritia.fm.FMLauncherActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class LauncherAnim {
	static final String TAG = "LauncherAnim";
	private ImageView defaultBirdView, musicView,huView;
	private AnimationDrawable defaultBirdAnim,moveDrawable,outDrawable;
	private int huX,huY,birdX,birdY,birdW,musicW;
	private View bigMusicView;
	private Timer mediaClock;
	private boolean animComplete = false;
	boolean auto = false;
	/**
	 * Top margin of the big music view: half the screen height plus dimen_100.
	 */
	private int bigMusicViewOffsetY = 0;
	boolean birdStartFly=false;
	FMLauncherActivity activity;
	String id;
	private Resources re;

	public LauncherAnim(FMLauncherActivity activity, String id, boolean auto) {
		this.activity = activity;
		this.id = id;
		this.auto = auto;
		re=activity.getResources();
	}

	public boolean isAnimComplete() {
		return animComplete;
	}

	public void setAnimComplete(boolean animComplete) {
		this.animComplete = animComplete;
	}

	public void setLauncherAnim() {
		bigMusicView = activity.findViewById(R.id.music_view);
		 defaultBirdView = (ImageView) activity
				.findViewById(R.id.launcer_bird);
		 // Runs on every layout pass and is never removed, so birdX, birdY and birdW hold the
		 // bird's latest visible rect, which setOutBirdAnim later flies from.
		 defaultBirdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			 	private Rect rect = new Rect();
				@Override
				public void onGlobalLayout() {
					defaultBirdView.getGlobalVisibleRect(rect);
					birdX=rect.left;
					birdY=rect.top;
					birdW=rect.right-rect.left;					
				}
			});
		 
		musicView = (ImageView) activity
				.findViewById(R.id.launcer_music);
		// musicW sets how far off the right edge the big music view starts and where it stops past
		// the left.
		musicView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		 	private Rect rect = new Rect();
			@Override
			public void onGlobalLayout() {
				musicView.getGlobalVisibleRect(rect);
				musicW=rect.right-rect.left;					
			}
		});
		huView= (ImageView) activity
				.findViewById(R.id.launcher_hu);
		// huX and huY anchor where setCrownAnim moves the hu view.
		huView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		 	private Rect rect = new Rect();
			@Override
			public void onGlobalLayout() {
				huView.getGlobalVisibleRect(rect);
				huX=rect.left;
				huY=rect.top;
			}
		});
		// The chain starts at once; its first step only waits 1 s.
		setDefaultBirdAnim();
	}

	private void setMusicAnim() {
		// E.g. a 1920 px tall screen gives 960 plus dimen_100 in pixels.
		bigMusicViewOffsetY=(int) (Tools.getScreenInfo(activity).getHeight()/2+activity.getResources().getDimension(R.dimen.dimen_100));
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) bigMusicView.getLayoutParams();
		p.topMargin=bigMusicViewOffsetY;
		// Screen width plus musicW places the big view fully off the right side, so it starts
		// hidden.
		p.leftMargin=Tools.getScreenInfo(activity).getWidth()+musicW;
		bigMusicView.setLayoutParams(p);
		ValueAnimator animation = ValueAnimator.ofFloat(0f, 1f);
		animation.setDuration(3000);
		animation.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				musicView.setVisibility(View.VISIBLE);
				// set is assigned further down in this same call, long before this end callback
				// fires 3 s later.
				set.start();
				defaultBirdView.setBackgroundResource(R.anim.move_bird);
				setMoveBirdAnim();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animation.start();
		// The music view's y swings between 0 and dimen_7 every 200 ms, reversing forever until
		// set is cancelled.
		yBouncer = ObjectAnimator
				.ofFloat(musicView, "y",
						new float[] { 0,  1*re.getDimension(R.dimen.dimen_7)})
				.setDuration(200);
		yBouncer.setRepeatMode(ValueAnimator.REVERSE);
		yBouncer.setRepeatCount(ValueAnimator.INFINITE);
		
		// With one value, y runs from the current top to that top plus dimen_60 and back, every
		// 500 ms without end.
		yBouncer1 = ObjectAnimator
				.ofFloat(bigMusicView, "y",
						new float[] {bigMusicViewOffsetY+ re.getDimension(R.dimen.dimen_60)})
				.setDuration(500);
		yBouncer1.setRepeatMode(ValueAnimator.REVERSE);
		yBouncer1.setRepeatCount(ValueAnimator.INFINITE);
		
		// Slides the big view from its current x to -musicW over 2 s, ending just off the left
		// edge.
		xBouncer = ObjectAnimator.ofFloat(bigMusicView, "x", new float[]{-musicW}).setDuration(2000);
		xBouncer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// This fires once, on the first frame at or left of the middle of the screen.
				// birdStartFly stops later frames from restarting the crown and bird.
				if(bigMusicView.getX()<=Tools.getScreenInfo(activity).getWidth()/2&&!birdStartFly){
					birdStartFly=true;
					setCrownAnim();
					setOutBirdAnim();					
				}
			}
			
		});
		xBouncer.setInterpolator(new DecelerateInterpolator(0.3f));
		xBouncer.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Stops the two endless y bouncers once the slide is done; without this they would
				// keep running.
				set.cancel();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set = new AnimatorSet();
		set.play(yBouncer).with(yBouncer1).with(xBouncer);
	}

	ObjectAnimator xBouncer,yBouncer,yBouncer1;
	AnimatorSet set;

	
	/**
	 * Shows the still bird image for 1 s, then starts the default frame animation and hands on to
	 * setMusicAnim.
	 */
	private void setDefaultBirdAnim() {
		defaultBirdView.setBackgroundResource(R.drawable.xiaoniao1);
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
				defaultBirdView.setBackgroundResource(R.anim.defalt_bird);
				defaultBirdAnim = (AnimationDrawable) defaultBirdView.getBackground();
				defaultBirdAnim.start();
				setMusicAnim();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animation.start();

	}



public void setMoveBirdAnim(){
	defaultBirdView.setBackgroundResource(R.anim.move_bird);
	moveDrawable = (AnimationDrawable) defaultBirdView.getBackground();
	moveDrawable.start();
}

/**
 * Flies the bird from birdX to -birdW, ending just beyond the left edge, while dropping it to
 * dimen_35 below birdY; both legs accelerate over 1 s.
 */
public void setOutBirdAnim(){
	defaultBirdView.setBackgroundResource(R.anim.out_bird);
	outDrawable = (AnimationDrawable) defaultBirdView.getBackground();
	outDrawable.start();
	ObjectAnimator animator = ObjectAnimator
			.ofFloat(defaultBirdView, "x",
					new float[] { birdX,0-birdW });
    animator.setInterpolator(new AccelerateInterpolator());
    animator.setDuration(1000);
	ObjectAnimator animator1 = ObjectAnimator
			.ofFloat(defaultBirdView, "y",
					new float[] { birdY+re.getDimension(R.dimen.dimen_35)});
    
	animator1.setDuration(1000);
	animator1.setInterpolator(new AccelerateInterpolator());
	AnimatorSet as=new AnimatorSet();
	as.play(animator).with(animator1);
	as.start();
}

/**
 * Fades the hu view from 1 to 0, turns it 90 degrees and shifts it down by dimen_35 and right by
 * dimen_60 from its recorded position, all over 2 s. The end of the downward move starts setClock.
 */
private void setCrownAnim(){
	AnimatorSet set=new AnimatorSet();
    
	ObjectAnimator anim =ObjectAnimator.ofFloat(huView, "alpha", new float[]{1,0}).setDuration(2000);
	ObjectAnimator anim1 =ObjectAnimator.ofFloat(huView, "rotation", new float[]{0,90}).setDuration(2000);
    ObjectAnimator anim2 = ObjectAnimator
			.ofFloat(huView, "y",
					new float[] {huY+re.getDimension(R.dimen.dimen_35)});
    anim2.setInterpolator(new DecelerateInterpolator());
    // Capital "X" still reaches setX, since ObjectAnimator builds the setter name by capitalising
    // the property's first letter.
    ObjectAnimator anim3 =ObjectAnimator.ofFloat(huView, "X", new float[]{huX+re.getDimension(R.dimen.dimen_60)}).setDuration(2000);
    anim3.setDuration(2000);
    anim2.setDuration(2000);
    anim2.addListener(new Animator.AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			setClock();
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
		}
	});
    set.play(anim).with(anim1).with(anim2).with(anim3);
    set.start();
}



/**
 * Checks every 100 ms on a Timer thread until FmApp.mediaPlayer is non-null, then opens the home
 * screen with id, auto and the launcher's alarm flag. A second call cancels the earlier timer.
 */
private void setClock() {
	if (mediaClock != null) {
		mediaClock.cancel();
	}
	mediaClock = new Timer();
	mediaClock.schedule(new TimerTask() {

		@Override
		public void run() {
			if (FmApp.mediaPlayer != null) {
				// Cancelling first stops further 100 ms ticks from starting the home screen again.
				if (mediaClock != null) {
					mediaClock.cancel();
				}
				Intent i = new Intent();
				i.putExtra("id", id);
				i.putExtra("auto", auto);
				// The launcher's own alarm extra is forwarded, defaulting to false.
				i.putExtra("alarm", activity.getIntent().getBooleanExtra("alarm", false));
				i.setClass(activity, HomeFragmentActivity.class);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				activity.finish();
				activity.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		}
	}, 0, 100);
}
}
