/*
 * Stand-in for Google Mobile Ads' ad request, which no registry here serves. No request is ever
 * sent, so the test device ids are taken and dropped.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
