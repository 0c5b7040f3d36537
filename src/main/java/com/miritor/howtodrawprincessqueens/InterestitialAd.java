/*
 * Keeps a context and a zone id that starts at 1 and can be changed; loadAd constructs an AdView
 * from the stored context and a null second argument.
 */
package com.miritor.howtodrawprincessqueens;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("SetJavaScriptEnabled")
public class InterestitialAd {

	private Context ctx;
	private int zoneId;

	public InterestitialAd(Context context) {
		ctx = context;
		zoneId = 1;
	}
	
	public void setZoneId(int zoneId)
	{
		this.zoneId = zoneId;
	}
	
	public void loadAd()
	{
		new AdView(ctx,null);		
	}
}
