// Stand-in for the ad SDK's ad request: the ad service is not rebuilt here.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
