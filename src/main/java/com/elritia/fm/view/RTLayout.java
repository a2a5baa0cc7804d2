/*
 * A relative layout that watches drags across it and reports them to a listener while children
 * still get their events. A press records where it started; each move stops the circle and
 * forwards the event; a release updates the degree and restarts the circle. The gesture is
 * intercepted only when the release is at least 50 px from the press.
 */
package com.elritia.fm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RTLayout extends RelativeLayout {
   public interface UpdatePositionListener
    {
        public void update(MotionEvent event);
        
        public void updataDegree();
        
        public void startRunCircle();
        
        public void stopRunCircle();
    }

    public UpdatePositionListener updatePositionListener;

    public RTLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    boolean isInterrupt = false;
    
    @Override  
    public boolean dispatchTouchEvent(MotionEvent event)  {  
        boolean result;
        // Every action goes straight to the superclass dispatch.
        switch (event.getAction()) { 
        default:  
            result = super.dispatchTouchEvent(event);  
            break;
        }
        return result;  
    }
    
    
    float startX = 0, endX = 0, startY = 0, endY = 0;
    float sun = 0;
    float moveD = 0;
    
    
    
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event)  {  
        switch(event.getAction()){
         case MotionEvent.ACTION_DOWN:
             isInterrupt = false;
             startX = event.getX();
             startY = event.getY();
             break;
         case MotionEvent.ACTION_MOVE:
             // Moves are never intercepted, so children keep receiving them while the listener
             // sees them too.
             isInterrupt = false;
             if(updatePositionListener != null){
                 updatePositionListener.stopRunCircle();
                 updatePositionListener.update(event);
             }
             
             break;
         case MotionEvent.ACTION_UP:
             endX = event.getX();
             endY = event.getY();
             // Straight-line distance between press and release: dx 30 and dy 40 give 50, which is
             // intercepted.
             moveD = (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
             if(updatePositionListener != null){
                 updatePositionListener.updataDegree();
                 updatePositionListener.startRunCircle();
             }
             // 移动距离较大时拦截事件
             if(moveD < 50){
                 isInterrupt = false;
                 break;
             }
             isInterrupt = true;
             break;
         }
         // True only after a release that moved 50 px or more.
         return isInterrupt;
    }
    
    public void setUpdatePositionListener(UpdatePositionListener listener)
    {
        updatePositionListener = listener;
    }
}
