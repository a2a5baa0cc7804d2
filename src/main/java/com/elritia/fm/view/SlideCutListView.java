/*
 * Touch handling is split in two. onInterceptTouchEvent records where a gesture starts and which
 * row it hit, and claims the gesture once it turns horizontal. onTouchEvent then moves that row
 * with the finger and, on release, hands it to slideEnd. Vertical gestures are left to normal
 * ListView scrolling.
 */
package com.elritia.fm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways. A row dragged past a third of the width slides
 * out and is reported to the RemoveListener; a shorter drag springs back.
 */
public class SlideCutListView extends ListView {

	private RemoveListener removeListener;
	private int touchSlop;
	private float downX, downY;
	private int slidePosition;
	private View itemView;
	/**
	 * True only while the current gesture is moving a row sideways.
	 */
	private boolean isSlide = false;

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// A touch that misses every row gives an invalid position, so getChildAt returns null
			// and no slide can start.
			slidePosition = pointToPosition((int) downX, (int) downY);
			itemView = getChildAt(slidePosition - getFirstVisiblePosition());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
			// Taking the gesture here stops child views from handling the drag and sends the rest
			// of it to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (itemView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!isSlide && isHorizontal(ev)) {
					isSlide = true;
					// The list drops its own press and scroll handling for this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (isSlide) {
					itemView.setTranslationX(ev.getX() - downX);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isSlide) {
					isSlide = false;
					slideEnd(itemView, slidePosition);
					// Cleared so no row is moved until the next down event selects one.
					itemView = null;
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Example with a touch slop of 16: moving 20 sideways and 10 down counts as horizontal,
		// while 20 sideways and 25 down does not.
		return itemView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	private void slideEnd(final View view, final int position) {
		float x = view.getTranslationX();
		// The threshold is width / 3 in whole pixels. For a list 720 wide, a 200 pixel drag
		// springs back, while a drag of -300 slides the row to -720 and reports LEFT.
		if (Math.abs(x) < getWidth() / 3) {
			view.animate().translationX(0);
			return;
		}
		final RemoveDirection direction = x > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT;
		view.animate().translationX(x > 0 ? getWidth() : -getWidth()).withEndAction(new Runnable() {
			@Override
			public void run() {
				// The row view is reused by the list, so it is put back before the item goes.
				view.setTranslationX(0);
				if (removeListener != null) {
					// position is the one recorded at the down event.
					removeListener.removeItem(direction, position);
				}
			}
		});
	}

	public enum RemoveDirection {
		RIGHT, LEFT
	}

	public interface RemoveListener {
		public void removeItem(RemoveDirection direction, int position);
	}
}
