// Stand-in for Google Play services' com.google.android.gms.ads.AdRequest (not served here).
// A plain stand-in: the request carries nothing, since no ad server exists.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
