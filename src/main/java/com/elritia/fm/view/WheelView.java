/*
 * Shows three rows, each a third of the view's height, centered on currentItem, and turns vertical
 * drags into item steps. Every change goes through setCurrentItem, which notifies the change
 * listeners. Scroll listeners hear the start and the end of each touch.
 */
package com.elritia.fm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elritia.fm.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示当前项及上下各一项，上下拖动切换
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	private Paint mPaint = new Paint();
	private float lastY;// 上次切换时的触点y坐标
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range or unchanged indexes are ignored. Change listeners therefore hear only real
		// moves, and a drag past either end stops there.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float getItemHeight() {
		return getHeight() / 3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		for (int i = -1; i <= 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// The y value is a baseline that centers the text in its row. With a height of 300
				// each row is 100 high and the middle row is centered at 150. Because ascent is
				// negative, subtracting half of ascent plus descent moves the baseline below that
				// center.
				canvas.drawText(adapter.getItem(index), getWidth() / 2f,
						getItemHeight() * (i + 1.5f) - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up gives a positive count and moves to later items. The cast truncates, so
			// with rows of 100 a drag of 170 gives one step.
			int steps = (int) ((lastY - event.getY()) / getItemHeight());
			if (steps != 0) {
				// lastY moves only by whole steps, so the leftover 70 from that example counts
				// toward the next step. lastY moves even when setCurrentItem refuses the change at
				// an end.
				lastY -= steps * getItemHeight();
				setCurrentItem(currentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Always consumes the event, so this view receives the whole gesture.
		return true;
	}
}
