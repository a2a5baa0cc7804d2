/*
 * Runs the task on the view's next animation frame through View.postOnAnimation, which needs API
 * 16.
 */
package com.elritia.fm.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)  
public class SDK16 {  
	
	public static void postOnAnimation(View view,Runnable run){
		view.postOnAnimation(run);
	}
}
