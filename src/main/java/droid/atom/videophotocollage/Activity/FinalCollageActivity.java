/*
 * Shows saved collages in a grid through CollageAdapter and lets the user pick some to turn into a
 * video. Picks live in the static AppConstants.selectedCollages, which is cleared on create and on
 * every resume, so they never survive leaving and returning. Making a video needs at least four
 * picks; adding a collage resets the selection count and shared lists before opening MainActivity.
 */
package droid.atom.videophotocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.Toast;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.adapter.CollageAdapter;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.SelectionLimits;

public class FinalCollageActivity extends Activity implements OnClickListener
{
	GridView collageGrid;
	CollageAdapter adapter;
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.btn_main_back:
				finish();
				break;
			case R.id.btn_create_video:
				// Fewer than four selected collages shows a toast and stays on this screen; four
				// or more starts VideoMakingActivity.
				if(AppConstants.selectedCollages.size()<4){
					Toast.makeText(FinalCollageActivity.this,"Please select atleast four collages.",
							Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent(FinalCollageActivity.this, VideoMakingActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_add_photo_collage:
				// Resetting the counter and both shared lists makes the next photo pick start from
				// nothing; the size check only skips clearing a list that is already empty.
				SelectionLimits.selectedCount = 0;
				AppConstants.selectedCollages.clear();
				if (AppConstants.selectedPaths.size() > 0)
				{
					AppConstants.selectedPaths.clear();
				}
				startActivity(new Intent(FinalCollageActivity.this, MainActivity.class));
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final_collages);
		collageGrid = (GridView)findViewById(R.id.grid_collages);
		findViewById(R.id.btn_main_back).setOnClickListener(this);
		findViewById(R.id.btn_create_video).setOnClickListener(this);
		findViewById(R.id.btn_add_photo_collage).setOnClickListener(this);
		adapter = new CollageAdapter(this);
		collageGrid.setAdapter(adapter);
		// Selections are cleared once the adapter exists, so the grid starts with nothing picked.
		AppConstants.selectedCollages.clear();
		if(adapter.getCount() == 0)
		{
			findViewById(R.id.txt_no_collage).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.txt_no_collage).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(adapter != null)
		{
			// Refreshes the grid from the adapter's data, drops any picks, and recomputes the
			// empty message from the new count.
			adapter.notifyDataSetChanged();
			AppConstants.selectedCollages.clear();
			if(adapter.getCount() == 0)
			{
				findViewById(R.id.txt_no_collage).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.txt_no_collage).setVisibility(View.GONE);
			}

		}

	}
}
