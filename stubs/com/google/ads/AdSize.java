/*
 * Stand-in for the ad service's banner sizes (com.google.ads.AdSize): only the size the app asks
 * for.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
