// Stand-in for Google Play services' com.google.android.gms.ads.AdListener (not served here).
// A plain stand-in: no ad loads, so no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
