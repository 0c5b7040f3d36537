/*
 * Checks the visible area ZoomState gives for an 800x600 bitmap. area builds a fresh state on each
 * call, sets a centre and zoom, and returns the zoomed Rect. Near corners the area stays inside
 * the bitmap.
 */
package com.miritor.howtodrawprincessqueens;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ZoomStateTest {

	private static Rect area(double x, double y, double zoom) {
		ZoomState state = new ZoomState();
		state.initZoomState(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		state.setZoomState(x, y, zoom);
		return state.getZoomedArea();
	}

	@Test
	public void visibleAreaStaysInsideTheBitmap() {
		// At zoom 1 the area is the whole bitmap, with inclusive right and bottom edges of 799 and
		// 599.
		assertEquals(new Rect(0, 0, 799, 599), area(400, 300, 1));
		// At zoom 2 about centre 400,300 the area is half the size: 201 to 600 across and 151 to
		// 450 down.
		assertEquals(new Rect(201, 151, 600, 450), area(400, 300, 2));
		Rect topLeft = area(0, 0, 2);
		assertEquals(0, topLeft.left);
		assertEquals(0, topLeft.top);
		assertEquals(399, topLeft.right);
		// Centred on the far corner, the area stops at 799 and 599 and keeps its half width,
		// starting at 400.
		Rect bottomRight = area(800, 600, 2);
		assertEquals(799, bottomRight.right);
		assertEquals(599, bottomRight.bottom);
		assertEquals(400, bottomRight.left);
	}
}
