/*
 * Plays back a finished video whose path arrives as the "path" extra, and offers save, share and
 * rate actions. onCreate sizes the video view to a square of the screen width and shows a cropped
 * thumbnail over it until play is first tapped. setupAds loads a banner and an interstitial only
 * when the app was installed from the Play Store and ads are enabled; otherwise it hides the
 * banner. A save tap shows the interstitial when one is loaded, and closing it, or having none,
 * leads to onSaveComplete.
 */
package droid.atom.videophotocollage.Activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.ads.AdConfig;
import droid.atom.videophotocollage.image.BitmapHelper;
import droid.atom.videophotocollage.image.ImageUtils;

import java.io.File;

public class ShareActivity extends Activity implements OnClickListener {
	AdConfig helper;
	VideoView videoView;
	ImageView playPauseButton;
	ImageView thumbnailView;
	ImageView saveButton;
	ImageView moreButton;
	InterstitialAd interstitialAd;
	String videoPath;
	/**
	 * onSaveComplete acts only while this holds 10, its starting value; the save click sets it to
	 * 0.
	 */
	int saveState = 10;	


	/**
	 * The banner view is looked up in both branches. It is loaded when ads apply and hidden
	 * otherwise, so it takes no space.
	 */
	private void setupAds() {

		if ( BitmapHelper.isInstalledFromPlayStore(ShareActivity.this) && helper.isAdEnabled()) {
			AdView adfooter = (AdView) findViewById(R.id.adMobBView);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adfooter.loadAd(adRequest);

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
	
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// A replacement ad is requested before continuing, so a later save can show
					// one.
					requestAd();
					onSaveComplete();
				}
			});
			requestAd();
		}else {
			AdView adfooter = (AdView) findViewById(R.id.adMobBView);
			adfooter.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Requires interstitialAd to be non-null; setupAds creates it and calls this only after doing
	 * so.
	 */
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitialAd.loadAd(adRequest);
	}
	
	private void showAdOrProceed() {
		// Callers must check interstitialAd for null first, as the save click does.
		if ( interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			onSaveComplete();
		}
	}

	private void onSaveComplete() {
		if ( saveState == 10) {
			Toast.makeText(ShareActivity.this, "Video Saved to : " + videoPath, Toast.LENGTH_SHORT).show();
	        // The reveal grows from the video view's centre out to a radius equal to its larger
	        // side. Example: left 0, right 1080, top 200 and bottom 1280 give cx 540, cy 740 and
	        // finalRadius 1080.
	        final int cx = (videoView.getLeft() + videoView.getRight()) / 2;
	        final int cy = (videoView.getTop() + videoView.getBottom()) / 2;

	        final int initialRadius = 0;
	        final int finalRadius = Math.max(videoView.getWidth(), videoView.getHeight());

	        final Animator animator = ViewAnimationUtils.createCircularReveal(videoView, cx, cy, initialRadius, finalRadius);
	        animator.start();
		}
	}
	
	public void shareVideo() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by :" + getResources().getString(R.string.app_name));
		// The file is shared as a file URI, and the receiving app is granted read permission.
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
		shareIntent.setType("video/mp4");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "send"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				return;
			case R.id.btn_rate:
				try {
					// The market scheme needs a store app to handle it; if none does,
					// ActivityNotFoundException switches to the web listing.
					Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(rate);
				} catch (ActivityNotFoundException anfe) {
					Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
					startActivity(rate);
				}
				break;
			case R.id.img_more:
				shareVideo();
				break;
			case R.id.iv_save:
				Toast.makeText(ShareActivity.this, "Saved to : " + videoPath, Toast.LENGTH_SHORT).show();
				saveState = 0;
				if( interstitialAd != null) {
					showAdOrProceed();
				} else {
					onSaveComplete();
				}
				
				break;
			case R.id.img_play_pause:
				// The thumbnail overlay is hidden on the first tap and is not shown again.
				thumbnailView.setVisibility(View.GONE);
				if (videoView.isPlaying()) {
					playPauseButton.setImageResource(R.drawable.pause);
					videoView.pause();
				} else {
					playPauseButton.setImageResource(R.drawable.play);
					videoView.start();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share);
		helper = AdConfig.getInstance(this);
		videoView = (VideoView) findViewById(R.id.videoview);
		playPauseButton = (ImageView) findViewById(R.id.img_play_pause);
		thumbnailView = (ImageView) findViewById(R.id.img_thumbnail);
		playPauseButton.setOnClickListener(this);
		saveButton = (ImageView) findViewById(R.id.iv_save);
		moreButton = (ImageView) findViewById(R.id.img_more);
		videoPath = getIntent().getStringExtra("path");
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.setZOrderOnTop(true);

		// extractThumbnail centre-crops the frame to a square of the screen width, matching the
		// video view size set below.
		Bitmap imageThumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

		imageThumb = ThumbnailUtils.extractThumbnail(imageThumb, ImageUtils.getScreenWidth(this), ImageUtils.getScreenWidth(this));
		thumbnailView.setImageBitmap(imageThumb);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		// Width and height both take the screen width, so the player is square.
		params.width = displaymetrics.widthPixels;
		params.height = displaymetrics.widthPixels;
		videoView.setLayoutParams(params);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.iv_save).setOnClickListener(this);
		findViewById(R.id.img_more).setOnClickListener(this);
		findViewById(R.id.btn_rate).setOnClickListener(this);
		
		setupAds();
	}

}
