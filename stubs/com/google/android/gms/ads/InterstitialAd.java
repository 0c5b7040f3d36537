/*
 * Stand-in for Google Mobile Ads' interstitial, which no registry here serves. No ad is ever
 * loaded: isLoaded() is false and show() does nothing, so the app takes its own no-ad path.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
