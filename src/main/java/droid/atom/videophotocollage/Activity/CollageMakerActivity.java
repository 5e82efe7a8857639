/*
 * Builds an editable collage screen from the photo paths in AppConstants.selectedPaths. The photo
 * count picks a layout resource, and each photo goes into a matrix-scaled ImageView that can be
 * dragged, pinch-zoomed and rotated. Panels slide in to change background, aspect ratio, frame,
 * padding, stickers and styled text. Control runs onCreate → inflateCollageLayout → loadPhotos →
 * initViews, and picking another layout runs that chain again from setContentView, so all view
 * fields and listeners are rebound while the option indices, background and frame fields survive
 * and are reapplied. Text is drawn in a preview TextView and turned into a bitmap sticker, with
 * its settings kept in AppConstants.textStyles for later editing.
 */
package droid.atom.videophotocollage.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.adapter.ColorAdapter;
import droid.atom.videophotocollage.adapter.StickerAdapter;
import droid.atom.videophotocollage.adapter.StickerIconAdapter;
import droid.atom.videophotocollage.adapter.TextPatternAdapter;
import droid.atom.videophotocollage.adapter.TextStyleAdapter;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.BitmapHelper;
import droid.atom.videophotocollage.image.ImageUtils;
import droid.atom.videophotocollage.image.TextStyle;
import droid.atom.videophotocollage.ads.AdConfig;
import droid.atom.videophotocollage.view.StickerView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CollageMakerActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Number of selected photo paths. It picks the layout array in inflateCollageLayout and the
	 * icon set in currentLayoutIds, and it sets how many photo views loadPhotos fills;
	 * inflateCollageLayout sets no content view for counts outside 1 to 8.
	 */
	int photoCount;

	// AdMob
	InterstitialAd interstitialAd;
	/**
	 * Singleton ad settings; initAds reads them once to decide whether an interstitial is created
	 * at all.
	 */
	AdConfig adConfig;

	/**
	 * Cleared to null, with a gc request, each time the user picks another layout.
	 */
	Bitmap cachedBitmap1, cachedBitmap2, cachedBitmap3, cachedBitmap4, cachedBitmap5;

	/**
	 * Holds the pattern tile most recently decoded by updateTextPreview for the "pattern" fill
	 * mode.
	 */
	Bitmap patternBitmap;
	/**
	 * Unscaled frame decoded from a resource; null means no frame. It is kept so applyRatio and
	 * initViews can rescale it from the source to the main layout's current size, instead of
	 * scaling an already scaled copy again.
	 */
	Bitmap frameBitmap;
	/**
	 * Last tiled background picked from the strip; initViews reapplies it after a layout switch
	 * when hasBackground is set and useColorBackground is not.
	 */
	BitmapDrawable backgroundDrawable;

	/**
	 * Sticker views currently placed on stickerLayer. initViews replaces the list with an empty
	 * one after each layout inflation, because the old views belonged to the view tree that
	 * setContentView discarded.
	 */
	private ArrayList<StickerView> stickers;

	/*
	 * Views
	 */
	RelativeLayout.LayoutParams mainLayoutParams;
	/**
	 * mainLayout is sized by applyRatio, carries the background and is the view captureCollage
	 * draws, so everything inside it ends up in the saved image. stickerLayer hosts the stickers,
	 * and collageLayout gets the size padding.
	 */
	RelativeLayout mainLayout, stickerLayer, collageLayout;

	/**
	 * Horizontal strips that the populate methods clear and refill with one inflated item per
	 * option.
	 */
	LinearLayout layoutsContainer, backgroundsContainer, ratiosContainer, framesContainer, stickerCategoryLayout;

	/**
	 * Up to eight photo slots, filled in order by loadPhotos, plus the frame overlay drawn over
	 * the collage.
	 */
	ImageView photoView1, photoView2, photoView3, photoView4, photoView5, photoView6, photoView7, photoView8, frameView;

	GridView textStylesGrid, textColorGrid, textGradientGrid, textPatternGrid, textShadowColorGrid, stickerGrid;

	StickerAdapter stickerAdapter;

	/**
	 * sizeSeekBar drives collage padding; the three text bars write textSize, textAlpha (progress
	 * / 10) and shadowOffset.
	 */
	SeekBar sizeSeekBar, textSizeSeekBar, textOpacitySeekBar, textShadowSeekBar;
	EditText textInput;
	TextView previewText;

	Animation slideUpAnim, slideDownAnim, slideRightAnim, slideLeftAnim;

	/*
	 * Services and helpers
	 */
	ByteArrayOutputStream outputStream;
	BitmapFactory.Options decodeOptions;

	//Customizations fields
	float photoScale = 1.0F;

	/**
	 * Starts as the common_padding dimension in pixels divided by the screen density, which is its
	 * value in dp; for example 16 px at density 2 gives 8. The size seek bar later overwrites it
	 * with its raw progress, which setPadding uses as pixels.
	 */
	int padding;
	int bufferSize = 1048576;

	Runtime runtime = Runtime.getRuntime();

	/**
	 * Chooses what showSection does: 0 backgrounds, 1 ratios, 2 nothing, 3 stickers, 4 size
	 * settings, 5 open the text panel, 6 commit the text, 7 to 13 text tabs, 14 save and finish.
	 * onClick sets it before calling showSection or showAd, because the ad close callback reads it
	 * later.
	 */
	int sectionIndex = 0;
	/**
	 * Counts presses of the panel buttons and is never reset. Each third press (3, 6, 9…) goes
	 * through showAd; the frames button also counts but never shows an ad, so it shifts which
	 * later press lands on a multiple of three.
	 */
	int clickCount = 0;

	int stickerCategoryIndex = 0;
	View selectedStickerCategoryView = null;

	/**
	 * Position in the frames strip; 0 stands for no frame and clears the overlay.
	 */
	int frameIndex = 0;
	View selectedFrameView = null;

	/**
	 * Text settings kept between edits and copied into a TextStyle by saveText. textAlpha runs
	 * from 0 to 1 (seek progress / 10), and textSize is passed to TextView.setTextSize, so it is
	 * in sp.
	 */
	float textAlpha = 1.0F;
	float shadowOffset = 1.0F;
	int textSize = 30;
	int textColor = Color.BLACK;
	/**
	 * White with alpha 0, so no shadow shows until a shadow color is picked.
	 */
	int shadowColor = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
	int textStyleIndex = 0;
	int gradientIndex = 0;
	int patternIndex = 0;
	/**
	 * One of "color", "gradient" or "pattern"; whichever grid was clicked last decides how
	 * updateTextPreview fills the text.
	 */
	String textFillMode = "color";

	/**
	 * The highlighted text tab button; each tab press clears its highlight and moves it to the new
	 * button.
	 */
	View selectedTextOption = null;
	/**
	 * Mirrors the text field through its watcher and is what the preview displays.
	 */
	String textContent = "Preview";
	/**
	 * Tag of the text sticker being edited, set by onEdit. While it is non-empty, saveText updates
	 * that style and reuses the tag instead of creating a new entry; saveText then clears it.
	 */
	String editingTextTag;

	/**
	 * Resource ids behind the sticker grid. A grid position is looked up here, so this array has
	 * to change together with the adapter when the category changes.
	 */
	int stickerResIds[] = AppConstants.stickersFirstCategory;

	/**
	 * Gesture state shared by every photo view. savedMatrix is the matrix at gesture start,
	 * startSpacing and startAngle describe the first two-finger pose, and midPoint is the zoom
	 * pivot.
	 */
	private PointF startPoint = new PointF();
	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private float startSpacing = 1f;
	private float startAngle = 0;
	private float rotation = 0;
	private PointF midPoint = new PointF();
	private float touchStartX;
	/**
	 * Non-null only from a second finger going down until a finger lifts; rotation is applied only
	 * while it is set.
	 */
	private float[] pointerCoords = null;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * 0 means no gesture, DRAG a one-finger move, ZOOM a two-finger scale and rotate.
	 */
	private int touchMode = 0;
	/**
	 * The one sticker in edit mode, if any; selectSticker and captureCollage turn its edit state
	 * off.
	 */
	private StickerView selectedSticker;

	int layoutIndex = 0;
	View selectedLayoutView = null;

	int backgroundIndex = 0;
	View selectedBackgroundView = null;
	/**
	 * Record the chosen background so initViews can reapply it after a layout switch rebuilds
	 * mainLayout. useColorBackground picks backgroundColor over backgroundDrawable.
	 */
	boolean hasBackground = false;
	boolean useColorBackground = false;
	int backgroundColor = Color.WHITE;

	int ratioIndex = 0;
	View selectedRatioView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adConfig = AdConfig.getInstance(this);
		// Read before the first inflation because it chooses which layout family is used.
		photoCount = AppConstants.selectedPaths.size();
		padding = (int) (getResources().getDimension(R.dimen.common_padding) / getResources().getDisplayMetrics().density);
		outputStream = new ByteArrayOutputStream();
		// Decode settings prepared once for reuse; the temp buffer is 16 KB.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inMutable = true;
		decodeOptions.inTempStorage = new byte[16 * 1024];
		//Load slide animation resources
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		slideRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
		slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);

		initAds();
		// Starts the inflate → loadPhotos → initViews chain; no view field is set before this
		// call.
		inflateCollageLayout(0);
	}

	/**
	 * Straight-line distance between the first two pointers, so the event needs at least two. For
	 * example (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Sizes mainLayout from the screen width, which is always the longer side. Index 0 is 1:1, 1
	 * is 1:2, 2 is 2:1, 3 is 2:3, 4 is 3:2, 5 is 4:3 and 6 is 3:4 (width:height). On a 1080 px
	 * wide screen, index 4 gives 1080 × 720. Other indices leave the size unchanged.
	 */
	private void applyRatio(int ratioIndex) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		if (ratioIndex == 0) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = ImageUtils.getScreenWidth(this);
		} else if (ratioIndex == 1) {
			params.width = ImageUtils.getScreenWidth(this) / 2;
			params.height = ImageUtils.getScreenWidth(this);
		} else if (ratioIndex == 2) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = ImageUtils.getScreenWidth(this) / 2;
		} else if (ratioIndex == 3) {
			params.width = ImageUtils.getScreenWidth(this) * 2 / 3;
			params.height = ImageUtils.getScreenWidth(this);
		} else if (ratioIndex == 4) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = ImageUtils.getScreenWidth(this) * 2 / 3;
		} else if (ratioIndex == 5) {
			params.width = ImageUtils.getScreenWidth(this);
			params.height = ImageUtils.getScreenWidth(this) * 3 / 4;
		} else if (ratioIndex == 6) {
			params.width = ImageUtils.getScreenWidth(this) * 3 / 4;
			params.height = ImageUtils.getScreenWidth(this);
		}
		mainLayout.setLayoutParams(params);
		if (frameBitmap != null) {
			// getLayoutParams returns the object just set, with the new width and height, before
			// any layout pass, so the frame is scaled to the requested size and not the old
			// measured one.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			Bitmap newFrame = Bitmap.createScaledBitmap(frameBitmap, lp.width, lp.height, false);
			frameView.setImageBitmap(newFrame);
			System.gc();
		}
	}

	/**
	 * Wraps a bitmap in a StickerView under the given tag. If a sticker with that tag already
	 * exists, it is replaced, which is how an edited text sticker takes the place of the old one.
	 * The new sticker becomes the only one in edit mode.
	 */
	private void addSticker(Bitmap bitmap, String tag) {
		StickerView addedSticker = new StickerView(this);
		addedSticker.setIsText(false);
		addedSticker.setBitmap(bitmap);
		addedSticker.setTag(tag);
		addedSticker.setOperationListener(new StickerView.OperationListener() {

			@Override
			public void onSelected(StickerView sticker) {
				stickers.indexOf(sticker);
				selectedSticker.setInEdit(false);
				selectedSticker = sticker;
				selectedSticker.setInEdit(true);
			}

			@Override
			public void onMoved(StickerView sticker) {
				sticker.getTag().toString();
			}

			@Override
			public void onEdit(StickerView sticker) {
				// Only tags starting with "T" are text. Their stored style is loaded back into the
				// fields and controls, and editingTextTag is set so the next Done updates that
				// style.
				String stickerTag = sticker.getTag().toString();
				selectedSticker.setInEdit(true);
				if (stickerTag.startsWith("T")) {
					for (TextStyle existingStyle : AppConstants.textStyles) {
						if (stickerTag.equals(existingStyle.tag)) {
							editingTextTag = stickerTag;
							findViewById(R.id.include_text).setVisibility(View.VISIBLE);
							for (TextStyle style : AppConstants.textStyles) {
								if (stickerTag.equals(style.tag)) {
									shadowOffset = style.shadowOffset;
									textAlpha = style.alpha;
									textColor = style.textColor;
									shadowColor = style.shadowColor;
									textStyleIndex = style.fontIndex;
									// Setting the text fires the watcher, which updates
									// textContent. Each setProgress below fires its seek listener
									// when the value changes, writing the field again and
									// refreshing the preview.
									textInput.setText(style.text);
									textOpacitySeekBar.setProgress((int) (textAlpha * 10));
									textShadowSeekBar.setProgress((int) shadowOffset);
									textSize = style.textSize;
									textSizeSeekBar.setProgress(textSize);
									gradientIndex = style.gradientIndex;
									patternIndex = style.patternIndex;
									textFillMode = style.fillMode;
									updateTextPreview();
								}
							}
						}
					}
				}
			}

			@Override
			public void onDelete(StickerView sticker) {
				// Removes every view with this tag from the layer; the entry in the stickers list
				// stays until addSticker replaces a sticker with that tag.
				stickers.indexOf(sticker);
				String stickerName = sticker.getTag().toString();
				for (StickerView currentSticker : stickers) {
					if (stickerName.equals(currentSticker.getTag().toString())) {
						stickerLayer.removeView(currentSticker);
					}
				}
			}
		});
		// The loop stops right after the removal, so the list iterator never advances over a
		// changed list.
		for (StickerView sticker : stickers) {
			if (tag.equals(sticker.getTag().toString())) {
				stickerLayer.removeView(sticker);
				stickers.remove(sticker);
				break;
			}
		}
		// Passes the layer's own match-parent params, so the sticker view covers the whole sticker
		// layer.
		stickerLayer.addView(addedSticker, stickerLayer.getLayoutParams());
		stickers.add(addedSticker);
		selectSticker(addedSticker);
	}

	/**
	 * Stores the midpoint of the first two pointers; for example (100,200) and (300,400) give
	 * (200,300).
	 */
	private void midpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Keeps at most one sticker in edit mode by turning off the previous one first.
	 */
	private void selectSticker(StickerView activeSticker) {
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
		}
		selectedSticker = activeSticker;
		activeSticker.setInEdit(true);
	}

	/**
	 * Turns the preview TextView into a bitmap sticker and records its style. previewText must
	 * already be laid out, because a zero width or height makes createBitmap throw.
	 */
	private void saveText(String text) {
		Bitmap textBitmap = Bitmap.createBitmap(previewText.getWidth(), previewText.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		previewText.draw(canvas);
		TextStyle selectedTextStyle = new TextStyle();
		selectedTextStyle.textColor = textColor;
		selectedTextStyle.text = text;
		selectedTextStyle.shadowColor = shadowColor;
		selectedTextStyle.alpha = textAlpha;
		selectedTextStyle.shadowOffset = shadowOffset;
		selectedTextStyle.fontIndex = textStyleIndex;
		selectedTextStyle.fillMode = textFillMode;
		selectedTextStyle.gradientIndex = gradientIndex;
		selectedTextStyle.patternIndex = patternIndex;
		selectedTextStyle.textSize = textSize;
		// New text stickers get "T" plus a random number from 0 to 99999. If that matches an
		// existing tag, addSticker replaces that sticker.
		String tagName = "T" + new Random().nextInt(100000);
		// When an existing text is being edited, its stored style is updated in place and its tag
		// reused, and editingTextTag is cleared so the next Done creates a new text.
		if (!(editingTextTag == null || editingTextTag.isEmpty())) {
			for (TextStyle textStyle : AppConstants.textStyles) {
				if (editingTextTag.equals(textStyle.tag)) {
					textStyle.textColor = textColor;
					textStyle.text = text;
					textStyle.shadowColor = shadowColor;
					textStyle.alpha = textAlpha;
					textStyle.shadowOffset = shadowOffset;
					textStyle.fontIndex = textStyleIndex;
					textStyle.fillMode = textFillMode;
					textStyle.gradientIndex = gradientIndex;
					textStyle.patternIndex = patternIndex;
					textStyle.textSize = textSize;
				}
			}
			tagName = editingTextTag;
			editingTextTag = null;
		} else {
			selectedTextStyle.tag = tagName;
			AppConstants.textStyles.add(selectedTextStyle);
		}
		addSticker(textBitmap, tagName);
	}

	/**
	 * Angle of the line from the second pointer to the first, in degrees from -180 to 180. For
	 * example (10,10) against (0,0) gives 45.
	 */
	private float angle(MotionEvent event) {
		double deltaX = (event.getX(0) - event.getX(1));
		double deltaY = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * setContentView replaces the whole view tree, so loadPhotos, and through it initViews, must
	 * run again to find and wire the new views. With one photo there is a single layout, so
	 * layoutIndex is ignored.
	 */
	private void inflateCollageLayout(int layoutIndex) {
		switch (photoCount) {
			case 1:
				setContentView(R.layout.collage_one);
				loadPhotos();
				break;
			case 2:
				setContentView(AppConstants.layoutsTwoPhotos[layoutIndex]);
				loadPhotos();
				break;
			case 3:
				setContentView(AppConstants.layoutsThreePhotos[layoutIndex]);
				loadPhotos();
				break;
			case 4:
				setContentView(AppConstants.layoutsFourPhotos[layoutIndex]);
				loadPhotos();
				break;
			case 5:
				setContentView(AppConstants.layoutsFivePhotos[layoutIndex]);
				loadPhotos();
				break;
			case 6:
				setContentView(AppConstants.layoutsSixPhotos[layoutIndex]);
				loadPhotos();
				break;
			case 7:
				setContentView(AppConstants.layoutsSevenPhotos[layoutIndex]);
				loadPhotos();
				break;
			case 8:
				setContentView(AppConstants.layoutsEightPhotos[layoutIndex]);
				loadPhotos();
				break;
		}
	}

	/**
	 * Loads the next interstitial. It runs at start and after every close, so an ad can be ready
	 * by the next third press.
	 */
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * If ads are off (interstitialAd null) or none has loaded yet, the requested panel opens at
	 * once. Otherwise onAdClosed opens it after the ad.
	 */
	private void showAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			showSection();
		}
	}

	private void showSection() {
		if (sectionIndex == 0) {
			// Sections 0 to 5 slide one bottom panel up; section 2 does nothing because onClick
			// opens the frames panel itself.
			findViewById(R.id.include_backgrounds).startAnimation(slideUpAnim);
			findViewById(R.id.include_backgrounds).setVisibility(View.VISIBLE);
		} else if (sectionIndex == 1) {
			findViewById(R.id.include_ratios).startAnimation(slideUpAnim);
			findViewById(R.id.include_ratios).setVisibility(View.VISIBLE);
		} else if (sectionIndex == 2) {
			// the frames panel is opened directly in onClick
		} else if (sectionIndex == 3) {
			findViewById(R.id.include_stickers).startAnimation(slideUpAnim);
			findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
		} else if (sectionIndex == 4) {
			findViewById(R.id.include_size_settings).startAnimation(slideUpAnim);
			findViewById(R.id.include_size_settings).setVisibility(View.VISIBLE);
		} else if (sectionIndex == 5) {
			findViewById(R.id.include_text).startAnimation(slideUpAnim);
			findViewById(R.id.include_text).setVisibility(View.VISIBLE);
		} else if (sectionIndex == 6) {
			// Section 6 hides the text panel and turns the current text into a sticker.
			findViewById(R.id.include_text).startAnimation(slideDownAnim);
			findViewById(R.id.include_text).setVisibility(View.GONE);
			saveText(textInput.getText().toString());
		} else if (sectionIndex == 7) {
			// Sections 7 to 13 each show one of the eight text controls and hide the other seven,
			// so only the chosen tab's control is visible. The alignment row is never shown here.
			textInput.setVisibility(View.VISIBLE);
			textStylesGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
		} else if (sectionIndex == 8) {
			textStylesGrid.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
		} else if (sectionIndex == 9) {
			findViewById(R.id.ll_txt_size).setVisibility(View.VISIBLE);
			textStylesGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
		} else if (sectionIndex == 10) {
			findViewById(R.id.ll_text_color).setVisibility(View.VISIBLE);
			textStylesGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
		} else if (sectionIndex == 11) {
			textGradientGrid.setVisibility(View.VISIBLE);
			textStylesGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
		} else if (sectionIndex == 12) {
			textPatternGrid.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textStylesGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
		} else if (sectionIndex == 13) {
			findViewById(R.id.ll_text_shadow).setVisibility(View.VISIBLE);
			textStylesGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_text_color).setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			textGradientGrid.setVisibility(View.GONE);
			findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
			findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
			textPatternGrid.setVisibility(View.GONE);
		} else if (sectionIndex == 14) {
			// Section 14 draws the collage, saves it as a PNG and closes the screen.
			Bitmap collageBitmap = captureCollage();
			ImageUtils.saveAsPng(this, collageBitmap);
			finish();
		}
	}

	/**
	 * Ads are created only when the app came from the Play Store and the config allows them;
	 * otherwise interstitialAd stays null and showAd never shows one.
	 */
	private void initAds() {
		if (BitmapHelper.isInstalledFromPlayStore(this)) {
			if (adConfig.isAdEnabled()) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						// Asks for the next ad, then opens the panel whose index was stored before
						// the ad appeared.
						requestAd();
						showSection();
					}
				});
				requestAd();
			}
		}
	}

	/**
	 * Runs after every layout inflation. It looks up and wires all views of the new tree, then
	 * reapplies ratio, background and frame state that outlives the tree.
	 */
	private void initViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
		// Starts mainLayout as a centred square of screen width; applyRatio below resizes it to
		// the current ratio.
		mainLayoutParams = new RelativeLayout.LayoutParams(ImageUtils.getScreenWidth(this), ImageUtils.getScreenWidth(this));
		mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(mainLayoutParams);
		collageLayout = (RelativeLayout) findViewById(R.id.rl_collage);
		stickerLayer = (RelativeLayout) findViewById(R.id.rl_stickers);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.END_OF);
		stickerLayer.setLayoutParams(layoutParams);
		findViewById(R.id.btn_collage_back).setOnClickListener(this);
		layoutsContainer = (LinearLayout) findViewById(R.id.ll_layouts);
		populateLayouts();
		findViewById(R.id.btn_layouts).setOnClickListener(this);
		findViewById(R.id.btn_cancel_layout).setOnClickListener(this);
		backgroundsContainer = (LinearLayout) findViewById(R.id.ll_backgrounds);
		findViewById(R.id.btn_bgs).setOnClickListener(this);
		findViewById(R.id.btn_cancel_background).setOnClickListener(this);
		populateBackgrounds();
		ratiosContainer = (LinearLayout) findViewById(R.id.ll_ratios);
		findViewById(R.id.btn_ratio).setOnClickListener(this);
		findViewById(R.id.btn_cancel_ratio).setOnClickListener(this);
		populateRatios();
		framesContainer = (LinearLayout) findViewById(R.id.ll_frames);
		findViewById(R.id.btn_frames).setOnClickListener(this);
		findViewById(R.id.btn_cancel_frame).setOnClickListener(this);
		frameView = (ImageView) findViewById(R.id.photo_frame);
		populateFrames();
		findViewById(R.id.btn_cancel_text).setOnClickListener(this);
		findViewById(R.id.txt_done).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_left).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_center).setOnClickListener(this);
		findViewById(R.id.btn_txt_align_right).setOnClickListener(this);
		textStylesGrid = (GridView) findViewById(R.id.grid_text_styles);
		textColorGrid = (GridView) findViewById(R.id.grid_text_color);
		textGradientGrid = (GridView) findViewById(R.id.grid_text_gradient);
		textPatternGrid = (GridView) findViewById(R.id.grid_text_pattern);
		textShadowColorGrid = (GridView) findViewById(R.id.grid_text_shadow_color);
		textShadowSeekBar = (SeekBar) findViewById(R.id.seekbar_txt_shadow);
		textOpacitySeekBar = (SeekBar) findViewById(R.id.seekbar_txt_opacity);
		textSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_txt_size);
		StickerIconAdapter textGradientAdapter = new StickerIconAdapter(this, this);
		textGradientGrid.setAdapter(textGradientAdapter);
		// Gradient, pattern and plain color clicks each set textFillMode, so the last one clicked
		// decides the fill.
		textGradientGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > adapterView, View view, int index, long id) {
				gradientIndex = index;
				textFillMode = "gradient";
				updateTextPreview();
			}
		});
		TextPatternAdapter textPatternAdapter = new TextPatternAdapter(this);
		textPatternGrid.setAdapter(textPatternAdapter);
		textPatternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > adapterView, View view, int index, long id) {
				patternIndex = index;
				textFillMode = "pattern";
				updateTextPreview();
			}
		});
		textShadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The same offset in pixels is used for both the x and y shadow shift.
				shadowOffset = progress;
				updateTextPreview();
			}
		});
		textOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress to alpha, so progress 7 gives 0.7.
				textAlpha = progress / 10.0F;
				updateTextPreview();
			}
		});
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textSize = progress;
				updateTextPreview();
			}
		});
		textInput = (EditText) findViewById(R.id.edt_txt_text);
		previewText = (TextView) findViewById(R.id.txt_preview);
		textInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textContent = s.toString();
				updateTextPreview();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bindTextButtons();
		textStylesGrid.setAdapter(new TextStyleAdapter(this, this));
		textStylesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > adapterView, View view, int index, long id) {
				textStyleIndex = index;
				updateTextPreview();
			}
		});
		// One adapter instance feeds both the text color and shadow color grids; both map a
		// position into AppConstants.colors.
		ColorAdapter colorAdapter = new ColorAdapter(this, this);
		textColorGrid.setAdapter(colorAdapter);
		textShadowColorGrid.setAdapter(colorAdapter);
		textColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > adapterView, View view, int index, long id) {
				textColor = AppConstants.colors[index];
				textFillMode = "color";
				updateTextPreview();
			}
		});
		textShadowColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > adapterView, View view, int index, long id) {
				shadowColor = AppConstants.colors[index];
				updateTextPreview();
			}
		});
		stickers = new ArrayList<StickerView>();
		stickerCategoryLayout = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);
		stickerGrid = (GridView) findViewById(R.id.grid_sticker);
		findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		this.stickerAdapter = new StickerAdapter(this, AppConstants.stickersFirstCategory);
		stickerGrid.setAdapter(this.stickerAdapter);
		populateStickerCategories();
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > adapterView, View view, int index, long id) {
				// Image stickers get an "S" tag, so onEdit, which only handles "T" tags, ignores
				// them.
				String uniqueId = "S" + new Random().nextInt(100000);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), stickerResIds[index]);
				addSticker(bitmap, uniqueId);
				findViewById(R.id.include_stickers).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_cancel_settings).setOnClickListener(this);
		sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Padding follows the bar while dragging but is applied once on release, giving
				// one relayout instead of one per step.
				collageLayout.setPadding(padding, padding, padding, padding);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				padding = progress;
			}
		});
		findViewById(R.id.btn_create).setOnClickListener(this);
		// With one photo there is no layout choice, so that button is hidden and photo_blur_bg is
		// filled with an ImageUtils bitmap built from the same photo.
		if (photoCount == 1) {
			findViewById(R.id.btn_layouts).setVisibility(View.GONE);
			//Overlay photo blur
			ImageView blurView = (ImageView) findViewById(R.id.photo_blur_bg);
			Bitmap originalBitmap = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(0), this);
			Bitmap blurBitmap = ImageUtils.overlayCenteredSimple(originalBitmap, this, this);
			blurView.setImageBitmap(blurBitmap);
		}
		// Reapplies the ratio, background and frame chosen before a layout switch, because the new
		// mainLayout starts without them.
		applyRatio(ratioIndex);
		if (hasBackground) {
			if (useColorBackground) {
				mainLayout.setBackgroundColor(backgroundColor);
			} else {
				mainLayout.setBackgroundDrawable(backgroundDrawable);
			}
			collageLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		if (frameBitmap != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			Bitmap newFrame = Bitmap.createScaledBitmap(frameBitmap, lp.width, lp.height, false);
			frameView.setImageBitmap(newFrame);
			System.gc();
		}
	}

	/**
	 * Panel buttons set sectionIndex, count the press and open through showAd or showSection. For
	 * example background, ratio, then sticker makes the third press show an ad, and the sticker
	 * panel opens when the ad closes. Cancel buttons slide their panel down directly and are not
	 * counted.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_collage_back:
				finish();
				break;
			case R.id.btn_layouts:
				findViewById(R.id.include_layouts).startAnimation(slideUpAnim);
				findViewById(R.id.include_layouts).setVisibility(View.VISIBLE);
				break;
			case R.id.btn_cancel_layout:
				findViewById(R.id.include_layouts).startAnimation(slideDownAnim);
				findViewById(R.id.include_layouts).setVisibility(View.GONE);
				break;
			case R.id.btn_cancel_background:
				findViewById(R.id.include_backgrounds).startAnimation(slideDownAnim);
				findViewById(R.id.include_backgrounds).setVisibility(View.GONE);
				break;
			case R.id.btn_bgs:
				sectionIndex = 0;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				break;
			case R.id.btn_ratio:
				sectionIndex = 1;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				break;
			case R.id.btn_cancel_ratio:
				findViewById(R.id.include_ratios).startAnimation(slideDownAnim);
				findViewById(R.id.include_ratios).setVisibility(View.GONE);
				break;
			case R.id.btn_setting:
				sectionIndex = 4;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				break;
			case R.id.btn_cancel_settings:
				findViewById(R.id.include_size_settings).startAnimation(slideDownAnim);
				findViewById(R.id.include_size_settings).setVisibility(View.GONE);
				break;
			case R.id.btn_frames:
				// Frames opens its panel directly but still counts toward the ad cycle.
				sectionIndex = 2;
				clickCount++;
				findViewById(R.id.include_frames).startAnimation(slideUpAnim);
				findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
				break;
			case R.id.btn_cancel_frame:
				findViewById(R.id.include_frames).startAnimation(slideDownAnim);
				findViewById(R.id.include_frames).setVisibility(View.GONE);
				break;
			case R.id.btn_text:
				sectionIndex = 5;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				break;
			case R.id.txt_done:
				sectionIndex = 6;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				break;
			case R.id.btn_cancel_text:
				findViewById(R.id.include_text).startAnimation(slideDownAnim);
				findViewById(R.id.include_text).setVisibility(View.GONE);
				break;
			case R.id.btn_text_add:
				if (selectedTextOption != null) {
					selectedTextOption.setSelected(false);
				}
				sectionIndex = 7;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				// Text tabs move the selected highlight to the pressed button so one tab shows as
				// active.
				view.setSelected(true);
				selectedTextOption = view;
				break;
			case R.id.btn_text_style:
				sectionIndex = 8;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				if (selectedTextOption != null) {
					selectedTextOption.setSelected(false);
				}
				view.setSelected(true);
				selectedTextOption = view;
				break;
			case R.id.btn_text_size:
				sectionIndex = 9;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				if (selectedTextOption != null) {
					selectedTextOption.setSelected(false);
				}
				view.setSelected(true);
				selectedTextOption = view;
				break;
			case R.id.btn_text_color:
				sectionIndex = 10;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				if (selectedTextOption != null) {
					selectedTextOption.setSelected(false);
				}
				view.setSelected(true);
				selectedTextOption = view;
				break;
			case R.id.btn_text_gradient:
				sectionIndex = 11;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				if (selectedTextOption != null) {
					selectedTextOption.setSelected(false);
				}
				view.setSelected(true);
				selectedTextOption = view;
				break;
			case R.id.btn_text_pattern:
				sectionIndex = 12;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				if (selectedTextOption != null) {
					selectedTextOption.setSelected(false);
				}
				view.setSelected(true);
				selectedTextOption = view;
				break;
			case R.id.btn_text_shadow:
				sectionIndex = 13;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				if (selectedTextOption != null) {
					selectedTextOption.setSelected(false);
				}
				view.setSelected(true);
				selectedTextOption = view;
				break;
			case R.id.btn_sticker:
				sectionIndex = 3;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				break;
			case R.id.btn_cancel_stickers:
				findViewById(R.id.include_stickers).startAnimation(slideDownAnim);
				findViewById(R.id.include_stickers).setVisibility(View.GONE);
				break;
			case R.id.btn_create:
				sectionIndex = 14;
				clickCount++;
				if (clickCount % 3== 0) {
					showAd();
				} else {
					showSection();
				}
				break;
		}
	}

	/**
	 * Builds one item per category icon and stores its position in the tag. A click swaps the grid
	 * adapter and stickerResIds together so grid positions match resource ids. Positions above 5
	 * keep the previous category.
	 */
	private void populateStickerCategories() {
		stickerCategoryLayout.removeAllViews();
		for (int i = 0; i < AppConstants.stickerCategoryIcons.length; i++) {
			View itemView = getLayoutInflater().inflate(R.layout.sticker_icon_scroll_layout, null);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View itemView) {
					// The tag is set further down as an Integer and read back at click time
					// through toString and parseInt.
					int itemIndex = Integer.parseInt(itemView.getTag().toString());
					if (selectedStickerCategoryView != null) {
						selectedStickerCategoryView.setSelected(false);
					}
					itemView.setSelected(true);
					selectedStickerCategoryView = itemView;
					stickerCategoryIndex = itemIndex;
					if ( stickerCategoryIndex == 0)
					{
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppConstants.stickersFirstCategory);
						stickerResIds = AppConstants.stickersFirstCategory;
					}
					else if ( stickerCategoryIndex == 1)
					{
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppConstants.stickersSecondCategory);
						stickerResIds = AppConstants.stickersSecondCategory;
					}
					else if ( stickerCategoryIndex == 2)
					{
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppConstants.stickersThirdCategory);
						stickerResIds = AppConstants.stickersThirdCategory;
					}
					else if ( stickerCategoryIndex == 3)
					{
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppConstants.stickersFourthCategory);
						stickerResIds = AppConstants.stickersFourthCategory;
					}
					else if ( stickerCategoryIndex == 4)
					{
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppConstants.stickersFifthCategory);
						stickerResIds = AppConstants.stickersFifthCategory;
					}
					else if ( stickerCategoryIndex == 5)
					{
						stickerAdapter = new StickerAdapter(CollageMakerActivity.this, AppConstants.stickersSixthCategory);
						stickerResIds = AppConstants.stickersSixthCategory;
					}
					stickerGrid.setAdapter(stickerAdapter);
					stickerGrid.setVisibility(View.VISIBLE);
				}
			});
			if (i == stickerCategoryIndex) {
				itemView.setSelected(true);
				selectedStickerCategoryView = itemView;
			}
			ImageView imageView = (ImageView) itemView.findViewById(R.id.img_scroll_sticker_icon);
			imageView.setImageResource(AppConstants.stickerCategoryIcons[i]);
			itemView.setTag( i );
			stickerCategoryLayout.addView(itemView);
		}
	}

	/**
	 * Item 0 removes the frame; any other item decodes that frame and stretches it to mainLayout's
	 * current size. Each item's thumbnail is a square crop made by ImageUtils.
	 */
	private void populateFrames() {
		framesContainer.removeAllViews();
		for (int i = 0; i < AppConstants.frames.length; i++) {
			View itemView = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View itemView) {
					int itemIndex = Integer.parseInt(itemView.getTag().toString());
					if (selectedFrameView != null) {
						selectedFrameView.setSelected(false);
					}
					itemView.setSelected(true);
					selectedFrameView = itemView;
					frameIndex = itemIndex;
					if (itemIndex == 0) {
						frameView.setImageDrawable(null);
						frameBitmap = null;
					} else {
						frameBitmap = BitmapFactory.decodeResource(getResources(), AppConstants.frames[itemIndex]);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
						Bitmap newFrame = Bitmap.createScaledBitmap(frameBitmap, lp.width, lp.height, false);
						frameView.setImageBitmap(newFrame);
					}
				}
			});
			ImageView imageView = (ImageView) itemView.findViewById(R.id.img_layout);
			Bitmap frameSource = BitmapFactory.decodeResource(getResources(), AppConstants.frames[i]);
			imageView.setImageBitmap(ImageUtils.cropToSquare(frameSource, this));
			if (i == frameIndex) {
				itemView.setSelected(true);
				selectedFrameView = itemView;
			}
			itemView.setTag(i);
			framesContainer.addView(itemView);
		}
	}

	/**
	 * Applies every text setting from the fields on each call, so the order in which settings were
	 * changed never matters.
	 */
	private void updateTextPreview() {
		previewText.setText(textContent);
		previewText.setAlpha(textAlpha);
		Typeface typeFaceStyle = Typeface.createFromAsset(getAssets(), AppConstants.fontPaths[textStyleIndex]);
		previewText.setTypeface(typeFaceStyle);
		// Shadow blur radius is fixed at 4, and shadowOffset moves it equally right and down.
		previewText.setShadowLayer(4, shadowOffset, shadowOffset, shadowColor);
		previewText.setTextSize(textSize);
		if (textFillMode.equals("color")) {
			// A shader on the paint takes the place of the text color, so color mode has to remove
			// any gradient or pattern shader first.
			previewText.getPaint().setShader(null);
			previewText.setTextColor(textColor);
		} else if (textFillMode.equals("gradient")) {
			Bitmap gradientBitmap = BitmapFactory.decodeResource(getResources(), AppConstants.gradients[gradientIndex]);
			// The tile repeats in both directions from the view's origin, so longer or larger text
			// keeps being filled.
			Shader shader = new BitmapShader(gradientBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			previewText.getPaint().setShader(shader);
		} else if (textFillMode.equals("pattern")) {
			patternBitmap = BitmapFactory.decodeResource(getResources(), AppConstants.textPatterns[patternIndex]);
			Shader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			previewText.getPaint().setShader(shader);
		}
	}

	/**
	 * These text tab buttons all route into onClick, which assigns each one its section index.
	 */
	private void bindTextButtons() {
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_text_add).setOnClickListener(this);
		findViewById(R.id.btn_text_color).setOnClickListener(this);
		findViewById(R.id.btn_text_gradient).setOnClickListener(this);
		findViewById(R.id.btn_text_pattern).setOnClickListener(this);
		findViewById(R.id.btn_text_shadow).setOnClickListener(this);
		findViewById(R.id.btn_text_size).setOnClickListener(this);
		findViewById(R.id.btn_text_style).setOnClickListener(this);
	}

	/**
	 * A click stores ratioIndex, so the choice survives layout switches, and resizes mainLayout at
	 * once.
	 */
	private void populateRatios() {
		ratiosContainer.removeAllViews();
		for (int i = 0; i < AppConstants.ratioIcons.length; i++) {
			View itemView = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View itemView) {
					int itemIndex = Integer.parseInt(itemView.getTag().toString());
					if (selectedRatioView != null) {
						selectedRatioView.setSelected(false);
					}
					itemView.setSelected(true);
					selectedRatioView = itemView;
					ratioIndex = itemIndex;
					applyRatio(itemIndex);
				}
			});
			ImageView imageView = (ImageView) itemView.findViewById(R.id.img_layout);
			imageView.setImageResource(AppConstants.ratioIcons[i]);
			if (i == ratioIndex) {
				itemView.setSelected(true);
				selectedRatioView = itemView;
			}
			itemView.setTag(i);
			ratiosContainer.addView(itemView);
		}
	}

	/**
	 * Item 0 opens the color picker without alpha. Other items tile a resource image across
	 * mainLayout and make collageLayout transparent so that background shows through.
	 */
	private void populateBackgrounds() {
		backgroundsContainer.removeAllViews();
		for (int i = 0; i < AppConstants.backgrounds.length; i++) {
			View itemView = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View itemView) {
					int itemIndex = Integer.parseInt(itemView.getTag().toString());
					if (selectedBackgroundView != null) {
						selectedBackgroundView.setSelected(false);
					}
					itemView.setSelected(true);
					selectedBackgroundView = itemView;
					backgroundIndex = itemIndex;
					if (itemIndex == 0) {
						pickBackgroundColor(false);
					} else {
						hasBackground = true;
						useColorBackground = false;
						Bitmap background = BitmapFactory.decodeResource(getResources(), AppConstants.backgrounds[itemIndex]);
						BitmapDrawable tiledBackground = new BitmapDrawable(background);
						tiledBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						backgroundDrawable = tiledBackground;
						mainLayout.setBackgroundDrawable(tiledBackground);
						collageLayout.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			});
			ImageView imageView = (ImageView) itemView.findViewById(R.id.img_layout);
			imageView.setImageResource(AppConstants.backgrounds[i]);
			if (i == backgroundIndex) {
				itemView.setSelected(true);
				selectedBackgroundView = itemView;
			}
			itemView.setTag(i);
			backgroundsContainer.addView(itemView);
		}
	}

	/**
	 * Picking a layout re-inflates the whole screen, including this strip. Because layoutIndex is
	 * stored first, the rebuilt strip marks the same item as selected.
	 */
	private void populateLayouts() {
		layoutsContainer.removeAllViews();
		for (int i = 0; i < currentLayoutIds().length; i++) {
			View itemView = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View itemView) {
					int itemIndex = Integer.parseInt(itemView.getTag().toString());
					if (selectedLayoutView != null) {
						selectedLayoutView.setSelected(false);
					}
					itemView.setSelected(true);
					selectedLayoutView = itemView;
					layoutIndex = itemIndex;
					cachedBitmap1 = null;
					cachedBitmap4 = null;
					cachedBitmap2 = null;
					cachedBitmap5 = null;
					cachedBitmap3 = null;
					System.gc();
					inflateCollageLayout(itemIndex);
				}
			});
			ImageView imageView = (ImageView) itemView.findViewById(R.id.img_layout);
			imageView.setImageResource(currentLayoutIds()[i]);
			if (i == layoutIndex) {
				itemView.setSelected(true);
				selectedLayoutView = itemView;
			}
			itemView.setTag(i);
			layoutsContainer.addView(itemView);
		}
	}

	/**
	 * One photo maps to the two-photo icons, though that strip's button is hidden then; 8 and any
	 * count not in 1 to 7 map to the eight-photo icons.
	 */
	private int[] currentLayoutIds() {
		return photoCount == 1 ? AppConstants.layoutIconsTwoPhotos : photoCount == 2 ? AppConstants.layoutIconsTwoPhotos : photoCount == 3 ? AppConstants.layoutIconsThreePhotos : photoCount == 4 ? AppConstants.layoutIconsFourPhotos : photoCount == 5 ? AppConstants.layoutIconsFivePhotos : photoCount == 6 ? AppConstants.layoutIconsSixPhotos : photoCount == 7 ? AppConstants.layoutIconsSevenPhotos : AppConstants.layoutIconsEightPhotos;
	}

	/**
	 * Turns off the active sticker's edit state so it is drawn without it, then draws mainLayout
	 * with background, photos, frame and stickers into a bitmap of its laid-out size.
	 */
	public Bitmap captureCollage() {
		if(selectedSticker != null)
		{
			selectedSticker.setInEdit(false);
		}
		Bitmap bitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mainLayout.draw(canvas);
		return bitmap;
	}

	/**
	 * The MATRIX scale type makes the view draw with the matrix that onTouch sets, and the touch
	 * listener lets a photo be moved inside its slot.
	 */
	public void makeTouchable(ImageView view) {
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		view.setClickable(true);
	}

	/**
	 * One touch handler serves every photo view. imageMatrix is a single field shared by all of
	 * them, and each gesture starts from the touched view's own matrix. Returning true consumes
	 * the event, so the view keeps getting the MOVE and UP events of the gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageView imageView = (ImageView) view;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The shared matrix may still hold another photo's transform, so each gesture
				// reloads it from the touched view.
				touchStartX = event.getX();
				imageMatrix.set(imageView.getImageMatrix());
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = DRAG;
				pointerCoords = null;
				if(selectedSticker != null)
				{
					selectedSticker.setInEdit(false);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startSpacing = spacing(event);
				// Zoom starts only when the fingers are more than 10 px apart; a tiny starting
				// spacing would turn small moves into huge scale ratios.
				if (startSpacing > 10.0f) {
					savedMatrix.set(imageMatrix);
					midpoint(midPoint, event);
					touchMode = ZOOM;
				}
				pointerCoords = new float[4];
				pointerCoords[0] = event.getX(0);
				pointerCoords[1] = event.getX(1);
				pointerCoords[2] = event.getY(0);
				pointerCoords[3] = event.getY(1);
				startAngle = angle(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				float touchEndX = event.getX();
				if ((touchStartX - touchEndX) == 0) {
					if (imageView.getDrawable() != null) {
					}
				}
				// Lifting any finger ends the gesture, so another move does nothing until the next
				// first-finger down.
				touchMode = 0;
				pointerCoords = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == DRAG) {
					//single finger drag moves the photo
					imageMatrix.set(savedMatrix);
					float moveX = event.getX() - startPoint.x;
					float moveY = event.getY() - startPoint.y;
					imageMatrix.postTranslate(moveX, moveY);
				} else if (touchMode == ZOOM) {
					float newSpacing = spacing(event);
					if (newSpacing > 10f) {
						imageMatrix.set(savedMatrix);
						// The scale is relative to the start spacing, so spreading from 200 to 300
						// px scales by 1.5 around the first midpoint.
						float scale = newSpacing / startSpacing;
						imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
					if (pointerCoords != null && event.getPointerCount() == 2) {
						rotation = angle(event);
						// Rotates by the change in finger angle since the second finger went down,
						// around the centre of the view.
						float rotate = rotation - startAngle;
						float[] matrixValues = new float[9];
						imageMatrix.getValues(matrixValues);
						imageMatrix.postRotate(rotate, imageView.getWidth() / 2, imageView.getHeight() / 2);
					}
				}
				break;
		}
		// The matrix is written back on every event, including down and up.
		imageView.setImageMatrix(imageMatrix);
		return true;
	}

	/**
	 * Opens with the current color. The default is opaque white as an ARGB int. Cancel leaves
	 * the previous background as it was.
	 */
	public void pickBackgroundColor(boolean includeAlpha) {
		AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(this, backgroundColor, includeAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// Records the color and flags so initViews can repaint it after a layout switch;
				// collageLayout is made transparent so the color shows.
				backgroundColor = color;
				hasBackground = true;
				useColorBackground = true;
				mainLayout.setBackgroundColor(backgroundColor);
				collageLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		colorPickerDialog.show();
	}

	/**
	 * Fills photo_1 to photo_n from the first n paths (n = photoCount, at most 8), tags them "1"
	 * to "8" and makes each touchable. The current layout must contain an ImageView with each of
	 * those ids. initViews always runs afterwards, even when there are no photos.
	 */
	public void loadPhotos() {
		if (photoCount > 0) {
			//Show photo 1
			photoView1 = (ImageView) findViewById(R.id.photo_1);
			Bitmap photoBitmap1 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(0), this);
			photoView1.setImageBitmap(photoBitmap1);
			photoView1.setTag("1");
			makeTouchable(photoView1);
			System.gc();
			//Show photo 2
			if (photoCount > 1) {
				photoView2 = (ImageView) findViewById(R.id.photo_2);
				Bitmap photoBitmap2 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(1), this);
				photoView2.setImageBitmap(photoBitmap2);
				photoView2.setTag("2");
				makeTouchable(photoView2);
				System.gc();
				//Show photo 3
				if (photoCount > 2) {
					photoView3 = (ImageView) findViewById(R.id.photo_3);
					Bitmap photoBitmap3 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(2), this);
					photoView3.setImageBitmap(photoBitmap3);
					photoView3.setTag("3");
					makeTouchable(photoView3);
					System.gc();
					//Show photo 4
					if (photoCount > 3) {
						photoView4 = (ImageView) findViewById(R.id.photo_4);
						Bitmap photoBitmap4 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(3), this);
						photoView4.setImageBitmap(photoBitmap4);
						photoView4.setTag("4");
						makeTouchable(photoView4);
						System.gc();
						//Show photo 5
						if (photoCount > 4) {
							photoView5 = (ImageView) findViewById(R.id.photo_5);
							Bitmap photoBitmap5 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(4), this);
							photoView5.setImageBitmap(photoBitmap5);
							photoView5.setTag("5");
							makeTouchable(photoView5);
							System.gc();
							//Show photo 6
							if (photoCount > 5) {
								photoView6 = (ImageView) findViewById(R.id.photo_6);
								Bitmap photoBitmap6 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(5), this);
								photoView6.setImageBitmap(photoBitmap6);
								photoView6.setTag("6");
								makeTouchable(photoView6);
								System.gc();
								//Show photo 7
								if (photoCount > 6) {
									photoView7 = (ImageView) findViewById(R.id.photo_7);
									Bitmap photoBitmap7 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(6), this);
									photoView7.setImageBitmap(photoBitmap7);
									photoView7.setTag("7");
									makeTouchable(photoView7);
									System.gc();
									//Show photo 8
									if (photoCount > 7) {
										photoView8 = (ImageView) findViewById(R.id.photo_8);
										Bitmap photoBitmap8 = ImageUtils.loadScaledBitmap(AppConstants.selectedPaths.get(7), this);
										photoView8.setImageBitmap(photoBitmap8);
										photoView8.setTag("8");
										makeTouchable(photoView8);
										System.gc();
									}
								}
							}
						}
					}
				}
			}
		}
		initViews();
	}
}
