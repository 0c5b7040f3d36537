/*
 * Checks the limits of DrawingUndoCache by drawing the cache into a fresh 10 by 10 bitmap after
 * adds and undos and reading its centre pixel.
 */
package com.miritor.howtodrawprincessqueens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingUndoCacheTest {

	private static int drawn(DrawingUndoCache cache) {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The cache is drawn at offset 0, 0 with a null last argument, so the centre pixel reports
		// whatever the cache currently draws.
		cache.drawCache(new Canvas(bitmap), 0, 0, null);
		return bitmap.getPixel(5, 5);
	}

	@Test
	public void keepsTheLastFiveStates() {
		DrawingUndoCache cache = new DrawingUndoCache();
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW };
		for (int colour : colours) {
			Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colour);
			cache.addBitmap(bitmap);
		}
		assertEquals(Color.YELLOW, drawn(cache));
		cache.undo();
		assertEquals(Color.MAGENTA, drawn(cache));
		// Six solid bitmaps went in, red first. Ten more undos stop at green, not red, so only the
		// last five states are kept and the oldest kept one is never undone.
		for (int i = 0; i < 10; i++) {
			cache.undo();
		}
		assertEquals(Color.GREEN, drawn(cache));
	}

	@Test
	public void undoNeverRemovesTheBaseElement() {
		DrawingUndoCache cache = new DrawingUndoCache();
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		Path path = new Path();
		path.moveTo(0, 5);
		path.lineTo(10, 5);
		cache.addPath(path, paint);
		assertEquals(Color.BLUE, drawn(cache));
		cache.undo();
		cache.undo();
		// After one path, two undos leave nothing drawn. The extra undo does no harm, since a new
		// path still draws.
		assertEquals(Color.TRANSPARENT, drawn(cache));
		cache.addPath(path, paint);
		assertEquals(Color.BLUE, drawn(cache));
	}
}
