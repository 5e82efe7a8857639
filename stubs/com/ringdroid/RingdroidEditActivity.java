// Stand-in for com.ringdroid.RingdroidEditActivity, the Ringdroid audio editor (not served here).
// A plain stand-in: it only shows the file it gets as the "path" extra; no editing.
package com.ringdroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RingdroidEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView pathText = new TextView(this);
		pathText.setText(getIntent().getStringExtra("path"));
		setContentView(pathText);
	}
}
