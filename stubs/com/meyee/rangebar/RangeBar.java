// Stand-in for the RangeBar library's com.meyee.rangebar.RangeBar: a bar of ticks with one thumb that snaps to a tick and reports its index.
package com.meyee.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex);
	}

	private static final int TICK_COUNT = 5;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private OnRangeBarChangeListener listener;
	private int index;
	/** The thumb's x while it is dragged, else -1. */
	private float dragX = -1;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		barPaint.setColor(Color.GRAY);
		barPaint.setStrokeWidth(2 * density);
		thumbPaint.setColor(Color.parseColor("#47a2ff"));
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	public void setThumbIndices(int index) {
		this.index = index;
		invalidate();
		if (listener != null) {
			listener.onIndexChangeListener(this, index);
		}
	}

	private float radius() {
		return 12 * density;
	}

	private float tickX(int i) {
		float left = getPaddingLeft() + radius();
		float right = getWidth() - getPaddingRight() - radius();
		return left + (right - left) * i / (TICK_COUNT - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (radius() * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(tickX(0), y, tickX(TICK_COUNT - 1), y, barPaint);
		for (int i = 0; i < TICK_COUNT; i++) {
			canvas.drawLine(tickX(i), y - 6 * density, tickX(i), y + 6 * density, barPaint);
		}
		canvas.drawCircle(dragX >= 0 ? dragX : tickX(index), y, radius(), thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = Math.max(tickX(0), Math.min(tickX(TICK_COUNT - 1), event.getX()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			dragX = x;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragX = -1;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			dragX = -1;
			int nearest = Math.round((x - tickX(0)) / (tickX(1) - tickX(0)));
			if (nearest != index) {
				setThumbIndices(nearest);
			} else {
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
