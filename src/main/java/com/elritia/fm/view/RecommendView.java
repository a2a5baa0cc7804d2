/*
 * Draws a rotating dial: a large yellow circle at the given center with seven pale circles on a
 * ring around it, each labelled with a wrapped name from the IndexData list in matching order.
 * Every angle change, from a drag in dispatchTouchEvent or from the loop started by startRun,
 * updates each point's angle in degrees and then runs computeCoordinates before invalidate, so
 * onDraw only reads stored positions. A release that moved under 50 pixels counts as a tap,
 * reported to the OnTurnplateListener as a touch on a small circle or on the center. The context
 * must be an Activity, since the constructor and the loop cast it.
 */
package com.elritia.fm.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.entity.TextData;
import com.elritia.fm.util.TextUtil;
import com.elritia.fm.util.Tools;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DrawAllocation", "ViewConstructor" })
public class RecommendView extends View implements View.OnTouchListener,Runnable {
	static final String TAG="RecommendView";
	// Seven entries, indexed like list; each holds its angle in degrees, its computed center, a
	// midpoint and the isCheck hit flag.
	private Point[] points;
	private static final int PONIT_NUM=7;
	private Paint mPaint=new Paint();
	private Paint paintCircle=new Paint();
	private int mPointX=0;
	private int mPointY=0;
	private float tempDegree=0;
	private int bigCircleD=0;
	private int smallCircleD=0;
	private int dis=0;
	private float smallTextSize=12;
	private int subX;
	private int subY;
	// Polled by run: clearing it ends the loop after the current sleep, and startRun() submits a
	// loop only while it is false.
	public boolean startRun=false;
	private float startX=0;
	private float startY=0;
	private float endX=0;
	private float endY=0;
	// Straight-line distance between the down and up positions, used to tell a tap from a drag.
	private float moveD=0;
	int currentBirdFrameIndex=0;
	int frameCount=0;
	private OnTurnplateListener onTurnplateListener;
	Paint paintTV;
	List<TextData> list = new ArrayList<TextData>();
	private TextData data;
	private TextUtil textUtil;
	private int mDegreeDelta;

	public void setOnTurnplateListener(OnTurnplateListener onTurnplateListener) {
		this.onTurnplateListener = onTurnplateListener;
	}

	public RecommendView(Context context,int pointX,int pointY,int ct,List<IndexData> datas) {
		super(context);

		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);

		paintCircle.setAntiAlias(true);
		
		paintTV = new Paint();
		paintTV.setAntiAlias(true);
		paintTV.setColor(Color.BLACK);
		smallTextSize=context.getResources().getDimension(R.dimen.text_size_12);
		paintTV.setTextSize(smallTextSize);
		
		paintCircle.setColor(Color.WHITE);

		mPointX=pointX;
		mPointY=pointY;
		
		// Sizes are given for a 720-pixel-wide screen and scaled by width: at 1080 pixels,
		// bigCircleD is 375, smallCircleD 279 and dis 348.
		bigCircleD=(int) (250*(Tools.getScreenInfo((Activity) context).getWidth()/720f));
		smallCircleD=(int) (186*(Tools.getScreenInfo((Activity) context).getWidth()/720f));	
		dis = (int) (232*(Tools.getScreenInfo((Activity) context).getWidth()/720f));
		
		// A null datas list leaves the labels empty, so the circles are drawn with no text.
		if(datas!=null){
			// Entry i labels circle i in drawText, so names past the seventh are never drawn and a
			// shorter list leaves the remaining circles blank.
			for(int i=0;i<datas.size();i++){
				data = new TextData();
				textUtil = new TextUtil(smallTextSize, smallCircleD);
				data.setText(datas.get(i).getName());
				data.setLine(textUtil.textLine(datas.get(i).getName()));
				data.setLineStr(textUtil.getLineStr());
				list.add(data);
			}
		}

		// initPoints must run first, as computeCoordinates reads each point's angle.
		initPoints();
		computeCoordinates();
	}
	public void startRun(){
		if(!startRun){
			FmApp.executorService.submit(this);
			startRun=true;
		}
	}
	public void stopRun(){
		startRun=false;
	}
	
	private void initPoints() {
		points = new Point[PONIT_NUM];
		int degree = 0;
		// Seven steps of 51 degrees place the points at 0, 51, ..., 306, leaving a 54-degree gap
		// between the last and the first.
		mDegreeDelta=51;
		for (int i = 0; i < PONIT_NUM; i++) {
			Point point=new Point();
			point.angle=degree;
			degree+=mDegreeDelta;	
			point.flag=i;
			points[i] = point;
		}
	}
	
	private void resetPointAngle(float x,float y){
		float degree=computeMigrationAngle(x,y);
		for (int i = 0; i < PONIT_NUM; i++) {	
			points[i].angle=points[i].angle+degree;
			// One add or subtract of 360 brings the angle back into range as long as the step is
			// under a full turn; exactly 360 is kept as is.
			if(points[i].angle>360){
				points[i].angle=points[i].angle-360;
			}else if(points[i].angle<0){
				points[i].angle=points[i].angle+360;
			}
		}
	}
	// Same wrap as resetPointAngle, with the fixed step from the animation loop instead of a touch
	// delta.
	private void autoAngle(float degree){
		for (int i = 0; i < PONIT_NUM; i++) {	
			points[i].angle=points[i].angle+degree;
			if(points[i].angle>360){
				points[i].angle=points[i].angle-360;
			}else if(points[i].angle<0){
				points[i].angle=points[i].angle+360;
			}
		}
	}
	
	private void computeCoordinates() {
		for (int i = 0; i < PONIT_NUM; i++) {
			Point point = points[i];
			// Screen y grows downward, so a rising angle moves a point clockwise; an angle of 90
			// puts it dis pixels straight below the center.
			point.x = (float)mPointX + (float)(dis * Math.cos(point.angle * Math.PI / 180));
			point.y =  (float)mPointY + (float)(dis * Math.sin(point.angle * Math.PI / 180));
			point.x_c= (float)(mPointX+(point.x-mPointX)/2);
			point.y_c=(float)(mPointY+(point.y-mPointY)/2);
			points[i] = point;
		}
	
	}
	// acos gives 0..180, and the result is negated above the center to cover -180..180. A
	// tempDegree of 0 means there is no previous sample, so the first move of a drag returns 0.
	// ACTION_UP resets it. The center itself has no angle: a move onto it returns 0.
	private float computeMigrationAngle(float x,float y){
		float degree=0;
		float currentD=(float) Math.sqrt((x-mPointX)*(x-mPointX)+(y-mPointY)*(y-mPointY));
		if(currentD==0)return 0;
		// Example: a touch 100 pixels straight above the center gives acos(0) = 90, negated to
		// -90; a next sample 100 pixels to the right gives 0, a delta of +90. A sample landing at
		// exactly 0 degrees is stored as 0, so the next one counts as a first sample.
		degree=(float) (Math.acos((x-mPointX)/currentD)*180/Math.PI);
		if(y<mPointY)degree=-degree;
		float migationAngle=0;
		if(tempDegree!=0){
			migationAngle=degree-tempDegree;
		}
		tempDegree=degree;
		return migationAngle;
	}
	private void computeCurrentDistance(float x,float y){
		// Points are tested in order and the loop stops at the first circle containing (x, y);
		// earlier points are cleared, later ones keep their last isCheck value.
		for (Point point : points) {
			float pd=(float) Math.sqrt((x-point.x)*(x-point.x)+(y-point.y)*(y-point.y));
			if(pd<smallCircleD/2){
				point.isCheck=true;
				break;
			}else{
				point.isCheck=false;
			}
		}
	}
	
	
	private void switchScreen(MotionEvent event) {
		// Only the first checked point is reported.
		for (final Point point : points) {
			if(point.isCheck){
				if(onTurnplateListener!=null){
					onTurnplateListener.onPointTouch(point,(int) event.getRawX(), (int) event.getRawY());	
				}
				break;
			}
		}
		
		float dis = 0;
		float x = event.getX();
		float y = event.getY();
		subX = (int)(event.getX() - mPointX);
		subY = (int)(event.getY() - mPointY);

		// Every branch squares both offsets, so the sign is lost and each yields the same
		// straight-line distance from the center.
		if (subX >= 0 && subY >= 0) { // 第四象限

			x = (event.getX() -mPointX) * (event.getX() - mPointX);
			y = (event.getY() - mPointY) * (event.getY() - mPointY);
			dis = (float) Math.sqrt(x + y);

		} else if (subX >= 0 && subY < 0) {
			x = (event.getX() - mPointX) * (event.getX() - mPointX);
			y = (mPointY - event.getY()) * (mPointY - event.getY());
			dis = (float) Math.sqrt(x + y);

		} else if (subX < 0 && subY >= 0) {
			x = (event.getX() - mPointX) * (event.getX() - mPointX);
			y = (event.getY() - mPointY) * (event.getY() - mPointY);
			dis = (float) Math.sqrt(x + y);
		} else if (subX < 0 && subY < 0) {
			x = (mPointX - event.getX()) * (mPointX - event.getX());
			y = (mPointY - event.getY()) * (mPointY - event.getY());
			dis = (float) Math.sqrt(x + y);
		}

		// At the 720-pixel sizes the nearest edge of a small circle is 232 - 93 = 139 pixels out,
		// beyond the big radius of 125, so one tap triggers at most one of the two callbacks.
		if ((int) dis < bigCircleD / 2) {
			if(onTurnplateListener!=null){
				onTurnplateListener.onCenterTouch();
			}
		} 
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Since super is not called, onTouchEvent and any touch listener never see these events;
		// returning true keeps the whole gesture coming here.
		int action=ev.getAction();	
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startX=ev.getX();
			startY=ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move rotates by the angle swept since the last sample, then refreshes positions
			// before the redraw.
			resetPointAngle(ev.getX(), ev.getY());
			computeCoordinates();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			endX=ev.getX();
			endY=ev.getY();
			moveD=(float) Math.sqrt((endX-startX)*(endX-startX)+(endY-startY)*(endY-startY));	
			computeCurrentDistance(ev.getX(), ev.getY());
			// Cleared so the next drag starts with no previous sample rather than a jump from this
			// one's last angle.
			tempDegree=0;

			if(moveD<50){
				switchScreen(ev);
			}
			invalidate();
			break;

		default:
			break;
		}	
			
		return true;
	}
	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawPoint(mPointX, mPointY, mPaint);

	
		// A new Paint is built on every frame for the big circle.
		Paint p =new Paint();
		p.setColor(Color.parseColor("#fdd059"));
		p.setAntiAlias(true);
		canvas.drawCircle(mPointX, mPointY, bigCircleD/2, p);
		p.setColor(Color.BLACK);

		for (int i = 0; i < PONIT_NUM; i++) {

			mPaint.setColor(Color.RED);

			drawInCenter(canvas,points[i].x,points[i].y,points[i].flag,i);
		}

	}

	void drawInCenter(Canvas canvas, float x, float y, int flag, int pointIndex) {
		
		mPaint.setColor(Color.parseColor("#dbf3f2"));
		canvas.drawCircle(x, y, smallCircleD/2, mPaint);
		drawText(canvas, x, y, paintTV,pointIndex);
	}

	@Override
	public void run() {
		// Each pass sleeps 41 ms, about 24 ticks a second, and posts a 0.2-degree step to the UI
		// thread, where touches also change the points; a full turn takes about 74 seconds.
		while(startRun){	
			try {	
				Thread.sleep(41);
				frameCount++;			
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						autoAngle(0.2f);
						computeCoordinates();
						invalidate();
					}
				});
			} catch (InterruptedException e) {
				Log.e("MyTurnplateView", e.toString());
			}

		}
	}
	
	// raw_x and raw_y come from getRawX and getRawY, so they are screen coordinates, not view
	// coordinates.
	public interface OnTurnplateListener {
		public void onCenterTouch();
		public void onPointTouch(Point point,int raw_x,int raw_y);
	}
	 // The line count picks the layout, with rows smallTextSize apart around y. A point with no
	 // matching list entry draws no text. For more than 3 lines, getLineStr must hold at least 4
	 // entries.
	 private void drawText(Canvas canvas, float x,float y, Paint p,int pointIndex) {

		 if(paintTV != null && canvas != null && list != null && list.size() > pointIndex){
			    String [] str = list.get(pointIndex).getLineStr();
			    if(str != null){
			    	int len = list.get(pointIndex).getLine();
				    // Example with smallTextSize 24: three lines get baselines at y - 12, y + 12
				    // and y + 36; four lines at y - 24, y, y + 24 and y + 48.
				    switch (len) {
					case 1:
						 
						 // Each line is centered on x by subtracting half its measured width.
						 canvas.drawText(str[0] == null ? "" : str[0].toString(), x - getCharactersTotalLength(str[0],smallTextSize) / 2, (smallTextSize/2) + y , paintTV);
						 
						 break;
						 
					case 2:
						
						 canvas.drawText(str[0] == null ? "" : str[0].toString(), x - getCharactersTotalLength(str[0],smallTextSize) / 2, (y) , paintTV);
						 canvas.drawText(str[1] == null ? "" : str[1].toString(), x - getCharactersTotalLength(str[1],smallTextSize) / 2, (smallTextSize) + y , paintTV);
						 
						 break;
						 
					case 3:
					
						 canvas.drawText(str[0] == null ? "" : str[0].toString(), x - getCharactersTotalLength(str[0],smallTextSize) / 2, y - (smallTextSize/2) , paintTV);
						 canvas.drawText(str[1] == null ? "" : str[1].toString(), x - getCharactersTotalLength(str[1],smallTextSize) / 2, (smallTextSize/2) + y , paintTV);
						 canvas.drawText(str[2] == null ? "" : str[2].toString(), x - getCharactersTotalLength(str[2],smallTextSize) / 2, (smallTextSize*1.5f) + y , paintTV);
						
						 break;
						 
					default:
						
						 canvas.drawText(str[0] == null ? "" : str[0].toString(), x - getCharactersTotalLength(str[0],smallTextSize) / 2, y - smallTextSize , paintTV);
						 canvas.drawText(str[1] == null ? "" : str[1].toString(), x - getCharactersTotalLength(str[1],smallTextSize) / 2, (y) , paintTV);
						 canvas.drawText(str[2] == null ? "" : str[2].toString(), x - getCharactersTotalLength(str[2],smallTextSize) / 2, (smallTextSize) + y , paintTV);
						 canvas.drawText(str[3] == null ? "" : str[3].toString(), x - getCharactersTotalLength(str[3],smallTextSize) / 2, (smallTextSize*2.0f) + y , paintTV);
						 
						 
						break;
					}
			   }
		 }
	 }
	 
	 float getCharactersTotalLength(String characters,float mChangeTextSize) {  
		    float length = 0;  
		    // Null or empty text measures 0, so such a line starts at x.
		    if (characters == null || "".equals(characters)) {  
		        return 0f;  
		    }  
		    Paint pa = new Paint();  
		    pa.setTextSize(mChangeTextSize);  
		    length = pa.measureText(characters);  
		    return length;  
	 }

}
