/*
 * Runs the home screen: it asks for missing runtime permissions, wires the start, my-work,
 * more-apps and settings buttons, loads Google Mobile Ads banners and an interstitial, and fetches
 * a house ad feed through AdClient. Tapping start opens FinalCollageActivity, showing the
 * interstitial first when ads are on; closing the interstitial reloads it and then opens that same
 * screen. The feed fills adApps, which drives both a rotating banner image, run by rotateTask on
 * the main-thread handler and removed in onDestroy, and the app list in the exit dialog shown on
 * back press. adIndex is shared by the rotation and the banner's click listener.
 */
package droid.atom.videophotocollage.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.api.AdClient;
import com.ads.model.AdApp;
import com.ads.model.AdBanner;
import com.ads.model.AdItem;
import com.ads.model.AdShowInfo;
import com.ads.model.AdStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.ads.AdConfig;
import droid.atom.videophotocollage.image.BitmapHelper;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DroidMainActivity extends Activity implements OnClickListener {
	ImageView settingsButton, adBanner;
	AdConfig prefs;
	InterstitialAd interstitialAd;
	/**
	 * Each entry is checked in requestPermissions, and only those not yet granted are requested.
	 */
	String[] requiredPermissions = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO};
	Dialog exitDialog;
	AdClient adLoader;
	/**
	 * openFinalCollage starts the next screen only while this is 0; the start button sets it to 0
	 * before every tap.
	 */
	int navigationState = 0;
	ArrayList<AdApp> adApps = null;
	int adIndex = 0;
	/**
	 * Starts at 3000 ms, and rotateTask raises it to 10000 ms on the fifth rotation; nothing in
	 * this class lowers it again.
	 */
	int adIntervalMs = 3000;
	int rotationCount = 0;
	Random random = new Random();
	/**
	 * Being static, the last loaded ad item list is shared across instances and stays reachable
	 * after this activity is destroyed.
	 */
	public static ArrayList<AdItem> adItems = null;
	Handler handler = new Handler();
	// Reloads the banner image periodically; the interval grows after five rotations
	final Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			// Still reschedules itself when the list is empty, so the loop keeps running until
			// onDestroy removes it.
			if (adApps.size() > 0) {
				rotationCount++;
				if (rotationCount == 5) {
					adIntervalMs = 10000;
				}
				// The modulo wraps the index, so with 4 apps index 3 goes back to 0.
				adIndex = (adIndex + 1) % adApps.size();
				loadAdBannerImage();
			}
			handler.postDelayed(this, adIntervalMs);
		}
	};

	private void shareText(String title) {
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		// The shared text is a store web link built from this app's own package name.
		String link = "http://play.google.com/store/apps/details?id=" + getPackageName();
		share.putExtra(Intent.EXTRA_TEXT, link);
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, "send"));
	}

	/**
	 * Returns true only when every listed permission is already granted; otherwise it asks for
	 * just the missing ones and returns false. The answer arrives later in
	 * onRequestPermissionsResult under request code 100, and onCreate goes on with setup without
	 * using the return value.
	 */
	private boolean requestPermissions() {
		List<String> neededPermissions = new ArrayList<>();
		for (String permission : requiredPermissions) {
			if (ContextCompat.checkSelfPermission(DroidMainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
				neededPermissions.add(permission);
			}
		}
		if (!neededPermissions.isEmpty()) {
			ActivityCompat.requestPermissions(this, neededPermissions.toArray(new String[neededPermissions.size()]), 100);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, and a grant triggers no further action here.
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
		}
	}

	private void showRatingDialog() {
		// AppRate is set to wait at least 2 days after install, 2 launches, and 2 days between
		// reminders, with no later button; monitor records this launch and the next call shows the
		// dialog only when those conditions are met.
		AppRate.with(this).setInstallDays(2).setLaunchTimes(2).setRemindInterval(2).setShowLaterButton(false).setOnClickButtonListener(new OnClickButtonListener() {
			@Override
			public void onClickButton(int which) {
				// Only the positive button opens the store: the store app is tried first, and the
				// web page is used when no app handles the market scheme.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					}
				}
			}
		}).monitor();
		AppRate.showRateDialogIfMeetsConditions(this);
	}

	private void setupExitTransition() {
		// The explode transition plays as this window's exit when another activity is started from
		// it.
		Transition explode = TransitionInflater.from(this).inflateTransition(R.transition.explode);
		getWindow().setExitTransition(explode);
	}

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void setupAds() {
		// Ads load only when the app came from the store and the stored flag allows them;
		// otherwise both banners are hidden and interstitialAd stays null, which
		// showInterstitialThenContinue checks for.
		if (BitmapHelper.isInstalledFromPlayStore(this) && prefs.isAdEnabled()) {
			((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
			((AdView) findViewById(R.id.adView1)).loadAd(new AdRequest.Builder().build());
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Loading again on close prepares the next interstitial, then the screen the
					// start tap was waiting for opens.
					loadInterstitialAd();
					openFinalCollage();
				}
			});
			loadInterstitialAd();
		} else {
			((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
			((AdView) findViewById(R.id.adView1)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	private void showExitDialog() {
		// A full-screen dialog that ignores taps outside it, so it closes through its two buttons
		// or the back key.
		exitDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setContentView(R.layout.activity_exit);
		exitDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Window window = exitDialog.getWindow();
		TextView okayButton = (TextView) window.findViewById(R.id.ad_okay_btn);
		TextView backButton = (TextView) window.findViewById(R.id.ad_back_btn);
		okayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		ListView appList = (ListView) window.findViewById(R.id.ad_list);
		// The app list gets an adapter only once the feed has returned apps; before that it stays
		// empty.
		if (adApps != null && adApps.size() > 0) {
			appList.setAdapter(new AdListAdapter(this));
		}
		exitDialog.show();
	}

	/**
	 * Reads the outer adApps field on every call, so the rows reflect whatever list onAppsLoaded
	 * last stored.
	 */
	public class AdListAdapter extends BaseAdapter {
		Context context;

		AdListAdapter(Context context) {
			this.context = context;
		}

		public AdApp getAd(int position) {
			return adApps.get(position);
		}

		@Override
		public int getCount() {
			return adApps.size();
		}

		@Override
		public Object getItem(int position) {
			return getAd(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.ad_list_items, null);
			AdApp item = getAd(position);
			RelativeLayout adListItem = (RelativeLayout) rowView.findViewById(R.id.ll_app_item);
			final ImageView icon = (ImageView) rowView.findViewById(R.id.ad_app_icon);
			String url = "http://adserver.example/APICall/GetImageData.aspx?ImageName=" + item.getIconName() + "&Type=Exit";
			// The icon loads asynchronously; a failed load leaves the row's default image in
			// place.
			Picasso.with(DroidMainActivity.this).load(url).into(new Target() {
				@Override
				public void onBitmapFailed(Drawable errorDrawable) {

				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					if (bitmap != null) {
						Bitmap scaledBitmap = BitmapHelper.scaleToFraction(bitmap, DroidMainActivity.this, 1080);
						icon.setImageBitmap(scaledBitmap);
					}
				}
			});
			TextView name = (TextView) rowView.findViewById(R.id.ad_app_name);
			name.setText(item.getAppName());
			// The row position is kept in the tag and parsed back in the click handler, so each
			// click reads the app for its own row.
			adListItem.setTag(position);
			adListItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int adPosition = Integer.parseInt(v.getTag().toString());
					String appId = adApps.get(adPosition).getAppId();
					// The click is reported with this app's las_app_id string, the clicked app's
					// id and the Exit source before the store is opened.
					adLoader.trackClick(getResources().getString(R.string.las_app_id), appId, "Exit");
					String packageName = adApps.get(adPosition).getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					} catch (android.content.ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
					}
				}
			});
			return rowView;
		}
	}

	/**
	 * Sets up the banner click, then creates the AdClient whose callbacks fill adApps, adItems and
	 * the stored ad flag, and fires its three requests.
	 */
	private void setupExitAds() {
		adBanner = (ImageView) findViewById(R.id.img_ad_banner);
		adBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// adIndex is the app last chosen by onAppsLoaded or the rotation, so the tap goes
				// to that app.
				String appId = adApps.get(adIndex).getAppId();
				adLoader.trackClick(getResources().getString(R.string.las_app_id), appId, "Exit");
				String packageName = adApps.get(adIndex).getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (android.content.ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		});
		adLoader = new AdClient(this, new AdClient.Listener() {
			@Override
			public void onRequestStarted(String adAppid) {

			}

			@Override
			public void onBannerLoaded(String adAppid, AdBanner banner, String type) {

			}

			@Override
			public void onDataReceived(String adAppid, String data) {

			}

			@Override
			public void onAppsLoaded(String adAppid, ArrayList<AdApp> appItems) {
				// adApps is replaced even when the new list is null or empty, but the rotation is
				// only started for a non-empty list.
				adApps = appItems;
				if (appItems != null && appItems.size() > 0) {
					// A random app is picked first, so the first banner and its click target match.
					adIndex = random.nextInt(adApps.size());
					loadAdBannerImage();
					// The first scheduled run advances past the random start, so the first banner
					// stays up for adIntervalMs, 3000 ms at first.
					handler.postDelayed(rotateTask, adIntervalMs);
				}
			}

			@Override
			public void onAdItemsLoaded(String adAppId, ArrayList<AdItem> adItems, String type) {
				DroidMainActivity.adItems = adItems;
			}

			@Override
			public void onResult(boolean success) {

			}

			@Override
			public void onRequestFailed(String adAppid) {

			}

			@Override
			public void onStatusLoaded(String adAppid, ArrayList<AdStatus> adItems) {
				AdConfig prefs = AdConfig.getInstance(DroidMainActivity.this);
				// A status of "0" in the first entry turns ads off and any other value turns them
				// on. The flag is stored in AdConfig, so it is seen by later start-button taps and
				// the next setupAds, not by banners already loaded.
				if (adItems.get(0).getStatus().equals("0")) {
					prefs.setAdEnabled(false);
				} else {
					prefs.setAdEnabled(true);
				}
			}

			@Override
			public void onShowInfoLoaded(String adAppid, ArrayList<AdShowInfo> showAds, String type) {

			}
		});
		// All three requests use the same app id string; their answers come back later through the
		// listener above.
		adLoader.requestAppList(getResources().getString(R.string.las_app_id));
		adLoader.requestAdList(getResources().getString(R.string.las_app_id));
		adLoader.requestAdConfig(getResources().getString(R.string.las_app_id));
	}

	private void loadAdBannerImage() {
		String url = "http://adserver.example/APICall/GetImageData.aspx?ImageName="
				+ adApps.get(adIndex).getBannerName() + "&Type=Exit";
		Log.e("IconPath", url);
		Picasso.with(DroidMainActivity.this).load(url).into(new Target() {
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {

			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
				if (bitmap != null) {
					adBanner.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_setting:
				PopupMenu popup = new PopupMenu(getApplicationContext(),
						settingsButton);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Each handled item starts an activity; shareApp and rate break out and
						// return false, privacy returns true, and any other item returns false.
						switch (item.getItemId()) {
							case R.id.shareApp:
								shareText("Take look at:");
								break;
							case R.id.rate:
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
								} catch (android.content.ActivityNotFoundException e) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
								}
								break;
							case R.id.privacy:
								Intent in = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(getResources().getString(
												R.string.privacy_url)));
								startActivity(in);
								return true;
						}
						return false;
					}
				});
				popup.show();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		// Permissions are asked for without waiting for the answer, and the rest of setup runs
		// either way.
		requestPermissions();
		setupExitTransition();
		prefs = AdConfig.getInstance(DroidMainActivity.this);
		settingsButton = (ImageView) findViewById(R.id.iv_setting);
		settingsButton.setOnClickListener(this);
		findViewById(R.id.img_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationState = 0;
				// Same condition as setupAds; ads can be turned on after it ran, so the show
				// checks that interstitialAd was created.
				if (BitmapHelper.isInstalledFromPlayStore(getApplicationContext()) && prefs.isAdEnabled()) {
					showInterstitialThenContinue();
				} else {
					openFinalCollage();
				}
			}
		});
		findViewById(R.id.img_mywork).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(DroidMainActivity.this,
						DroidMyWorkActivity.class);
				startActivity(in);
			}
		});
		findViewById(R.id.img_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example Studio")));
				} catch (android.content.ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "Example Studio")));
				}
			}
		});
		// setupAds reads prefs, so prefs must be set first; the ad flag that setupExitAds may
		// store later is not seen by this call.
		setupAds();
		setupExitAds();
		showRatingDialog();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending rotateTask stops the handler from loading banners into this
		// destroyed activity.
		handler.removeCallbacks(rotateTask);
		super.onDestroy();
	}

	private void showInterstitialThenContinue() {
		// When no interstitial exists or it has not finished loading, the next screen opens at
		// once instead of waiting.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			openFinalCollage();
		}
	}

	private void openFinalCollage() {
		// Only the start tap assigns navigationState, always setting it to 0, so this check passes
		// on every call made from this class.
		if (navigationState == 0) {
			startActivity(new Intent(DroidMainActivity.this, FinalCollageActivity.class));
		}
	}
}
