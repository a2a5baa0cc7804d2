/*
 * Draws eight circles arranged around a central circle, turns them slowly on a background loop,
 * lets the user turn them by dragging, and reports taps. A loop submitted to FmApp.executorService
 * posts a message every 41 ms; the Handler callback turns each point by 0.2 degrees and redraws.
 * On a press, dispatchTouchEvent pauses that loop, and each move turns the points by the change in
 * finger angle. On release it restarts the loop and, for a short tap, calls the listener for the
 * hit point or the centre. computeCoordinates must follow every angle change so that onDraw sees
 * matching positions.
 */
package com.elritia.fm.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.util.Tools;

import java.util.List;

/**
 * 圆形布局类
 */
@SuppressLint("ViewConstructor")
public class CircleView extends View implements View.OnTouchListener,Runnable,Handler.Callback {
    private Paint mPaint = new Paint();
    private Paint paintCircle = new Paint();
    /**
     * Fixes the layout at eight points: the item list is used only when it has exactly this size,
     * and the points are 360/8 = 45 degrees apart.
     */
    private static final int PONIT_NUM = 8;         
    /**
     * Centre of the layout in view coordinates; all angles and distances are measured from it.
     */
    private int mPointX = 0;                            
    private int mPointY = 0;                            
    /**
     * Finger angle at the previous move, from -180 to 180 degrees; 0 means there was no previous
     * move.
     */
    private float tempDegree = 0;               
    private int mDegreeDelta;                      
    private Point[] points;                        
    /**
     * Diameters of the centre circle and of each outer circle; half of each is the hit radius for
     * taps.
     */
    private int bigCircleD = 0;                      
    private int smallCircleD = 0;                      
    private int dis = 0;
    private float smallTextSize=18;
    private float bigTextSize=20;
    private int subY;
    private int subX;
    private List<IndexData> list=null;
    private Bitmap[] birds = new Bitmap[3];
    private Bitmap[] icons = new Bitmap[PONIT_NUM];
    private int[] birdRes = {R.drawable.xiaoniao1,R.drawable.xiaoniao2,R.drawable.xiaoniao3};
    /**
     * Keeps the loop in run() going; clearing it ends that loop after its current sleep.
     */
    public boolean startRun=false;
    private Handler handler;
    Thread thread;
    private float startX=0;
    private float startY=0;
    private float endX=0;
    private float endY=0;
    private float moveD=0;
    
    int currentBirdFrameIndex=0;
    Paint paint=new Paint();
    int tickCount=0;
    private Bitmap favBitmap;
    private Paint chPaint=new Paint();
    float text_width;
    Paint paintTV;
    
    public interface  OnTurnplateListener{
    	public void onCenterTouch();
    	public void onPointTouch(Point p);
    	}
    
    private OnTurnplateListener onTurnplateListener;
    
    public void setOnTurnplateListener(OnTurnplateListener onTurnplateListener){
    	this.onTurnplateListener=onTurnplateListener;
    }
    
    /**
     * The context is cast to Activity to read the screen width, and sizes are scaled from a
     * 720-pixel design. On a 1080-pixel screen the centre diameter is 375, each outer diameter
     * 255, and the point distance 348, which replaces the dis argument. Names are measured and
     * icons decoded only for a list of exactly eight items, and the item name widths are set in
     * place.
     */
    public CircleView(Context context,int x,int y, int dis,List<IndexData> list){
        super(context);
        paint=new Paint();
        paint.setAntiAlias(true);
        // The Handler binds to the looper of the thread building the view, so handleMessage runs
        // there while run() loops elsewhere.
        handler=new Handler(this);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        paintCircle.setAntiAlias(true);
        
        paintTV=new Paint();
        paintTV.setAntiAlias(true);
        
        paintTV.setColor(Color.BLACK);
        smallTextSize=context.getResources().getDimension(R.dimen.text_size_16);
        
        if(list!=null && list.size()==PONIT_NUM){
        	this.list=list;
        	for(int i=0;i<this.list.size();i++){
        		list.get(i).setNameWidth(getCharactersTotalLength(list.get(i).getName(),smallTextSize));
        		icons[i]=BitmapFactory.decodeResource(context.getResources(),list.get(i).getRes());
        	}
        }
        favBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.m_ico_aixin_01);
        bigTextSize=context.getResources().getDimension(R.dimen.text_size_20);
        paintTV.setTextSize(smallTextSize);
        paintTV.setColor(Color.parseColor("#a6a6a6"));
        paintCircle.setColor(Color.WHITE);
        mPointX = x;
        mPointY = y;
        bigCircleD=(int) (250*(Tools.getScreenInfo((Activity) context).getWidth()/720f));
        smallCircleD=(int) (170*(Tools.getScreenInfo((Activity) context).getWidth()/720f));
        this.dis =(int) (232*(Tools.getScreenInfo((Activity) context).getWidth()/720f));
        // points must exist before startRun, since each tick of the loop turns them.
        loadBird();
        initPoints();
        computeCoordinates();
        startRun();
    }
    
    /**
     * Replaces the sixth and eighth items and remeasures their names so labels stay centred; this
     * needs the eight-item list. No redraw is requested here; the next tick shows the change.
     */
    public void updateListData(IndexData six,IndexData eight){
    	list.set(5,six);
    	list.get(5).setNameWidth(getCharactersTotalLength(list.get(5).getName(),smallTextSize));
    	list.set(7,eight);
    	list.get(7).setNameWidth(getCharactersTotalLength(list.get(7).getName(),smallTextSize));
    }
    
    private void loadBird(){
    	Resources r=this.getResources();
    	for(int i=0;i<birds.length;i++){
    		birds[i]=BitmapFactory.decodeResource(r,birdRes[i]);
    	}
    }
    
    /**
     * The flag check keeps a second loop from being submitted while one is running.
     */
    public void startRun(){
    	if(!startRun){
    		startRun = true;
    		FmApp.executorService.submit(this);
    	}
    }
    
    public void stopRun(){
       startRun=false;
    }

    /**
     * Sets the angles to 0, 45, ..., 315; flag keeps each point's list index while its angle
     * changes.
     */
    private void initPoints() {
        points = new Point[PONIT_NUM];
        int degree = 0;
        mDegreeDelta = 360 / PONIT_NUM;
        for (int i = 0; i < PONIT_NUM; i++) {
            Point p = new Point();
            p.angle = degree;
            degree += mDegreeDelta;
            p.flag=i;
            points[i] = p; 
        } 
    }

    /**
     * Crossing the left side, the finger angle jumps, e.g. from 179 to -179, a delta of -358. A
     * point at 100 becomes -258, and adding 360 gives 102, the same as a 2-degree turn.
     */
    private void resetPointAngle(float x, float y) {
        float angle = computeMigrationAngle(x, y);
        for (int i = 0; i < PONIT_NUM; i++) {
            points[i].angle += angle;
            if (points[i].angle > 360) {
                points[i].angle -= 360;
            } else if (points[i].angle < 0) {
                points[i].angle += 360;
            }
        }
    }
    
    /**
     * Uses the same wrap as resetPointAngle; a single correction suffices while the step stays
     * within ±360.
     */
    private void autoAngle(float angle){
    	for (int i = 0; i < PONIT_NUM; i++) {
            points[i].angle += angle;
            if (points[i].angle > 360) {
                points[i].angle -= 360;
            } else if (points[i].angle < 0) {
                points[i].angle += 360;
            }
        }
    }

    /**
     * Angle 0 lies right of the centre, and because screen y grows downward, larger angles turn
     * clockwise: at 90 degrees a point sits dis pixels below the centre. x_c and y_c hold the
     * midpoint between the centre and the point.
     */
    private void computeCoordinates() {
        for (int i = 0; i < PONIT_NUM; i++) {
            Point point = points[i];
            point.x = mPointX + (float) (dis*(Math.cos(point.angle * Math.PI / 180)));
            point.y = mPointY + (float) ((dis)*(Math.sin(point.angle * Math.PI / 180)));
            point.x_c = mPointX + (point.x - mPointX) / 2;
            point.y_c = mPointY + (point.y - mPointY) / 2;
        }
    }

    private float computeMigrationAngle(float x, float y) {
        float delta = 0;
        float b = (float) Math.sqrt((x - mPointX) * (x - mPointX) + (y - mPointY) * (y - mPointY));
        // The centre itself has no angle: a move onto it turns nothing.
        if (b == 0) {
            return 0;
        }
        // acos yields 0 to 180; negating it above the centre covers the full circle as -180 to
        // 180.
        float degree = (float) (Math.acos((x - mPointX) / b) * 180 / Math.PI);
        if (y < mPointY) {
            degree = -degree;
        }
        // A previous angle of exactly 0 counts as none, so no delta is returned.
        if (tempDegree != 0) {
            delta = degree - tempDegree;
        }
        tempDegree = degree;
        return delta;
    }

    /**
     * Marks the first point whose circle contains (x, y) and stops there; points before it are
     * cleared, and points after it keep their earlier marks.
     */
    private void computeCurrentDistance(float x, float y) {
        for (Point point : points) {
            float len = (float) Math.sqrt((x - point.x) * (x - point.x) + (y - point.y) * (y - point.y));;
            if (len < smallCircleD/2) {
                point.isCheck = true;
                break;
            } 
            point.isCheck = false;
        }
    }
    
    /**
     * Calls onPointTouch for the first marked point, then onCenterTouch if the tap is inside the
     * centre circle. Both cannot fire for one tap: an outer circle starts 232-85 = 147 design
     * pixels out, beyond the 125-pixel centre radius.
     */
    private void switchScreen(MotionEvent event) {
        //切换路线 
        for (Point point : points){
            if (point.isCheck) {
                if(onTurnplateListener!=null){
                	onTurnplateListener.onPointTouch(point);
                	 break;
                }
            }
        }
        subX=(int) (event.getX()-mPointX);
		subY=(int) (event.getY()-mPointY);
		float temp=0;
        // All four branches give the same distance, since squaring removes the sign.
        if(subX>=0&&subY>=0)
		{
			//第一象限右下的点			
			temp = (float) Math.sqrt((event.getX()-mPointX)*(event.getX()-mPointX)+(event.getY()-mPointY)*(event.getY()-mPointY));
		}
		else if(subX>=0 && subY<0)
		{
			//第二象限右上的点
			temp = (float) Math.sqrt((event.getX()-mPointX)*(event.getX()-mPointX)+(mPointY-event.getY())*(mPointY-event.getY()));
		}
		else if(subX<0 && subY>=0)
		{
			//第三象限左下的点
			temp = (float) Math.sqrt((event.getX()-mPointX)*(event.getX()-mPointX)+(event.getY()-mPointY)*(event.getY()-mPointY));
		}
		else if(subX<0 && subY<0)
		{
			//第四象限左上的点
			temp = (float) Math.sqrt((mPointX-event.getX())*(mPointX-event.getX())+(mPointY-event.getY())*(mPointY-event.getY()));
		}
		//点中心
        if(temp<bigCircleD/2){
        	if(onTurnplateListener!=null){
        		onTurnplateListener.onCenterTouch();
        	}
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Returns true for every action, so this view consumes whole gestures itself and onTouch plays
     * no part.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {     
        case MotionEvent.ACTION_DOWN:
        	startX=event.getX();
        	startY=event.getY();
        	stopRun();
        	break;
        case MotionEvent.ACTION_MOVE:
            resetPointAngle(event.getX(), event.getY());
            computeCoordinates(); 
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        	endX=event.getX();
        	endY=event.getY();
        	startRun();
        	// A release within 50 pixels of the press counts as a tap; longer moves only rotate
        	// the points.
        	moveD=(float) Math.sqrt((endX-startX)*(endX-startX)+(endY-startY)*(endY-startY));
            // Runs on every release, whether a drag or a tap.
            computeCurrentDistance(event.getX(), event.getY()); 
            // The reset makes the next drag start with a zero delta instead of jumping from the
            // old finger angle.
            tempDegree = 0;
            if(moveD<50){
            	switchScreen(event);
            }
            invalidate();
            break;
        default:
        	break;
        }
        return true;
    }

    @SuppressLint("DrawAllocation") @Override
    public void onDraw(Canvas canvas){
        canvas.drawPoint(mPointX, mPointY, mPaint); 
        paint.setColor(Color.parseColor("#f8d764"));
        canvas.drawCircle(mPointX, mPointY, bigCircleD/2, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(bigTextSize);
        canvas.drawBitmap(favBitmap, mPointX-favBitmap.getWidth()/2f, mPointY-favBitmap.getHeight()/2f-(bigTextSize/2f), paint);
        paint.setColor(Color.parseColor("#f47d67"));
        canvas.drawText(getContext().getResources().getString(R.string.collect), mPointX-getCharactersTotalLength(getContext().getResources().getString(R.string.collect),bigTextSize)/2f, mPointY+favBitmap.getHeight()-bigTextSize/2f, paint);
        mPaint.setColor(Color.parseColor("#dbf3f2"));
        for (int i = 0; i < PONIT_NUM; i++) {
            canvas.drawPoint(points[i].x, points[i].y, mPaint);
            canvas.drawCircle(points[i].x, points[i].y, smallCircleD/2, mPaint);
		    // Without a list, there are no icons, and labels are empty with width 0.
            if(list!=null){
                canvas.drawBitmap(icons[i],points[i].x-(icons[i].getWidth()/2f), points[i].y-(icons[i].getHeight()/2f)-(smallTextSize/2f), paint);
            }
		    drawInCenter(canvas,points[i].x,points[i].y,points[i].flag,list!=null?list.get(i).getName():"",list!=null?list.get(i).getNameWidth():0,list!=null?icons[i].getHeight():0);
        }
    }
    
    void drawInCenter(Canvas canvas,float x,float y, int flag,String text,float tWidth,float bmpHeight){
    	canvas.drawText(text, x-(tWidth/2f), y+bmpHeight-(smallTextSize/2f),paintTV);
    }
    
    /**
     * Measures the name at the given size with a shared Paint and stores the width in text_width;
     * null or empty names measure 0.
     */
    float getCharactersTotalLength(String name,float txtSize) {
			if (name != null && !"".equals(name)) {
				chPaint.setTextSize(txtSize);
				text_width = chPaint.measureText(name); 
				return text_width;
			} else {
				return 0;
			}
	}

	@Override
	public void run() {
		if(startRun){
		while(startRun){
			try {
				Thread.sleep(41);
				tickCount++;
			    handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Log.e("MyTurnplateView",e.toString());
			}
		}
		}else{
			thread=null;
		}
	}

	@Override
	public boolean handleMessage(Message arg0) {
		autoAngle(0.2f);
        computeCoordinates();
		invalidate();
		return false;
	}
}
