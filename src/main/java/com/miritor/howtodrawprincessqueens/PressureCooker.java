package com.miritor.howtodrawprincessqueens;

import android.content.Context;

/**
 * Turns a touch's pressure plus its size, each from 0 to 1, into one pressure from 0 to 1.
 */
public class PressureCooker {

	public PressureCooker(Context context) {
	}

	public float getAdjustedPressure(float pressure) {
		return DrawPathZoom.clamp(0f, 1f, pressure / 2f);
	}
}
