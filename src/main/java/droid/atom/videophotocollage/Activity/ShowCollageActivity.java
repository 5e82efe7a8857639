/*
 * Pages through the image files returned by ImageUtils.listImagePaths, starting at the "position"
 * extra. The menu shares the current page's file or, after a confirmation dialog, deletes it,
 * reloads the list and rebuilds the pager at the same index. showPager finishes the activity with
 * a toast whenever the list is null or empty, so deleting the last image closes the screen.
 */
package droid.atom.videophotocollage.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.adapter.ImagePagerAdapter;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.ImageUtils;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public class ShowCollageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
	private List<String> imagePaths = null;
	/**
	 * The page to show when the pager is next built; it is taken from the intent and updated
	 * before each delete.
	 */
	private int currentPosition = 0;
	ViewPager pager = null;
	Comparator<? super File> fileDateComparator = new Comparator() {
		// Orders directories before files and, within each group, newer lastModified first. A file
		// changed at 200 sorts before one changed at 100, because rhs is compared to lhs.
		public int compareFiles(File lhs, File rhs) {
			if (lhs.isDirectory()) {
				if (rhs.isDirectory()) {
					return Long.valueOf(rhs.lastModified())
							.compareTo(Long.valueOf(lhs.lastModified()));
				} else {
					return -1;
				}
			} else {
				if (rhs.isDirectory()) {
					return 1;
				} else {
					return Long.valueOf(rhs.lastModified())
							.compareTo(Long.valueOf(lhs.lastModified()));
				}
			}
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareFiles((File) lhs, (File) rhs);
		}
	};

	private void shareImage(String title) {

		if (imagePaths != null && imagePaths.size() > 0) {
			// Shares whichever file the pager currently shows, as a file URI with read permission
			// granted.
			String imagePath = imagePaths.get(pager.getCurrentItem());
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.fromFile(new File(imagePath)));
			shareIntent.setType("image/jpeg");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "send"));
		} else {
			Toast.makeText(this, "Image is not available.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ShowCollageActivity.this);
		builder.setTitle("Delete??");
		// Because setCancelable is false, the dialog closes only through Yes or No.
		builder.setMessage("Are you sure to delete?")
				.setCancelable(false)
				.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (imagePaths != null && imagePaths.size() > 0) {
							File fileDelete = new File(
									imagePaths.get(pager.getCurrentItem()));
							// The index is saved before the reload so that showPager returns to
							// the same position.
							currentPosition = pager.getCurrentItem();
							// If the file is already gone, nothing changes and the pager is left
							// as it was.
							if (fileDelete.exists()) {
								fileDelete.delete();
								reloadImagePaths();
								showPager();
							}
						} else {
							Toast.makeText(ShowCollageActivity.this,
									"Image is not available.",
									Toast.LENGTH_SHORT).show();
						}

					}
				})
				.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}


	/**
	 * Must run before showPager, since this is the only place pager is assigned.
	 */
	public void setupToolbar() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title is rendered in white through an HTML font tag.
		actionBar.setTitle(Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.app_name) + "</font>"));
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(this);
	}

	/**
	 * The utility's result may be null; showPager handles that case.
	 */
	public void reloadImagePaths() {
		imagePaths = ImageUtils.listImagePaths(this);
	}

	public void showPager() {
		// A fresh adapter is built on each call, so a reload after a delete takes effect.
		if (imagePaths != null && imagePaths.size() > 0) {
			pager.setAdapter(new ImagePagerAdapter(this, imagePaths));
			pager.setCurrentItem(currentPosition);
		} else {
			Toast.makeText(this, "Image is not available", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Clears the shared static preview list when the user leaves by back.
		AppConstants.previewItems.clear();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen and the no-title feature are both set before setContentView, which the
		// feature request requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_collage);
		// Read before showPager, which uses it as the starting page.
		currentPosition = getIntent().getIntExtra("position", 0);
		setupToolbar();
		reloadImagePaths();
		showPager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_share) {
			// Shares with an empty subject line.
			shareImage("");
		} else if (id == R.id.action_del) {
			confirmDelete();
		} else {
			return super.onOptionsItemSelected(item);
		}
		// Handled ids return true; any other item goes to the superclass.
		return true;
	}

}
