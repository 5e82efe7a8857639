/*
 * Shows the shared collage list as a draggable three-column grid so the user can reorder or drop
 * photos, writing each change back into AppConstants.collageItems. onCreate builds a title-bar
 * delete target and a DynGridView, wraps every shared item in a square CollageItem sized to a
 * third of the screen width, and hands them to a PhotoAdapter. The grid reports changes through
 * the DynGridViewListener callbacks: onItemSwap and onItemDelete edit the shared list in place,
 * and the rest do nothing. The delete view, listener and DragController are attached at the end of
 * onCreate, after the adapter is set.
 */
package droid.atom.videophotocollage.Activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.grid.CollageItem;
import droid.atom.videophotocollage.grid.DeleteView;
import droid.atom.videophotocollage.grid.DragController;
import droid.atom.videophotocollage.grid.DynGridView;
import droid.atom.videophotocollage.grid.PhotoAdapter;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ChangePositionsActivity extends Activity implements View.OnClickListener,DynGridView.DynGridViewListener
{
	DynGridView gridView;
	RelativeLayout titleLayout;
	LinearLayout mainLayout;
	BitmapFactory.Options bitmapOptions;
	ArrayList<CollageItem> gridItems = null;
	PhotoAdapter gridAdapter = null;
	DeleteView deleteView = null;
	// Converts a dimension resource from pixels to dp
	private int dimenToDp(int id)
	{
		// getDimension returns pixels already scaled by screen density, so dividing by density
		// gives dp again: a 16 px value on a density-2.0 screen gives 8. The cast truncates any
		// fraction.
		return (int)(getResources().getDimension(id) / getResources().getDisplayMetrics().density);
	}
	@Override
	public void onDragStart()
	{

	}
	@Override
	public void onItemSwap(int item1, int item2)
	{
		// An item2 of -1 means there is no target cell, and the list is left alone; otherwise the
		// swap keeps the shared order in step with the grid, e.g. swap(0, 2) on [A, B, C] gives
		// [C, B, A].
		if(item2 != -1)
		 	Collections.swap(AppConstants.collageItems, item1, item2);
	}
	@Override
	public void onItemHover(View itemView, int currentPos, int lastPos) {

	}
	@Override
	public void onDragEnd()
	{

	}
	@Override
	public void onItemDelete(int id, int pos)
	{
		Log.e("delete",id+" , "+pos);
		// Removes by the cell's current position, which the grid keeps in step with the shared list.
		AppConstants.collageItems.remove(pos);
	}
	@Override
	public void onDeleteHover(View itemView, int currentPos, int lastPos)
	{

	}
	@Override
	public void onDeleteAreaEnter()
	{

	}

	@Override
	public void onDeleteAreaExit()
	{

	}
	@Override
	public void onEditModeStart()
	{

	}
	@Override
	public void onEditModeEnd()
	{

	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_main_back:
				// The shared list already holds every swap and delete, so nothing needs saving
				// before the screen closes.
				finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_position);
		// These decode options halve each side of an image, e.g. 2000 x 1000 decodes to 1000 x
		// 500.
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inSampleSize = 2;
		titleLayout = (RelativeLayout)findViewById(R.id.main_title);
		mainLayout = (LinearLayout)findViewById(R.id.ll_main);
		deleteView = new DeleteView(this);
		// Level 0 draws the deselected image and level 1 the selected one, so changing the
		// drawable's level switches the delete icon's look.
		LevelListDrawable delImg = new LevelListDrawable();
		delImg.addLevel(0, 0,getResources().getDrawable(R.drawable.delete_list_item_deselected) );
		delImg.addLevel(1, 1,getResources().getDrawable(R.drawable.delete_list_item_selected) );
		deleteView.setImageDrawable(delImg);
		// The 50 by 50 size is in raw pixels, not dp; the icon sits at the right edge of the title
		// bar, centred vertically.
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(50, 50);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParam.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(deleteView, buttonParam);
		findViewById(R.id.btn_main_back).setOnClickListener(this);
		gridView = new DynGridView(this);
		RelativeLayout.LayoutParams gridParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		gridParam.addRule(RelativeLayout.BELOW, R.id.main_title);
		mainLayout.addView(gridView, gridParam);
		gridItems = new ArrayList<>();
		for(int i=0; i< AppConstants.collageItems.size();i++)
		{
			// Each cell is square at one third of the screen width, matching the three columns set
			// below; a 1080 px wide screen gives 360 x 360. The index i is stored with the image
			// and path, so each cell starts at its place in the shared list.
			CollageItem item = new CollageItem(" ", ImageUtils.getScreenWidth(this)/3,ImageUtils.getScreenWidth(this)/3, dimenToDp(R.dimen.dp_8), R.drawable.trans, R.drawable.trans,R.drawable.trans,true, true, AppConstants.collageItems.get(i).image,i,AppConstants.collageItems.get(i).path);
			gridItems.add(item);
		}
		gridAdapter = new PhotoAdapter(this, gridItems);
		gridView.setAdapter(gridAdapter);
		gridView.setNumColumns(3);
		gridView.setDeleteView(deleteView);
		gridView.setDynGridViewListener(this);
		DragController dragController = new DragController(this);
		gridView.setDragController(dragController);
	}
}
