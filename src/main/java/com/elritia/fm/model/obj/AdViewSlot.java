/*
 * Describes an ad slot: its width and height, an int type and the ViewGroup placed in it.
 */
package com.elritia.fm.model.obj;

import android.view.ViewGroup;

public class AdViewSlot {
	private ViewGroup adView;
	private int width;
	private int height;
	private int type;
	
	/**
	 * Only the size is set here; type reads 0 and adView reads null until their setters run.
	 */
	public AdViewSlot(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public ViewGroup getAdView() {
		return adView;
	}

	public int getHeight() {
		return height;
	}
	
	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Keeps a reference to the given view rather than a copy.
	 */
	public void setAdView(ViewGroup adView) {
		this.adView = adView;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
