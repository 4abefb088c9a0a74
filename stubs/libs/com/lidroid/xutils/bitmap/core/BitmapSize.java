/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils.bitmap.core;

/** The largest size, in pixels, a displayed bitmap is decoded to. */
public class BitmapSize {
	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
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
