/*
 * Adds no behavior of its own; it draws exactly as RoundImageView does, clipped to the largest
 * circle that fits.
 */
package com.elritia.fm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round user avatar.
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
