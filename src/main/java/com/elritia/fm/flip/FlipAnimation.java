/*
 * Rotates a view 180 degrees about its Y or X axis through a given pivot over 800 ms, pushing it
 * away from the viewer at mid-flip. The Camera is created in initialize, which the animation
 * framework calls before applyTransformation, and each frame reports its progress to an optional
 * FlipListener before drawing.
 */
package com.elritia.fm.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that flips the view by 180 degrees around its Y axis or its
 * X axis. This animation also adds a translation on the Z axis (depth) to
 * improve the effect.
 */
public final class FlipAnimation extends Animation {
	
	/**
	 * Android Camera to apply rotations and translations.
	 */
	private Camera camera;
	
	/**
	 * Direction of the flip: positive angles when true, negative otherwise.
	 */
	private final boolean flipRight;
	
	/**
	 * Indicates whether the animation should apply a Y axis rotation 
	 * around its center. When set to false, it will rotate arround its 
	 * X axis instead.
	 */
	private boolean rotateAroundY = true;
	
	/**
	 * Point around which the view is being rotated.
	 */
	private final float pivotX, pivotY;
	
	/**
	 * Optional; when null no progress callbacks are made.
	 */
	private FlipListener listener;

	/**
	 * Creates a new rotation on the X axis or Y axis.
	 * 
	 * @param pivotX
	 *            X co-ordinate of the point around which the rotation will occur.
	 * @param pivotY
	 *            Y co-ordinate of the point around which the rotation will occur.
	 * @param flipRight
	 *            Turn the other way around.
	 * @param rotateAroundY
	 *            Indicates whether the rotation should occur around the Y axis
	 *            or the X axis. If set to true, the rotation will occur arround
	 *            the Y axis.
	 */
	public FlipAnimation(float pivotX, float pivotY, boolean flipRight,
			final boolean rotateAroundY) {
		this.rotateAroundY = rotateAroundY;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.flipRight = flipRight;
		setDuration(800);
	}
	
	public final void setListener(FlipListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		if(listener != null) {
			listener.onProgress(interpolatedTime);
		}
		// For flipRight, t=0.25 gives 45 degrees and t=0.75 gives 135-180=-45, so past halfway the
		// view turns from the other side toward 0, ending at 0 rather than 180.
		float degrees = 0;
		if(flipRight) {
			degrees += 180.0f * interpolatedTime;
		} else if(!flipRight) {
			degrees += (-180.0f) * interpolatedTime;
		} else {}
		
		if (interpolatedTime > 0.5f) {
			degrees -= 180.0f;
		}
		// Depth peaks halfway: t=0.5 gives 0.5*310=155 units away, while t=0 and t=1 give 0.
		final float centerZ = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310;
		final Matrix matrix = transformation.getMatrix();
		// save and restore keep each frame's translation and rotation from piling onto the
		// previous frame's.
		camera.save();
		camera.translate(0.0f, 0.0f, centerZ);
		if(rotateAroundY) {
			camera.rotateY(degrees);
		} else {
			camera.rotateX(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the pivot to the origin before the camera transform and back after it, so the
		// rotation is about (pivotX, pivotY) rather than the view's top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
	
	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
