package com.elritia.fm.flip;

/**
 * Listener interface that notifies interested observers of the progress of a
 * {@link FlipAnimation}.
 */
public interface FlipListener {
	
	/**
	 * Called when the animation moves to a new state in its execution.
	 * 
	 * @param interpolatedTime
	 * 	The value of the normalized time (0.0 to 1.0) after it has been 
	 * 	processed by the interpolator.
	 */
	void onProgress(float interpolatedTime);
}
