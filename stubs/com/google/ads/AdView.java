/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView). The ad network is not
 * rebuilt here: this view takes the banner's size in the place the app gives it and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	/**
	 * The ad unit id is ignored here, whereas the SDK's AdView uses it to request ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(adSize.width * density), widthMeasureSpec),
				resolveSize(Math.round(adSize.height * density), heightMeasureSpec));
	}

	/** Asks the ad service for an ad: the stand-in has none to show. */
	public void loadAd(AdRequest request) {
	}
}
