/*
 * Tracks a zoom window over a bitmap: initZoomState records the bitmap size and centres the window
 * at scale 1, and setZoomState recomputes the window from a centre and scale, then shifts it back
 * inside the bitmap. initZoomState must run before setZoomState, since the stored size starts at
 * 0. getZoomedArea returns a fresh Rect copy each time.
 */
package com.miritor.howtodrawprincessqueens;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ZoomState {
	private double xCentre;
	private Rect zoomedArea;
	private double zoomScale;
	private double yCentre;
	private double bitmapWidth;
	private double bitmapHeight;

	public ZoomState() {
		this.zoomScale = 1.0;
		this.zoomedArea = new Rect();
	}

	public Rect getZoomedArea() {
		Rect rect = new Rect();
		rect.left = getLeft();
		rect.right = getRight();
		rect.top = getTop();
		rect.bottom = getBottom();
		return rect;
	}

	public double getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(double bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public double getZoomScale() {
		return zoomScale;
	}

	public int getLeft() {
		return zoomedArea.left;
	}

	public int getRight() {
		return zoomedArea.right;
	}

	public int getTop() {
		return zoomedArea.top;
	}

	public int getBottom() {
		return zoomedArea.bottom;
	}

	public void initZoomState(Bitmap bitmap) {
		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		setZoomState(bitmapWidth / 2.0, bitmapHeight / 2.0, 1.0);
	}

	public void setZoomState(double x, double y, double newZoomScale) {
		this.xCentre = x;
		this.yCentre = y;
		this.zoomScale = newZoomScale;
		updateZoomedArea();
		sanitizeZoomedArea();
	}

	/**
	 * The window spans the bitmap size divided by the scale around the centre; for example,
	 * 800x600 at scale 2 centred on (400,300) gives left 201, right 600, top 151 and bottom 450.
	 */
	private void updateZoomedArea() {
		zoomedArea.left = (int) (xCentre + 1 - bitmapWidth / (zoomScale * 2));
		zoomedArea.right = (int) (xCentre + bitmapWidth / (zoomScale * 2));
		zoomedArea.top = (int) (yCentre + 1 - bitmapHeight / (zoomScale * 2));
		zoomedArea.bottom = (int) (yCentre + bitmapHeight / (zoomScale * 2));
	}

	/**
	 * Shifts the window rather than shrinking it; at scale 1 on an 800x600 bitmap, right 800 and
	 * bottom 600 move back by one to 799 and 599, and left and top move to 0.
	 */
	private void sanitizeZoomedArea() {
		if (zoomedArea.bottom >= bitmapHeight) {
			double adjust = bitmapHeight - zoomedArea.bottom - 1;
			zoomedArea.bottom += adjust;
			zoomedArea.top += adjust;
		}

		if (zoomedArea.top < 0) {
			zoomedArea.bottom -= zoomedArea.top;
			zoomedArea.top = 0;
		}

		if (zoomedArea.right >= bitmapWidth) {
			double adjust = bitmapWidth - zoomedArea.right - 1;
			zoomedArea.right += adjust;
			zoomedArea.left += adjust;
		}

		if (zoomedArea.left < 0) {
			zoomedArea.right -= zoomedArea.left;
			zoomedArea.left = 0;
		}
	}
}
