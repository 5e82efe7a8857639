// Stand-in for Google Play services' com.google.android.gms.ads.InterstitialAd (not served here).
// A plain stand-in: no ad server exists, so no ad ever loads and isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		// Always false, unlike the real one, which turns true once an ad loads.
		return false;
	}

	// Nothing has loaded, so there is nothing to show.
	public void show() {
	}
}
