/*
 * Builds a slideshow video from the photo paths in AppConstants.selectedCollages and lets the user
 * decorate it first. onCreate shows the first photo and starts PhotoLoadTask, which decodes every
 * photo into AppConstants.collageItems and then copies and marks the ffmpeg asset executable.
 * Toolbar taps go through onClick, which stores an action code in curr and runs updateUI either
 * directly or, on every third counted tap, after an interstitial closes. A Handler-driven
 * slideshowTask cycles the preview, while frame, overlay, image-sticker and text-sticker layers
 * sit over it in fl_main. The done button runs ExportVideoTask, which merges each photo with those
 * layers into numbered JPEGs, runs ffmpeg over them and opens ShareActivity with the video path.
 */
package droid.atom.videophotocollage.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.ads.AdConfig;
import droid.atom.videophotocollage.adapter.ColorAdapter;
import droid.atom.videophotocollage.adapter.StickerIconAdapter;
import droid.atom.videophotocollage.adapter.TextPatternAdapter;
import droid.atom.videophotocollage.adapter.TextStyleAdapter;
import droid.atom.videophotocollage.view.StickerView;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AudioHolder;
import droid.atom.videophotocollage.image.BitmapHelper;
import droid.atom.videophotocollage.image.ImageItem;
import droid.atom.videophotocollage.image.ImageUtils;
import droid.atom.videophotocollage.image.TextStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * A single onClick handles every button that onCreate and bindTextButtons register with this, so
 * adding a button means both registering it and adding a case.
 */
public class VideoMakingActivity extends Activity implements View.OnClickListener{

    /**
     * Shared holder from AudioHolder.getInstance(); its player field is the MediaPlayer for
     * preview audio, created lazily by the PLAY action and released by the BACK action and
     * onDestroy.
     */
    private AudioHolder audioHolder;

    /**
     * Looked up in onCreate from R.id.progressBar.
     */
    ProgressBar progressBar;

    /**
     * The time option TextView that is highlighted now; onCreate starts it at txt_2, which matches
     * the default slideDelay of 2.
     */
    TextView selectedTimeOption;

    /**
     * Created with the activity and executed once from onCreate; an AsyncTask instance can run
     * only one time.
     */
    PhotoLoadTask loadTask = new PhotoLoadTask();

    /**
     * Kept in the same order as the children of stickerLayer, so the last entry is the topmost
     * sticker.
     */
    private ArrayList<StickerView> stickers;
    /**
     * The sticker in edit mode, if any; it is taken out of edit mode when the empty preview is
     * tapped and before export draws the sticker layer.
     */
    private StickerView currentSticker;

    /**
     * Modal dialog shown while PhotoLoadTask decodes the photos; that task dismisses it in
     * onPostExecute.
     */
    ProgressDialog loadImageDialog;

    /**
     * Shows the current slideshow photo.
     */
    ImageView img_preview;

    ImageView btn_play_pause;

    FrameLayout fl_main;


    /**
     * Decode options shared by the first preview decode and PhotoLoadTask; inSampleSize 2 halves
     * both sides, so a 4000x3000 photo decodes at 2000x1500.
     */
    BitmapFactory.Options options;
    /**
     * FrameLayout fl_stickerview that holds every StickerView; exportVideo draws it as one bitmap
     * over each photo.
     */
    FrameLayout stickerLayer;


    /**
     * slideUp plays when updateUI opens a bottom panel and slideDown when a cancel button closes
     * one.
     */
    Animation slideDown, slideUp, slideRight, slideLeft;

    /**
     * fl_main's layout params, set to a square as wide as the screen in onCreate and reused as the
     * size of every added sticker view.
     */
    ViewGroup.LayoutParams layoutParams;

    /**
     * Input of the custom time dialog; showTimeDialog assigns it again each time it builds a new
     * dialog.
     */
    EditText etxt_time;

    /**
     * Shared ad settings from AdConfig.getInstance; setupInterstitialAd checks isAdEnabled on it.
     */
    AdConfig adManager;


    /**
     * Folder named after the app on external storage, created in onCreate if it does not exist.
     */
    File dir;
    /**
     * The txt_extra option, which shows and reuses the last delay typed into the time dialog.
     */
    TextView extraTimeOption;

    /**
     * Most cases follow one pattern: count the tap in click_count, store the action in curr, then
     * run updateUI now or, when click_count is a multiple of 3, go through onAdNavigate. With
     * three counted taps on music, frames and effects, the third one shows a loaded ad and its
     * action runs only when the ad closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Initial buttons
            case R.id.btn_video_maker_back:
                // click_count is shared by all counted buttons, so the ad cadence runs across
                // buttons rather than per button.
                click_count++;
                curr = BACK;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            // Tapping the empty preview area ends editing of the current sticker.
            case R.id.fl_main:
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }

                break;
            case R.id.btn_play_pause:
                click_count++;
                curr = PLAY;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            case R.id.btn_add_photos:
                curr = ADD_PHOTOS;
                click_count++;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();

                }
                break;
            case R.id.btn_music:
                click_count++;
                curr = SELECT_AUDIO;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            case R.id.btn_time_slote:
                click_count++;
                curr = CHANGE_SPEED;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            case R.id.btn_frames:
                click_count++;
                curr = SHOW_FRAMES;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            case R.id.btn_stickers:
                click_count++;
                curr = SHOW_STICKERS;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            // btn_effects opens the overlay panel that populateFilters fills.
            case R.id.btn_effects:
                click_count++;
                curr = SHOW_FILTERS;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            case R.id.btn_texts:
                click_count++;
                curr = ADD_TEXTS;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            // Done stops audio and the slideshow before exporting, so the preview stops changing
            // while the export reads the layers.
            case R.id.btn_done:
                if (audioHolder.player != null) {
                    if (audioHolder.player != null && audioHolder.player.isPlaying()) {
                        audioHolder.player.pause();
                        btn_play_pause.setImageResource(R.drawable.play);
                    }
                }
                // slideshowTask posts itself again on every run, so it must be removed explicitly
                // to stop.
                handler.removeCallbacks(slideshowTask);
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }

                // exportVideo runs on the task's worker thread so the UI thread is not blocked
                // while ffmpeg runs.
                new ExportVideoTask().execute();
                break;


            //Stickers
            case R.id.btn_cancel_stickers:
                // Each cancel button plays slideDown on its panel and then hides it.
                findViewById(R.id.include_stickers).startAnimation(slideDown);
                findViewById(R.id.include_stickers).setVisibility(View.GONE);
                break;

            //Filters
            case R.id.btn_cancel_filters:
                findViewById(R.id.include_filters).startAnimation(slideDown);
                findViewById(R.id.include_filters).setVisibility(View.GONE);
                break;

            //frames
            case R.id.btn_cancel_frame:
                findViewById(R.id.include_frames).startAnimation(slideDown);
                findViewById(R.id.include_frames).setVisibility(View.GONE);
                break;

            //Text
            case R.id.btn_cancel_text:
                findViewById(R.id.include_text).startAnimation(slideDown);
                findViewById(R.id.include_text).setVisibility(View.GONE);
                break;

            case R.id.txt_done:
                click_count++;
                curr = ADD_TEXTS_DONE;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;

            // selectedButton holds the highlighted text tab; the previous one is deselected first,
            // so only one tab is selected at a time. The add and style tabs go through the counted
            // path, so their sub-panel may only switch after an ad closes.
            case R.id.btn_text_add:
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                v.setSelected(true);
                this.selectedButton = v;
                curr = ADD_TEXTS_ADD;
                click_count++;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            case R.id.btn_text_style:
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                v.setSelected(true);
                this.selectedButton = v;
                curr = ADD_TEXTS_STYLES;
                click_count++;
                if (click_count%3==0){
                    onAdNavigate();
                }else {
                    updateUI();
                }
                break;
            // The size, colour, gradient, pattern and shadow tabs switch sub-panels directly: each
            // shows its own sub-panel and hides all the others.
            case R.id.btn_text_size:
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.ll_txt_size).setVisibility(View.VISIBLE);
                findViewById(R.id.grid_text_styles).setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                findViewById(R.id.edt_txt_text).setVisibility(View.GONE);
                findViewById(R.id.grid_text_gradient).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                findViewById(R.id.grid_text_pattern).setVisibility(View.GONE);
                this.selectedButton = v;
                break;
            case R.id.btn_text_color:
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.ll_text_color).setVisibility(View.VISIBLE);
                findViewById(R.id.grid_text_styles).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                findViewById(R.id.edt_txt_text).setVisibility(View.GONE);
                findViewById(R.id.grid_text_gradient).setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                findViewById(R.id.grid_text_pattern).setVisibility(View.GONE);
                this.selectedButton = v;
                break;
            case R.id.btn_text_gradient:
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.grid_text_gradient).setVisibility(View.VISIBLE);
                findViewById(R.id.grid_text_styles).setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                findViewById(R.id.edt_txt_text).setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                findViewById(R.id.grid_text_pattern).setVisibility(View.GONE);
                this.selectedButton = v;
                break;
            case R.id.btn_text_pattern:
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.grid_text_pattern).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                findViewById(R.id.grid_text_styles).setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
                findViewById(R.id.edt_txt_text).setVisibility(View.GONE);
                findViewById(R.id.grid_text_gradient).setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                this.selectedButton = v;
                break;
            case R.id.btn_text_shadow:
                if (this.selectedButton != null) {
                    this.selectedButton.setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.ll_text_shadow).setVisibility(View.VISIBLE);
                findViewById(R.id.grid_text_styles).setVisibility(View.GONE);
                findViewById(R.id.ll_text_color).setVisibility(View.GONE);
                findViewById(R.id.edt_txt_text).setVisibility(View.GONE);
                findViewById(R.id.grid_text_gradient).setVisibility(View.GONE);
                findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
                findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
                findViewById(R.id.grid_text_pattern).setVisibility(View.GONE);
                this.selectedButton = v;
                break;

            //cancel_time
            case R.id.btn_cancel_time:
                findViewById(R.id.include_time).startAnimation(slideDown);
                findViewById(R.id.include_time).setVisibility(View.GONE);
                break;
            // Each fixed time option restores the previous option's unselected colours, sets
            // slideDelay in seconds, closes the time panel and highlights itself.
            case R.id.txt_1:
                if (selectedTimeOption != null) {
                    selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                slideDelay = 1;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeOption = (TextView) v;
                selectedTimeOption.setTextColor(Color.WHITE);
                selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_2:
                if (selectedTimeOption != null) {
                    selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                slideDelay = 2;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeOption = (TextView) v;
                selectedTimeOption.setTextColor(Color.WHITE);
                selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_3:
                if (selectedTimeOption != null) {
                    selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                slideDelay = 3;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeOption = (TextView) v;
                selectedTimeOption.setTextColor(Color.WHITE);
                selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            case R.id.txt_4:
                if (selectedTimeOption != null) {
                    selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                slideDelay = 4;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeOption = (TextView) v;
                selectedTimeOption.setTextColor(Color.WHITE);
                selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            // typedSlideDelay is set only by the time dialog's done handler, which also makes
            // ll_extra_time visible; until then it holds 0.
            case R.id.txt_extra:
                if (selectedTimeOption != null) {
                    selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                slideDelay = typedSlideDelay;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeOption = (TextView) v;
                selectedTimeOption.setTextColor(Color.WHITE);
                selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
            // txt_extra is highlighted at once, before the user confirms; slideDelay changes only
            // if the dialog accepts a value, otherwise it keeps its previous value.
            case R.id.txt_manual:
                if (selectedTimeOption != null) {
                    selectedTimeOption.setTextColor(Color.parseColor("#6a377d"));
                    selectedTimeOption.setBackgroundColor(Color.parseColor("#e7cdf1"));
                }
                showTimeDialog();
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeOption = (TextView) findViewById(R.id.txt_extra);
                selectedTimeOption.setTextColor(Color.WHITE);
                selectedTimeOption.setBackgroundColor(Color.parseColor("#6a377d"));
                break;
        }
    }

    /**
     * Wraps a bitmap in a StickerView tagged with tag, wires its callbacks, replaces any sticker
     * with the same tag, adds it on top and selects it. Image stickers use tags starting with "S"
     * and text stickers tags starting with "T", each followed by a random number.
     */
    private void addSticker(final Bitmap res, final String tag) {
        StickerView stickerView = new StickerView(VideoMakingActivity.this);
        stickerView.setIsText(false);
        stickerView.setBitmap(res);
        stickerView.setTag(tag);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onSelected(StickerView stickerView) {
                // Brings the tapped sticker to the front by removing it and adding it again to
                // both the layer and the list; a sticker that is already last is left as it is,
                // and selectSticker is not called for it.
                int index = stickers.indexOf(stickerView);
                if (index != stickers.size() - 1) {
                    StickerView raised = stickers.remove(index);
                    stickerLayer.removeView(raised);
                    stickerLayer.addView(raised);
                    // Adding at index size is the same as appending, which keeps the list order
                    // equal to the layer order.
                    stickers.add(stickers.size(), raised);
                    selectSticker(stickerView);
                }
            }

            @Override
            public void onMoved(StickerView stickerView) {
                stickerView.getTag().toString();
            }

            // For a text sticker whose tag matches an entry in AppConstants.textStyles, loads that
            // style into the editor, opens the text panel and sets currentTextTag, so the next
            // done updates this sticker instead of adding a new one.
            @Override
            public void onEdit(StickerView stickerView) {
                String editedTag = stickerView.getTag().toString();
                currentSticker.setInEdit(true);
                // text stickers carry a "T" tag and can be edited again
                if (editedTag.startsWith("T")) {
                    for (TextStyle style : AppConstants.textStyles) {
                        if (editedTag.equals(style.textTag)) {
                            currentTextTag = editedTag;
                            findViewById(R.id.include_text).setVisibility(View.VISIBLE);
                            for (TextStyle textProperties : AppConstants.textStyles) {
                                if (editedTag.equals(textProperties.textTag)) {
                                    shadowOffset = textProperties.shadowOffset;
                                    textAlpha = textProperties.textAlpha;
                                    textColor = textProperties.textColor;
                                    shadowColor = textProperties.shadowColor;
                                    textStyleIndex = textProperties.textStyleIndex;
                                    // setText also fires the text watcher, which copies the text
                                    // into sampleText.
                                    textInput.setText(textProperties.sampleText);

                                    // The opacity bar stores tenths, the inverse of its listener's
                                    // progress/10f: an alpha of 0.7 becomes progress 7. When a
                                    // value differs from the bar's current one, the bar's listener
                                    // runs, writes the value back to its field and calls
                                    // applyTextStyle with partly loaded state. The fill fields
                                    // come after these calls, so the final applyTextStyle call is
                                    // the one that shows the complete style.
                                    opacitySeekBar.setProgress((int) (textAlpha * 10));
                                    shadowSeekBar.setProgress((int) shadowOffset);
                                    // textSize is assigned before its bar is moved, so the size
                                    // bar's listener writes the same value back.
                                    textSize = textProperties.textSize;
                                    sizeSeekBar.setProgress(textSize);

                                    gradientIndex = textProperties.gradientIndex;
                                    patternIndex = textProperties.patternIndex;
                                    fillMode = textProperties.fillMode;

                                    applyTextStyle();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDelete(StickerView stickerView) {
                stickers.indexOf(stickerView);
                // Removes from the layer every view whose tag equals the deleted sticker's tag.
                String deletedTag = stickerView.getTag().toString();
                for (StickerView other : stickers) {
                    String otherTag = other.getTag().toString();
                    if (deletedTag.equals(otherTag))
                        stickerLayer.removeView(other);
                }
            }
        });
        // a sticker with the same tag replaces the old one
        for (StickerView existing : stickers) {
            // The for-each loop ends at the first match, so at most one existing sticker is
            // replaced.
            String existingTag = existing.getTag().toString();
            if (tag.equals(existingTag)) {
                stickerLayer.removeView(existing);
                stickers.remove(existing);
                // Leaving at once after remove matters: continuing a for-each over the ArrayList
                // after removing from it can make the iterator throw
                // ConcurrentModificationException.
                break;
            }
        }
        // The shared layoutParams give each sticker view the same screen-wide square as fl_main.
        stickerLayer.addView(stickerView, layoutParams);
        stickers.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * Keeps at most one sticker in edit mode: the old one leaves edit mode before the new one
     * enters it.
     */
    private void selectSticker(StickerView sticker) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        currentSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Snapshots previewText as it is drawn now into a bitmap of its size; the preview must already
     * be laid out, because Bitmap.createBitmap throws for a zero width or height.
     */
    private void renderTextSticker(String text) {
        Bitmap bitmap = Bitmap.createBitmap(previewText.getWidth(), previewText.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        previewText.draw(canvas);

        // This new style is stored only when no existing text sticker is being edited.
        TextStyle style = new TextStyle();
        style.textColor = textColor;
        style.sampleText = text;
        style.shadowColor = shadowColor;
        style.textAlpha = textAlpha;
        style.shadowOffset = shadowOffset;
        style.textStyleIndex = textStyleIndex;
        style.fillMode = fillMode;
        style.gradientIndex = gradientIndex;
        style.patternIndex = patternIndex;
        style.textSize = textSize;

        // A random tag in the range 0 to 99999; if it equals a tag already on screen, addSticker
        // replaces that sticker.
        String tag = "T" + new Random().nextInt(100000);


        // When an existing text sticker is being edited, its TextStyle entry is updated in place
        // and its tag is reused, so addSticker swaps out the old sticker; clearing currentTextTag
        // makes the next done create a new sticker again.
        if (currentTextTag != null && !currentTextTag.isEmpty()) {
            for (TextStyle textProperties : AppConstants.textStyles) {
                if (currentTextTag.equals(textProperties.textTag)) {
                    textProperties.textColor = textColor;
                    textProperties.sampleText = text;
                    textProperties.shadowColor = shadowColor;
                    textProperties.textAlpha = textAlpha;
                    textProperties.shadowOffset = shadowOffset;
                    textProperties.textStyleIndex = textStyleIndex;
                    textProperties.fillMode = fillMode;
                    textProperties.gradientIndex = gradientIndex;
                    textProperties.patternIndex = patternIndex;
                    textProperties.textSize = textSize;
                }
            }
            tag = currentTextTag;
            currentTextTag = null;
        } else {

            // New text stickers get an entry in AppConstants.textStyles keyed by the tag, which
            // onEdit later searches for.
            style.textTag = tag;
            AppConstants.textStyles.add(style);

        }
        addSticker(bitmap, tag);
    }

    /**
     * Must run before populateFrames and populateStickers, which read these two arrays.
     */
    public void loadFrameAssets() {
        frameResIds = AppConstants.frames;
        stickerResIds= AppConstants.stickerResIds;
    }



    LinearLayout frameContainer;

    int[] frameResIds;

    int[] stickerResIds;

    /**
     * Set by the frame panel and read by exportVideo; index 0 means no frame.
     */
    boolean frameEnabled;
    int frameIndex;

    /**
     * Set by the overlay panel and read by exportVideo; index 0 means no overlay.
     */
    boolean overlayEnabled;
    int overlayIndex;

    /**
     * ImageView over the preview that shows the chosen frame.
     */
    ImageView frameImage;

    /**
     * Inflates one icon per entry of frameResIds into frameContainer, storing the loop index in
     * each icon's tag so the click handler can look the resource up again.
     */
    private void populateFrames() {
        frameContainer.removeAllViews();
        for (int i = 0; i < frameResIds.length; i++) {
            View frameIconView = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);
            frameIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the loop index, so index can be used directly to look up
                    // frameResIds. Index 0 clears the frame, although an icon is still drawn for
                    // it.
                    int index = Integer.parseInt(view.getTag().toString());
                    // the first entry removes the frame
                    if (index == 0) {
                        frameEnabled = false;
                        frameImage.setImageDrawable(null);
                    } else {
                        frameEnabled = true;
                        frameIndex = index;
                        // The frame is decoded and scaled to the screen width only for display;
                        // exportVideo decodes it again from frameIndex.
                        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), frameResIds[ index]);

                        frameImage.setImageBitmap(ImageUtils.scaleToScreenWidth(frameBitmap,VideoMakingActivity.this));

                    }
                }
            });
            ((ImageView) frameIconView.findViewById(R.id.img_frame)).setImageResource(frameResIds[i]);
            // setTag stores an Integer, and the handler reads it back through toString and
            // parseInt.
            frameIconView.setTag(i);
            frameContainer.addView(frameIconView);
        }
    }



    LinearLayout filterContainer;

    /**
     * ImageView over the preview that shows the chosen overlay.
     */
    ImageView overlayImage;

    /**
     * Works like populateFrames but over AppConstants.overlayResIds: index 0 clears the overlay,
     * and any other index shows it and records overlayIndex for export.
     */
    private void populateFilters() {
        filterContainer.removeAllViews();
        for (int i = 0; i < AppConstants.overlayResIds.length; i++) {
            View filterIconView = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);
            filterIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());

                    // the first entry removes the overlay
                    if (index == 0) {
                        overlayEnabled = false;
                        overlayImage.setImageDrawable(null);
                    } else {
                        overlayEnabled = true;
                        overlayIndex = index;
                        Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), AppConstants.overlayResIds[ index]);

                        overlayImage.setImageBitmap(ImageUtils.scaleToScreenWidth(overlayBitmap,VideoMakingActivity.this));

                    }
                }
            });
            ((ImageView) filterIconView.findViewById(R.id.img_frame)).setImageResource(AppConstants.overlayResIds[i]);
            filterIconView.setTag(i);
            filterContainer.addView(filterIconView);
        }
    }

    // actions run by updateUI, possibly after an interstitial
    private static final int ADD_PHOTOS = 0;
    /**
     * Action codes stored in curr; the values only need to differ from each other.
     */
    private static final int SHOW_FILTERS = 1;
    private static final int CHANGE_SPEED = 2;
    private static final int SHOW_FRAMES = 3;
    private static final int SHOW_STICKERS = 5;
    private static final int BACK = 6;
    private static final int ADD_TEXTS = 7;
    private static final int ADD_TEXTS_DONE = 8;
    private static final int PLAY = 9;
    private static final int SELECT_AUDIO = 10;
    private static final int ADD_TEXTS_ADD = 11;
    private static final int ADD_TEXTS_STYLES = 12;


    /**
     * Asset names that prepareFfmpeg copies into the app data directory; both command builders
     * expect the executable at /data/data/<package>/ffmpeg.
     */
    String[] binaryAssets = {"ffmpeg"};

    /**
     * Shows a non-cancelable dialog, runs exportVideo in the background and dismisses the dialog
     * when it ends; its result value is always null.
     */
    private class ExportVideoTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(VideoMakingActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null)
                progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();
        }


        @Override
        protected Integer doInBackground(Void... params) {
            exportVideo();

            return null;
        }

    }


    /**
     * Runs on the ExportVideoTask worker thread. It writes one merged JPEG per loaded photo, runs
     * the ffmpeg binary over them, and opens ShareActivity with the result. This relies on
     * PhotoLoadTask having filled AppConstants.collageItems and copied ffmpeg beforehand.
     */
    private void exportVideo() {
        Process process = null;

        // The sticker layer is drawn at fl_main's size, the screen-wide square, so it lines up
        // with the preview photos it is merged over.
        Bitmap stickerBitmap = Bitmap.createBitmap(fl_main.getWidth(), fl_main.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stickerBitmap);

        stickerLayer.draw(canvas);

        Bitmap frame = null;
        // Frame and overlay are decoded again from the recorded indexes; both stay null when
        // disabled.
        if (frameEnabled) {
            frame = BitmapFactory.decodeResource(getResources(), frameResIds[frameIndex]);
            frame = ImageUtils.scaleToScreenWidth(frame,this);
        }

        Bitmap overlay = null;
        if (overlayEnabled) {
            overlay = BitmapFactory.decodeResource(getResources(), AppConstants.overlayResIds[overlayIndex]);
            overlay = ImageUtils.scaleToScreenWidth(overlay,this);
        }


        // Empties the image folder first, so JPEGs left over from an earlier export do not join
        // the new sequence.
        ImageUtils.clearImagesVideoDir(this);

        int counter;

        Log.e("siez"," "+AppConstants.collageItems.size());

        for (counter = 0; counter < AppConstants.collageItems.size(); counter++) {
            // Each photo from collageItems is combined with the same overlay, frame and sticker
            // layer, so every slide carries identical decorations.
            Bitmap newBitmap = ImageUtils.mergeLayers(AppConstants.collageItems.get(counter).image,overlay,frame,stickerBitmap);

            // The counter is zero-padded to three digits: photo 7 is saved under the name "007".
            ImageUtils.saveJpegToAppDir(newBitmap,String.format("%03d",counter),this);
        }
        try {
            // Printf-style image pattern passed to ffmpeg's -i, whose image sequence input
            // replaces the number field with each frame number.
            String imagePath = ImageUtils.getImagesVideoDir(this) + "/IMG_%3d.jpg";
            // The new video is numbered one past the existing count. With 4 videos already saved,
            // the name becomes VID_5.mp4; after a delete that name may still be taken, and then
            // the next free number is used.
            int videoCounter = ImageUtils.countVideos(this)+1;
            while (new File(ImageUtils.getVideoDir(this) + "/VID_"+ videoCounter +".mp4").exists())
                videoCounter++;
            String videoPath = ImageUtils.getVideoDir(this) + "/VID_"+ videoCounter +".mp4";
            String.valueOf(ImageUtils.countImages(this));

            String[] command;
            // audioPath is set only in onResume from a picked track; without it the video is made
            // without sound.
            if (audioPath != null) {
                command = buildCommandWithAudio(imagePath,videoPath);
            } else {
                command = buildCommandWithoutAudio(imagePath,videoPath);
            }

            // Merging stderr into stdout lets one reader drain all of ffmpeg's output.
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            process = builder.start();

            process.getOutputStream();

            // stdout and stderr are merged; read until FFMPEG ends
            InputStream output = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(output));

            String line = "";
            Log.e("Photo to video", "***Starting FFMPEG***");
            // Reading until readLine returns null consumes everything ffmpeg prints and returns
            // only once ffmpeg closes its output, so the exit code is checked after the run.
            while ((line = reader.readLine()) != null) {
                Log.e("Photo to video", "***" + line + "***");
            }
            Log.e("Photo to video", "***Ending FFMPEG***");
            // A failed encode leaves no broken video behind and opens no share screen
            if (process.waitFor() != 0) {
                new File(videoPath).delete();
                throw new IOException("ffmpeg failed");
            }
            // The finished video path is handed to ShareActivity as the "path" extra.
            Intent intent = new Intent(VideoMakingActivity.this,ShareActivity.class);
            intent.putExtra("path",videoPath);
            startActivity(intent);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoMakingActivity.this, "Video could not be made", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // This runs on both the success and the failure paths.
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * "-framerate 1/slideDelay" makes each input image last slideDelay seconds: slideDelay 2 gives
     * 0.5 images per second, so 5 photos give 10 seconds. The output is H.264 in yuv420p at 30
     * fps, scaled to 320x320, and -shortest ends it at whichever of the image and audio streams
     * ends first.
     */
    public String[] buildCommandWithAudio(String input,String output) {

        return new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-framerate", "1/" + slideDelay, "-i", input, "-i", audioPath, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "30","-vf","scale=320:320","-strict","-2","-shortest", output};
    }

    /**
     * Without audio only the input rate is set; codec and size are left to ffmpeg's defaults for
     * the output file.
     */
    public String[] buildCommandWithoutAudio(String input,String output) {

        return new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-framerate", "1/" + slideDelay, "-i", input, output};

    }

    /**
     * With a loaded ad the action is deferred: onAdClosed in setupInterstitialAd calls updateUI
     * later. Without an ad, including when interstitial was never created, the action runs now.
     */
    private void onAdNavigate() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }else {
            updateUI();
        }
    }

    /**
     * Needs interstitial to be non-null; it is called only from setupInterstitialAd and the
     * listener of an existing ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    InterstitialAd interstitial;


    /**
     * The bottom panel opened last by updateUI; it is hidden before another opens, so at most one
     * of these panels is shown by updateUI.
     */
    View lastSelectedView = null;




    /**
     * Runs the action stored in curr when it is called, which on the ad path is the moment the ad
     * closes.
     */
    private void updateUI() {

        if (curr == ADD_PHOTOS) {
            startActivity(new Intent(this, ChangePositionsActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (curr == SHOW_FILTERS) {
            if (lastSelectedView != null) {
                lastSelectedView.setVisibility(View.GONE);
            }
            lastSelectedView = findViewById(R.id.include_filters);
            findViewById(R.id.include_filters).startAnimation(slideUp);
            findViewById(R.id.include_filters).setVisibility(View.VISIBLE);
        } else if (curr == CHANGE_SPEED) {

            if (lastSelectedView != null) {
                lastSelectedView.setVisibility(View.GONE);

            }
            lastSelectedView = findViewById(R.id.include_time);
            findViewById(R.id.include_time).startAnimation(slideUp);
            findViewById(R.id.include_time).setVisibility(View.VISIBLE);

        } else if (curr == SHOW_FRAMES) {
            if (lastSelectedView != null) {
                lastSelectedView.setVisibility(View.GONE);

            }
            lastSelectedView = findViewById(R.id.include_frames);
            findViewById(R.id.include_frames).startAnimation(slideUp);
            findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
        }
        else if (curr == SHOW_STICKERS) {
            if (lastSelectedView != null) {
                lastSelectedView.setVisibility(View.GONE);
            }
            lastSelectedView = findViewById(R.id.include_stickers);
            findViewById(R.id.include_stickers).startAnimation(slideUp);
            findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
        }

        else if (curr == SELECT_AUDIO) {
            // The picked track comes back through AppConstants.pendingAudioPath, which onResume
            // reads.
            if (audioHolder.player != null) {
                if (audioHolder.player != null && audioHolder.player.isPlaying()) {
                    audioHolder.player.pause();
                }
            }
            startActivity(new Intent(this, SelectAudioActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        else if (curr == BACK) {
            // The player is released here only while it is playing; a paused player is released by
            // onDestroy.
            if (audioHolder.player != null && audioHolder.player.isPlaying()) {
                audioHolder.player.stop();
                audioHolder.player.release();
                audioHolder.player = null;
            }


            finish();

        }else if (curr == ADD_TEXTS) {

            if (lastSelectedView != null) {
                lastSelectedView.setVisibility(View.GONE);
            }
            lastSelectedView = findViewById(R.id.include_text);
            findViewById(R.id.include_text).startAnimation(slideUp);
            findViewById(R.id.include_text).setVisibility(View.VISIBLE);

        }else if (curr == ADD_TEXTS_DONE) {

            // Turns the current text preview into a sticker, either a new one or a replacement for
            // the one being edited.
            renderTextSticker(textInput.getText().toString());
            findViewById(R.id.include_text).setVisibility(View.GONE);

        }else if (curr == ADD_TEXTS_STYLES) {

            findViewById(R.id.grid_text_styles).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_text_color).setVisibility(View.GONE);
            findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
            findViewById(R.id.edt_txt_text).setVisibility(View.GONE);
            findViewById(R.id.grid_text_gradient).setVisibility(View.GONE);
            findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
            findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
            findViewById(R.id.grid_text_pattern).setVisibility(View.GONE);

        }else if (curr == ADD_TEXTS_ADD) {

            findViewById(R.id.edt_txt_text).setVisibility(View.VISIBLE);
            findViewById(R.id.grid_text_styles).setVisibility(View.GONE);
            findViewById(R.id.ll_text_color).setVisibility(View.GONE);
            findViewById(R.id.ll_text_shadow).setVisibility(View.GONE);
            findViewById(R.id.grid_text_gradient).setVisibility(View.GONE);
            findViewById(R.id.ll_txt_size).setVisibility(View.GONE);
            findViewById(R.id.ll_text_alignment).setVisibility(View.GONE);
            findViewById(R.id.grid_text_pattern).setVisibility(View.GONE);

        } else if (curr == PLAY) {
            if (isPlaying) {
                // Pausing saves the audio position in milliseconds for the next resume.
                if (audioPath != null && AppConstants.audioEnabled && audioHolder.player != null && audioHolder.player.isPlaying()) {
                    audioHolder.player.pause();
                    audioPosition = audioHolder.player.getCurrentPosition();
                }
                isPlaying = false;
                handler.removeCallbacks(slideshowTask);

                btn_play_pause.setImageResource(R.drawable.play);
            } else {

                if (audioPath != null && AppConstants.audioEnabled) {
                    try {
                        // Three cases: with no player, one is created, loaded and started; with a
                        // saved non-zero position, the paused player resumes from it; otherwise
                        // the player is reset and loaded again from the start, as after onResume
                        // sets a new track.
                        if (audioHolder.player == null) {
                            audioHolder.player = new MediaPlayer();
                            audioHolder.player.reset();
                            audioHolder.player.setDataSource(audioPath);
                            audioHolder.player.prepare();
                            audioHolder.player.start();
                        } else if (audioPosition != 0) {
                            audioHolder.player.seekTo(audioPosition);
                            audioHolder.player.start();
                        } else {
                            audioHolder.player.reset();
                            audioHolder.player.setDataSource(audioPath);
                            audioHolder.player.prepare();
                            audioHolder.player.start();
                        }

                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                isPlaying = true;

                // Resets the timing so the first second is counted from now.
                lastTickMillis = System.currentTimeMillis();
                frameTickCount = 0;
                // The first run comes after frameDelayMillis, and each run then schedules the
                // next.
                handler.postDelayed(slideshowTask,frameDelayMillis);

                btn_play_pause.setImageResource(R.drawable.pause);
            }
        }
    }

    /**
     * Builds a new dialog on each call; only its done handler can change slideDelay.
     */
    public void showTimeDialog() {
        timeDialog = new Dialog(this, R.style.Theme_Dialog);

        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeDialog.setContentView(R.layout.dialog_time_slot);
        etxt_time = (EditText) timeDialog.findViewById(R.id.edt_txt_new_playlist);


        TextView cancel = (TextView) timeDialog.findViewById(R.id.txt_new_playlist_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timeDialog.dismiss();


            }
        });
        TextView done = (TextView) timeDialog.findViewById(R.id.txt_new_playlist_create);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Empty, zero or too long input leaves the dialog open and the time as it was.
                // The value is kept in typedSlideDelay so the txt_extra option can reuse it.
                String typed = etxt_time.getText().toString();
                // One to nine digits keeps the value below 1,000,000,000, inside int range, so
                // parseInt cannot overflow. Letters, signs and blanks fail the pattern, and "0" is
                // rejected afterwards. "05" is accepted as 5.
                if (!typed.matches("[0-9]{1,9}") || Integer.parseInt(typed) == 0)
                    return;
                slideDelay = Integer.parseInt(typed);

                typedSlideDelay = slideDelay;

                // Shows the accepted value on the txt_extra option.
                extraTimeOption.setText("" + typedSlideDelay);
                findViewById(R.id.ll_extra_time).setVisibility(View.VISIBLE);



                timeDialog.dismiss();


            }
        });

        timeDialog.show();
    }


    /**
     * Path of the picked audio track; null means the preview plays silently and the export has no
     * audio.
     */
    String audioPath;

    /**
     * Last delay accepted by the time dialog, reused by the txt_extra option.
     */
    int typedSlideDelay;

    View selectedButton;

    /**
     * Current text editor state; renderTextSticker copies it into a TextStyle, and onEdit loads it
     * back from one.
     */
    float textAlpha = 1;
    float shadowOffset = 1;
    /**
     * Chooses how applyTextStyle fills the text: "color", "gradient" or "pattern".
     */
    String fillMode = "color";
    int textColor = Color.BLACK;
    /**
     * Alpha 0 makes the default shadow fully transparent until a shadow colour is picked.
     */
    int shadowColor = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));

    /**
     * In scaled pixels, because applyTextStyle passes it to TextView.setTextSize(float).
     */
    int textSize = 30;
    int textStyleIndex = 0;
    int gradientIndex = 0;
    int patternIndex = 0;

    TextView previewText;

    SeekBar shadowSeekBar;
    EditText textInput;

    SeekBar opacitySeekBar;
    SeekBar sizeSeekBar;

    /**
     * Bitmap behind the current pattern shader, decoded again on each applyTextStyle call in
     * pattern mode.
     */
    Bitmap patternBitmap;

    GridView textStyleGrid;
    GridView textColorGrid;
    GridView gradientGrid;
    GridView patternGrid;
    GridView shadowColorGrid;


    /**
     * Redraws the preview from the current fields; every text control calls it after changing one
     * field. The font is loaded from assets on each call, and textStyleIndex must be a valid index
     * into AppConstants.fontPaths.
     */
    private void applyTextStyle() {
        previewText.setText(sampleText);

        previewText.setAlpha(textAlpha);


        Typeface typeface = Typeface.createFromAsset(getAssets(), AppConstants.fontPaths[textStyleIndex]);
        previewText.setTypeface(typeface);
        // Blur radius 4 with equal x and y offsets, so the offset bar moves the shadow diagonally.
        previewText.setShadowLayer(4, shadowOffset, shadowOffset, shadowColor);
        previewText.setTextSize(textSize);


        if (fillMode.equals("color")) {
            // Colour mode clears any earlier shader, because a shader on the paint would otherwise
            // take the place of the text colour.
            previewText.getPaint().setShader(null);
            previewText.setTextColor(textColor);
        } else if (fillMode.equals("gradient")) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppConstants.gradients[gradientIndex]);
            // REPEAT tiles the bitmap in both directions over the whole text.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            previewText.getPaint().setShader(shader);
        } else if (fillMode.equals("pattern")) {
            patternBitmap = BitmapFactory.decodeResource(getResources(), AppConstants.textPatterns[patternIndex]);
            BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            previewText.getPaint().setShader(shader);
        }
    }

    /**
     * Text shown in the preview, updated by the text watcher.
     */
    String sampleText = "Preview";

    /**
     * Registers the text-panel tabs with the shared onClick.
     */
    private void bindTextButtons() {
        findViewById(R.id.btn_text_add).setOnClickListener(this);
        findViewById(R.id.btn_text_color).setOnClickListener(this);
        findViewById(R.id.btn_text_gradient).setOnClickListener(this);
        findViewById(R.id.btn_text_pattern).setOnClickListener(this);
        findViewById(R.id.btn_text_shadow).setOnClickListener(this);
        findViewById(R.id.btn_text_size).setOnClickListener(this);
        findViewById(R.id.btn_text_style).setOnClickListener(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the player field matters because AudioHolder is shared, so a released player is
        // not left in it for the next screen.
        if (audioHolder != null&&audioHolder.player != null) {
            audioHolder.player.stop();
            audioHolder.player.release();
            audioHolder.player = null;
        }
    }

    /**
     * The first photo is decoded and shown at once, while PhotoLoadTask decodes all of them in the
     * background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker);

        adManager = AdConfig.getInstance(this);
        // Resets the shared audio fields so onResume does not pick up a track chosen in an earlier
        // session.
        AppConstants.audioEnabled = false;
        AppConstants.pendingAudioPath = null;
        audioHolder = AudioHolder.getInstance();
        selectedTimeOption = ((TextView) findViewById(R.id.txt_2));

        dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }




        stickers = new ArrayList<>();

        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = 2;

        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        layoutParams = fl_main.getLayoutParams();
        // Makes the preview a square as wide as the screen; stickers and the export bitmap use the
        // same size.
        layoutParams.width = ImageUtils.getScreenWidth(this);
        layoutParams.height = ImageUtils.getScreenWidth(this);

        fl_main.setLayoutParams(layoutParams);
        fl_main.setOnClickListener(this);

        stickerLayer = (FrameLayout) findViewById(R.id.fl_stickerview);

        // Non-cancelable modal dialog that blocks the screen until PhotoLoadTask dismisses it, so
        // playback and export cannot start before collageItems is filled.
        loadImageDialog = ProgressDialog.show(this, "", "Please wait...", true);
        loadImageDialog.setCancelable(false);
        loadImageDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);

        slideRight = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_right);
        slideLeft = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_left);




        img_preview = (ImageView) findViewById(R.id.img_preview);
        overlayImage = (ImageView) findViewById(R.id.img_overlay);
        frameImage = (ImageView) findViewById(R.id.img_frame);

        btn_play_pause = (ImageView) findViewById(R.id.btn_play_pause);

        // Expects selectedCollages to contain at least one entry. The first photo is shown right away
        // while PhotoLoadTask decodes the rest.
        Bitmap bmp = BitmapFactory.decodeFile(new File(AppConstants.selectedCollages.get(0)).getAbsolutePath(), options);
        img_preview.setImageBitmap(ImageUtils.overlayCentered(bmp, VideoMakingActivity.this,this));




        // The dialog must be handed over before execute so onPostExecute can dismiss it.
        loadTask.setProgressDialog(loadImageDialog);
        loadTask.execute();

        btn_play_pause.setOnClickListener(this);
        extraTimeOption = (TextView) findViewById(R.id.txt_extra);
        extraTimeOption.setOnClickListener(this);

        findViewById(R.id.btn_video_maker_back).setOnClickListener(this);
        findViewById(R.id.btn_effects).setOnClickListener(this);
        findViewById(R.id.btn_frames).setOnClickListener(this);
        findViewById(R.id.btn_time_slote).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_add_photos).setOnClickListener(this);
        findViewById(R.id.btn_stickers).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_texts).setOnClickListener(this);

        findViewById(R.id.txt_manual).setOnClickListener(this);
        findViewById(R.id.txt_1).setOnClickListener(this);
        findViewById(R.id.txt_2).setOnClickListener(this);
        findViewById(R.id.txt_3).setOnClickListener(this);
        findViewById(R.id.txt_4).setOnClickListener(this);


        findViewById(R.id.btn_cancel_filters).setOnClickListener(this);
        findViewById(R.id.btn_cancel_frame).setOnClickListener(this);
        findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);

        findViewById(R.id.btn_cancel_time).setOnClickListener(this);
        findViewById(R.id.btn_cancel_text).setOnClickListener(this);

        //*****************************************************Frames Effect**************************************************

        frameContainer = (LinearLayout) findViewById(R.id.ll_frames);
        filterContainer = (LinearLayout) findViewById(R.id.ll_filters);

        // Loads the resource arrays first, because both panels and populateStickers below read
        // them.
        loadFrameAssets();
        populateFrames();
        populateFilters();
        //********************************************************************************************************************


        //*****************************************************Stickers Effect**************************************************

        stickerCategoryContainer = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);
        findViewById(R.id.btn_cancel_stickers).setOnClickListener(this);
        populateStickers();
        //********************************************************************************************************************

//*****************************************************TEXT Effect**************************************************

        findViewById(R.id.btn_cancel_text).setOnClickListener(this);
        findViewById(R.id.txt_done).setOnClickListener(this);

        findViewById(R.id.btn_txt_align_left).setOnClickListener(this);
        findViewById(R.id.btn_txt_align_center).setOnClickListener(this);
        findViewById(R.id.btn_txt_align_right).setOnClickListener(this);



        textStyleGrid = (GridView) findViewById(R.id.grid_text_styles);
        textColorGrid = (GridView) findViewById(R.id.grid_text_color);
        gradientGrid = (GridView) findViewById(R.id.grid_text_gradient);
        patternGrid = (GridView) findViewById(R.id.grid_text_pattern);
        shadowColorGrid = (GridView) findViewById(R.id.grid_text_shadow_color);

        shadowSeekBar = (SeekBar) findViewById(R.id.seekbar_txt_shadow);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_txt_opacity);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_txt_size);

        // Uses StickerIconAdapter for the gradient grid; the tapped position becomes gradientIndex
        // into AppConstants.gradients.
        StickerIconAdapter gradientGridAdapter = new StickerIconAdapter(this, this);
        gradientGrid.setAdapter(gradientGridAdapter);
        gradientGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gradientIndex = position;
                fillMode = "gradient";
                applyTextStyle();
            }
        });

        TextPatternAdapter patternAdapter = new TextPatternAdapter(this);

        patternGrid.setAdapter(patternAdapter);
        patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                patternIndex = position;
                fillMode = "pattern";
                applyTextStyle();
            }
        });
        // Progress maps directly to the shadow offset in pixels: progress 3 moves the shadow 3
        // pixels right and down.
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowOffset = progress;
                applyTextStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Opacity is stored in tenths: progress 10 gives alpha 1.0 and progress 5 gives
                // 0.5.
                textAlpha = progress / 10f;
                applyTextStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used as the text size in scaled pixels.
                textSize = progress;
                applyTextStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textInput = (EditText) findViewById(R.id.edt_txt_text);
        previewText = (TextView) findViewById(R.id.txt_preview);
        // The watcher also fires for setText calls, such as onEdit loading a stored text.
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                sampleText = s.toString();
                applyTextStyle();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        bindTextButtons();

        textStyleGrid.setAdapter(new TextStyleAdapter(this, this));
        textStyleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textStyleIndex = position;
                applyTextStyle();
            }
        });

        ColorAdapter colorAdapter = new ColorAdapter(this, this);
        textColorGrid.setAdapter(colorAdapter);
        // The same ColorAdapter, and so the same AppConstants.colors, drives both the text
        // and shadow colour grids.
        shadowColorGrid.setAdapter(colorAdapter);


        textColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a text colour switches back to colour fill, while picking a shadow
                // colour leaves the fill mode unchanged.
                textColor = AppConstants.colors[position];
                fillMode = "color";
                applyTextStyle();
            }
        });

        shadowColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shadowColor = AppConstants.colors[position];
                applyTextStyle();
            }
        });

        setupInterstitialAd();

    }

    /**
     * The interstitial is created only when the app was installed from the Play Store and ads are
     * enabled; otherwise it stays null and every action runs directly.
     */
    private void setupInterstitialAd() {
        if (BitmapHelper.isInstalledFromPlayStore(this) && (adManager.isAdEnabled())) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // After an ad closes, the next one is requested and the deferred action in
                    // curr runs.
                    requestNewInterstitial();
                    updateUI();
                }
            });
            requestNewInterstitial();
        }
    }

    /**
     * Stops the preview when the screen is left: removing every callback and message stops
     * slideshowTask. audioPosition is not updated here, so the next PLAY resumes from the last
     * position saved by a PLAY pause, or restarts the track if none was saved.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isPlaying = false;

        if(audioHolder != null && audioHolder.player != null&& audioHolder.player.isPlaying()) {

            audioHolder.player.pause();
        }


        handler.removeCallbacksAndMessages(null);
        btn_play_pause.setImageResource(R.drawable.play);

    }

    /**
     * Takes a track picked in SelectAudioActivity; setting audioPosition to 0 makes the next PLAY
     * reset the player and load the new file.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppConstants.audioEnabled && AppConstants.pendingAudioPath != null) {
            audioPath = AppConstants.pendingAudioPath;
            audioPosition = 0;
        }

    }

    /**
     * The activity is already finishing after super, and the slideshow callback is removed so it
     * stops posting.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacks(slideshowTask);
    }

    // copies the ffmpeg binary out of the assets and makes it executable
    private void prepareFfmpeg () {
        AssetExtractor assetExtractor;
        for (int i = 0; i < (binaryAssets.length); i++) {
            try {
                InputStream inputStream = getAssets().open(binaryAssets[i]);
                assetExtractor = new AssetExtractor(inputStream, "/data/data/" + getPackageName() + "/" + binaryAssets[i]);
                assetExtractor.extract();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        try {
            String[] command = {"/system/bin/chmod", "755", "/data/data/" + this.getPackageName() + "/ffmpeg"};
            ProcessBuilder builder = new ProcessBuilder(command);
            Process process = builder.start();
            try {
                // Waits for chmod to end before its process is destroyed.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Audio position in milliseconds saved by a PLAY pause; 0 means the next PLAY reloads the
     * track from the start.
     */
    int audioPosition;

    /**
     * onPreExecute clears AppConstants.collageItems on the UI thread, doInBackground fills it with
     * one decoded ImageItem per selected path in selection order, and onPostExecute dismisses the
     * dialog and prepares ffmpeg. Both the slideshow and exportVideo read the list this task
     * fills.
     */
    private class PhotoLoadTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog progressDialog;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppConstants.collageItems.clear();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null)
                progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            prepareFfmpeg();

        }

        public void setProgressDialog(ProgressDialog pd) {
            progressDialog = pd;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            for (int i = 0; i < AppConstants.selectedCollages.size(); i++) {


                // Each photo is decoded with the shared half-size options before overlayCentered
                // processes it.
                Bitmap image = ImageUtils.overlayCentered(BitmapFactory.decodeFile(new File(AppConstants.selectedCollages.get(i)).getAbsolutePath(), options), VideoMakingActivity.this,VideoMakingActivity.this);

                ImageItem item = new ImageItem();
                item.image = image;
                // The source path is kept next to the decoded image.
                item.path = AppConstants.selectedCollages.get(i);
                Log.e("urlss"," "+item.path);
                AppConstants.collageItems.add(item);
            }


            return null;
        }

    }

    /**
     * Counts the taps that can lead to an ad; every multiple of 3 goes through onAdNavigate.
     */
    int click_count = 0;



    /**
     * Index of the sticker icon marked selected when populateStickers builds the list.
     */
    int selectedStickerIndex = 0;

    View selectedStickerView = null;

    /**
     * Tag of the text sticker being edited; set by onEdit and cleared by renderTextSticker, so a
     * non-null value means the next done updates that sticker.
     */
    String currentTextTag;
    LinearLayout stickerCategoryContainer;
    /**
     * Inflates one icon per sticker resource. A tap decodes the resource, adds it with a fresh
     * random "S" tag and closes the panel, so the same sticker can be added many times.
     */
    private void populateStickers() {
        stickerCategoryContainer.removeAllViews();
        for (int i = 0; i < stickerResIds.length; i++) {
            View stickerIconView = getLayoutInflater().inflate(R.layout.sticker_icon_scroll_layout, null);
            stickerIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    String tag = "S" + new Random().nextInt(100000);

                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), stickerResIds[index]);

                    addSticker(bitmap, tag);

                    findViewById(R.id.include_stickers).setVisibility(View.GONE);
                }
            });
            if (i == selectedStickerIndex) {
                stickerIconView.setSelected(true);
                selectedStickerView = stickerIconView;
            }
            ((ImageView) stickerIconView.findViewById(R.id.img_scroll_sticker_icon)).setImageResource(stickerResIds[i]);
            stickerIconView.setTag(i);
            stickerCategoryContainer.addView(stickerIconView);
        }
    }


    // advances the preview to the next photo every slideDelay seconds
    Runnable slideshowTask = new Runnable() {
        @Override
        public void run() {
            // Runs about every frameDelayMillis and counts whole seconds: once more than 1000 ms
            // have passed, frameTickCount goes up by one.
            long elapsedMilliseconds = System.currentTimeMillis() - lastTickMillis;

            if (elapsedMilliseconds > 1000) {
                frameTickCount += 1;

                // After slideDelay counted seconds the next photo is shown, wrapping to the first
                // after the last; with slideDelay 2 and 5 photos the order is 1, 2, 3, 4, 5, 1,
                // each shown for about 2 seconds.
                if (frameTickCount >= slideDelay) {
                    slideIndex++;

                    if (slideIndex >= AppConstants.collageItems.size()) {
                        slideIndex = 0;
                    }
                    if(AppConstants.collageItems.get(slideIndex)!=null){
                        img_preview.setImageBitmap(AppConstants.collageItems.get(slideIndex).image);
                    }
                    frameTickCount = 0;
                }

                // Moves lastTickMillis to the time read at the start of this run, so each counted
                // second is measured from the previous count and can run up to one polling
                // interval longer than 1000 ms.
                lastTickMillis = elapsedMilliseconds + lastTickMillis;
            }


            // Posts itself again on every run, which keeps the slideshow going until the callbacks
            // are removed.
            handler.postDelayed(this,frameDelayMillis);
        }
    };

    /**
     * Polling interval of slideshowTask, in milliseconds.
     */
    int frameDelayMillis = 100;

    long lastTickMillis;
    int frameTickCount = 0;
    /**
     * Kept across pauses, so playing again continues from the photo on screen.
     */
    int slideIndex = 0;

    /**
     * Seconds per photo, used both by the preview timing and by ffmpeg's "1/slideDelay" input
     * rate.
     */
    int slideDelay = 2;
    boolean isPlaying = false;

    /**
     * Created with the activity, so it is bound to the main thread's looper and slideshowTask runs
     * on the UI thread.
     */
    final Handler handler = new Handler();


    Dialog timeDialog;

    /**
     * Action code that onClick sets and updateUI reads; it starts at ADD_PHOTOS.
     */
    int curr = 0;
    private boolean pendingUpdate = false;

}
