/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView). The ad network is not
 * rebuilt here: this view takes the place the app gives it in its layout and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** Asks the ad service for an ad: the stand-in has none to show. */
	public void loadAd(AdRequest request) {
	}
}
