/*
 * Paints a hue-by-brightness field and turns a touch into a colour. onSizeChanged builds the
 * shaders that onDraw layers. onTouchEvent stores the touched colour for getColor and clears the
 * selector option, which makes onDraw ring the touch point.
 */
package com.miritor.howtodrawprincessqueens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the hues from left to right, darkening from top to bottom, and takes the colour touched.
 * While the colour selector option is true the palette's colour stands; a touch sets it false.
 */
public class ColorPicker extends View {

	/**
	 * Red at both ends closes the hue circle, and with null positions the stops are evenly spaced.
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
			Color.MAGENTA, Color.RED };
	private final Paint mHuePaint = new Paint();
	private final Paint mShadePaint = new Paint();
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor;
	private boolean mColorSelectorOption;
	private float mTouchX, mTouchY;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setStrokeWidth(3);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradients span the view's pixels, so they are rebuilt on each size change.
		mHuePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		mShadePaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), mHuePaint);
		// Drawn second, the transparent-to-black shade darkens the hues beneath it.
		canvas.drawRect(0, 0, getWidth(), getHeight(), mShadePaint);
		if (!mColorSelectorOption) {
			canvas.drawCircle(mTouchX, mTouchY, 8, mMarkPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = DrawPathZoom.clamp(0, getWidth(), event.getX());
		mTouchY = DrawPathZoom.clamp(0, getHeight(), event.getY());
		// On a 300 by 200 view, a touch at (150, 50) gives hue 180, full saturation and value
		// 0.75, a darkened cyan.
		mColor = Color.HSVToColor(new float[] { 360f * mTouchX / getWidth(), 1f, 1f - mTouchY / getHeight() });
		mColorSelectorOption = false;
		invalidate();
		return true;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public boolean isColorSelectorOption() {
		return mColorSelectorOption;
	}

	public void setColorSelectorOption(boolean colorSelectorOption) {
		mColorSelectorOption = colorSelectorOption;
	}
}
