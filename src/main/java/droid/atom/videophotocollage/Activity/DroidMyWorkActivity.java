/*
 * Lists the saved videos named by ImageUtils.listVideoNames in a ListView, or shows a no-video
 * message when there are none; the back button closes the screen.
 */
package droid.atom.videophotocollage.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.adapter.VideoListAdapter;
import droid.atom.videophotocollage.image.ImageUtils;

import java.util.List;

public class DroidMyWorkActivity extends Activity implements OnClickListener
{
	ListView videoList;
	TextView emptyText;
	VideoListAdapter adapter;
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.btn_mywork_back:
				finish();
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_work);
		videoList = (ListView)findViewById(R.id.list_all_videos);
		emptyText = (TextView)findViewById(R.id.txt_no_video);
		findViewById(R.id.btn_mywork_back).setOnClickListener(this);
		List<String> videoNames = ImageUtils.listVideoNames(this);
		// With no videos the adapter is never created, so the list stays without an adapter and
		// only the message is visible.
		if(videoNames.size() == 0)
		{
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyText.setVisibility(View.GONE);
			// The activity is passed as both context and click listener for the rows.
			adapter = new VideoListAdapter(this,this,videoNames);
			videoList.setAdapter(adapter);
		}
	}
}
