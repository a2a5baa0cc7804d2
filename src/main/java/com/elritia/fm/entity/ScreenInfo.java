/*
 * Immutable pair of width and height, set once by the constructor and only read afterwards.
 */
package com.elritia.fm.entity;

/**
 * Screen size in pixels.
 */
public class ScreenInfo {
	private int width;
	private int height;
	public ScreenInfo(int width, int height) {
		this.width = width;
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
