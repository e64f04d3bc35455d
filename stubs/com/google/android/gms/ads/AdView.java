// Stand-in for the ad SDK's banner view: the ad service is not rebuilt here.
// A plain View that shows no ad and calls no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Empty; the SDK's loadAd fetches an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
