/*
 * Lets the user pick up to a set number of photos from the device's image albums and hands them to
 * the collage screen. loadAlbums fills the album list from MediaStore. A tap on an album runs
 * queryBucketImages, and populateFromCursor loads that album's paths into the grid. Grid taps add
 * to the static selection in AppConstants.selectedItems and SelectionLimits.selectedCount, which
 * refreshSelectedStrip mirrors as a strip of thumbnails. The okay button flattens the selection
 * into AppConstants.selectedPaths and opens CollageMakerActivity, showing an interstitial ad first
 * when ads are on; the selection state is static, so onPostCreate, onBackPressed and the clear
 * button reset it.
 */
package droid.atom.videophotocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.ads.AdConfig;
import droid.atom.videophotocollage.adapter.AlbumAdapter;
import droid.atom.videophotocollage.adapter.ImageGridAdapter;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.BitmapHelper;
import droid.atom.videophotocollage.image.CacheKey;
import droid.atom.videophotocollage.image.LabelledIndex;
import droid.atom.videophotocollage.image.SelectionLimits;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Created only by setupAds when ads apply; it stays null otherwise, which showAdOrProceed
	 * checks.
	 */
	InterstitialAd mInterstitialAd;
	private final int stateIdle = 0;
	private final int stateBusy = 1;
	private final int stateDone = 2;
	/**
	 * proceedToCollage acts only while this equals stateIdle; onClick sets it back to stateIdle
	 * before each okay tap.
	 */
	int pendingAction = stateIdle;
	GridView imageGrid;
	ListView albumList;
	LinearLayout selectedScrollView;
	private Cursor imageCursor;
	private Cursor albumCursor;
	private AlbumAdapter albumAdapter;
	private ImageGridAdapter imageAdapter;
	TextView selectedCountText;
	/**
	 * Paths of the album shown in the grid, newest first; grid positions index straight into this
	 * list.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Column order matters: loadAlbums reads bucket id, display name and file path by positions 0,
	 * 1 and 2.
	 */
	private static final String[] imageProjection = new String[] { MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA
	};
	AdConfig helper;

	/**
	 * Rebuilds imagePaths from the cursor; its caller closes it. On an empty cursor, imagePaths
	 * keeps the previous album's list, yet the listeners below are still attached.
	 */
	private void populateFromCursor(Cursor cursor) {
		if (cursor.getCount() > 0) {
			imagePaths = new ArrayList<String>();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				imagePaths.add(cursor.getString(dataColumnIndex));
			}
			updateGridAdapter();
		} else {
			Toast.makeText(this, "No media file available.", Toast.LENGTH_SHORT).show();
		}
		// A long press hands the image file, as a file URI, to whatever app views images.
		imageGrid.setOnItemLongClickListener(new OnItemLongClickListener () {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(imagePaths.get(position));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
				return true;
			}
		});

		imageGrid.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();

				// The same file may be tapped repeatedly. Each tap raises its LabelledIndex.count
				// by one. selectedCount sums these counts and is capped at maxCount.
				if (SelectionLimits.maxCount != SelectionLimits.selectedCount) {
					// The badge in the tapped cell is updated at once, then the adapter is told
					// its data changed.
					TextView selectedItemNum = (TextView) view.findViewById(R.id.txt_selected_item_num);
					selectedItemNum.setVisibility(View.VISIBLE);

					int index = findSelectedIndex(imagePaths.get(position));
					// A first tap on a path adds a new entry with count 1; later taps on the same
					// path raise that entry's count.
					if (index == -1) {
						LabelledIndex item = new LabelledIndex();
						item.path = imagePaths.get(position);
						item.count = 1;
						AppConstants.selectedItems.add(item);
						selectedItemNum.setText("1");

					} else {
						AppConstants.selectedItems.get(index).count++;
						selectedItemNum.setText(AppConstants.selectedItems.get(index).count + "");
					}
					adapter.notifyDataSetChanged();
					// Example: with maxCount 8, tapping A twice and B once leaves counts 2 and 1
					// and selectedCount 3.
					SelectionLimits.selectedCount += 1;
					refreshSelectedStrip();
					selectedCountText.setText(String.valueOf(SelectionLimits.selectedCount) + " selected / " + SelectionLimits.maxCount + "");
				} else {
					// This branch runs only when selectedCount equals maxCount, so the toast
					// reports the cap, worded in the singular only for a cap below 2.
					if (SelectionLimits.selectedCount < 2) {
						Toast.makeText(MainActivity.this, "Sorry Max limit is   " + SelectionLimits.selectedCount + " file", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MainActivity.this, "Sorry Max limit is   " + SelectionLimits.selectedCount + " files", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	/**
	 * Loads the images whose bucket display name equals name, newest first, passing name as a
	 * bound selection argument. Any exception is printed and swallowed, leaving the grid as it
	 * was. The cursor is closed in finally, after populateFromCursor has copied its paths.
	 */
	private void queryBucketImages(String name) {
		try {
			String selectString = "bucket_display_name = ?";
			String sort = "datetaken DESC";
			String[] projection = new String[] {
					MediaStore.Images.Media.DATA, BaseColumns._ID
			};
			imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, selectString, new String[] { name }, sort);
			populateFromCursor(imageCursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imageCursor != null)
				imageCursor.close();
		}
	}

	/**
	 * Linear search of the selection by exact path; returns the first matching index, or -1 when
	 * the path is not selected.
	 */
	private int findSelectedIndex(String imgName) {
		int index = -1;
		for (int j = 0; j < AppConstants.selectedItems.size(); j++) {
			if ((AppConstants.selectedItems.get(j).path).equals(imgName)) {
				index = j;
				break;
			}
		}
		return index;
	}

	/**
	 * Starts loading the next interstitial; it is called once at setup and again after each close,
	 * so an ad can be ready for the next okay tap.
	 */
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * isLoaded() and show() come from the ad library. When show() shows the ad, the move to the
	 * collage screen waits for the listener in setupAds.
	 */
	private void showAdOrProceed() {
		if ( mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			proceedToCollage();
		}
	}
	
	/**
	 * collectSelectedPaths must run before the emptiness check, because the check reads the list
	 * it fills. collageItems is cleared so that the next screen starts from nothing. This activity
	 * finishes after launching.
	 */
	private void proceedToCollage(){
		if ( pendingAction == stateIdle ) {
			collectSelectedPaths();

			if (AppConstants.collageItems.size() > 0) {
				AppConstants.collageItems.clear();
			}
			if (AppConstants.selectedPaths.size() == 0) {
				Toast.makeText(this, "Please select atleast one image", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, CollageMakerActivity.class));
				finish();
			}
		}
	}

	/**
	 * mInterstitialAd is created only under the same condition that onClick checks before calling
	 * showAdOrProceed. If the two conditions ever disagree, showAdOrProceed finds a null field
	 * and goes straight on.
	 */
	private void setupAds() {

		if ( BitmapHelper.isInstalledFromPlayStore(MainActivity.this) && helper.isAdEnabled()) {
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Reloads first so the closed ad is replaced, then continues to the collage
					// screen that the ad delayed.
					requestAd();
					proceedToCollage();
				}
			});
			requestAd();
		}

	}

	/**
	 * Scans every image row, newest first, and builds one CacheKey per row. A row is kept only if
	 * list.contains, which compares through CacheKey.equals, finds no equal entry. The adapter is
	 * set only when the query returned rows, but the album click listener is attached either way,
	 * and the cursor is closed in finally.
	 */
	private void loadAlbums() {
		albumCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null,
				"datetaken DESC");
		final ArrayList<CacheKey> list = new ArrayList<CacheKey>();
		try {
			while (albumCursor.moveToNext()) {
				CacheKey bucket = new CacheKey(albumCursor.getInt(0), albumCursor.getString(1), albumCursor.getString(2));
				if (!list.contains(bucket))
					list.add(bucket);
			}
			if (albumCursor.getCount() > 0) {
				albumAdapter = new AlbumAdapter(this, 0, list);
				albumList.setAdapter(albumAdapter);
			} else {
				Toast.makeText(this, "No media file available", Toast.LENGTH_SHORT).show();
			}
			albumList.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The album's title, not its bucket id, is what queryBucketImages filters on.
					String albumName = ((CacheKey) parent.getItemAtPosition(position)).title;
					queryBucketImages(albumName);
				}
			});

		} finally {
			albumCursor.close();
		}
	}

	/**
	 * Rebuilds the strip from scratch with one thumbnail per selected copy, so an entry with count
	 * 2 appears twice. Each thumbnail is decoded at half width and height through inSampleSize 2.
	 */
	private void refreshSelectedStrip() {
		selectedScrollView.removeAllViews();
		for (int i = 0; i < AppConstants.selectedItems.size(); i++) {
			for (int j = 0; j < AppConstants.selectedItems.get(i).count; j++) {
				View selected = getLayoutInflater().inflate(R.layout.layout_scroll_selected_pics, null);
				File file = new File(AppConstants.selectedItems.get(i).path);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				ImageView bigImg = (ImageView) selected.findViewById(R.id.img_scroll_selected);
				ImageView cancelImg = (ImageView) selected.findViewById(R.id.img_scroll_close);
				bigImg.setImageBitmap(bitmap);
				// The tag is the entry's index in selectedItems; it stays in step because every
				// change made to the list on this screen is followed by a full rebuild.
				cancelImg.setTag(i);
				cancelImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: counts A 2 and B 1 give tags 0, 0 and 1. Closing an A thumbnail
						// drops A to 1 and selectedCount from 3 to 2, then rebuilds both grid and
						// strip. An entry is removed only when its count reaches 0.
						int pos = Integer.parseInt(v.getTag().toString());
						AppConstants.selectedItems.get(pos).count -= 1;
						if (AppConstants.selectedItems.get(pos).count == 0) {
							AppConstants.selectedItems.remove(pos);
						}
						SelectionLimits.selectedCount -= 1;
						selectedCountText.setText(String.valueOf(SelectionLimits.selectedCount) + " selected");
						updateGridAdapter();
						refreshSelectedStrip();
					}
				});
				selectedScrollView.addView(selected);
			}
		}
	}

	/**
	 * Builds a fresh adapter over imagePaths rather than notifying the old one.
	 */
	public void updateGridAdapter() {
		imageAdapter = new ImageGridAdapter(this, 0, imagePaths);
		imageGrid.setAdapter(imageAdapter);
	}

	/**
	 * Expands each entry into count copies of its path: A with count 2 and B with count 1 give [A,
	 * A, B]. The list is cleared first, so repeated calls do not pile up.
	 */
	public void collectSelectedPaths() {
		AppConstants.selectedPaths.clear();
		for (int i = 0; i < AppConstants.selectedItems.size(); i++) {
			for (int j = 0; j < AppConstants.selectedItems.get(i).count; j++) {
				AppConstants.selectedPaths.add(AppConstants.selectedItems.get(i).path);
			}
		}
	}

	/**
	 * Selection state is static and outlives this activity, so it is reset before leaving.
	 */
	@Override
	public void onBackPressed() {
		SelectionLimits.selectedCount = 0;
		selectedCountText.setText(String.valueOf(SelectionLimits.selectedCount) + " selected");
		AppConstants.selectedItems.clear();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clears every selection, then rebuilds the strip and the grid so no badges or
			// thumbnails remain.
			case R.id.img_empty_selected_imgs:
				SelectionLimits.selectedCount = 0;
				selectedCountText.setText(String.valueOf(SelectionLimits.selectedCount) + " selected");
				AppConstants.selectedItems.clear();
				refreshSelectedStrip();
				updateGridAdapter();
				break;
			case R.id.img_selected_items_okay:
				pendingAction = stateIdle;
				
				// With ads on, the interstitial may run first; with ads off, the flow goes
				// straight to the collage screen.
				if ( BitmapHelper.isInstalledFromPlayStore(MainActivity.this) && helper.isAdEnabled()) {
					showAdOrProceed();
				} else {
					proceedToCollage();
				}
				
				break;
			case R.id.btn_main_back:
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		helper = AdConfig.getInstance(this);
		selectedCountText = (TextView) findViewById(R.id.txt_total_count);
		albumList = (ListView) findViewById(R.id.list_album);
		selectedScrollView = (LinearLayout) findViewById(R.id.ll_scroll_view);
		imageGrid = (GridView) findViewById(R.id.grid_images);
		findViewById(R.id.img_empty_selected_imgs).setOnClickListener(this);
		findViewById(R.id.img_selected_items_okay).setOnClickListener(this);
		findViewById(R.id.btn_main_back).setOnClickListener(this);

		// Caps the total of all tap counts at 8 before any album can be opened.
		SelectionLimits.setMaxCount(8);
		loadAlbums();
		// Runs after helper is set above, since its ad check reads it.
		setupAds();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Clears any selection an earlier visit left in the static state; the null checks cover
		// views that were not found.
		super.onPostCreate(savedInstanceState);
		SelectionLimits.selectedCount = 0;
		AppConstants.selectedItems.clear();
		if (AppConstants.collageItems.size() > 0)
			AppConstants.collageItems.clear();
		if (selectedScrollView != null)
			selectedScrollView.removeAllViews();
		if (selectedCountText != null)
			selectedCountText.setText(String.valueOf(SelectionLimits.selectedCount) + " selected");
	}
}
