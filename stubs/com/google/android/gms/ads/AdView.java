// Stand-in for Google Play services' banner com.google.android.gms.ads.AdView (not served here).
// A plain stand-in: no ad server exists, so no ad ever loads and the view takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Nothing loads, so nothing is shown.
	public void loadAd(AdRequest adRequest) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Zero size always, unlike the real AdView, which takes its ad size.
		setMeasuredDimension(0, 0);
	}
}
