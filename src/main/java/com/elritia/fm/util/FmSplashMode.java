/*
 * Names three splash placements: filling the screen, or pinned to the top or the bottom.
 */
package com.elritia.fm.util;

public enum FmSplashMode {
	FULLSCREEN, TOP, BOTTOM
}
