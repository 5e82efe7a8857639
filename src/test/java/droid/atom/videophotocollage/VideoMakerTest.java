/*
 * Exercises the video-making screen: setup puts four one-colour collage images into
 * AppConstants.selectedCollages, builds the activity, and waits for its setup dialog to close.
 * Tests cover export through done into ShareActivity with numbered output files, refusal when the
 * chosen song is missing, the layer order of ImageUtils.mergeLayers, editing versus adding text
 * stickers, preview playback, and slide time with stickers. The activity and the assertions share
 * static state in AppConstants, and Fixtures.reset runs first so each test starts from it afresh.
 */
package droid.atom.videophotocollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import droid.atom.videophotocollage.Activity.ShareActivity;
import droid.atom.videophotocollage.Activity.VideoMakingActivity;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.ImageUtils;
import droid.atom.videophotocollage.view.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerTest {
    /**
     * Kept so a test can drive lifecycle steps such as pause and resume on the same activity.
     */
    private ActivityController<VideoMakingActivity> controller;
    private VideoMakingActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        for (int i = 0; i < 4; i++) {
            AppConstants.selectedCollages.add(Fixtures.image("Collages/c" + i + ".png", Fixtures.color(i)).getPath());
        }
        controller = Robolectric.buildActivity(VideoMakingActivity.class).setup();
        activity = controller.get();
        // Tests start only once the dialog shown during setup is no longer showing, so they never
        // race the work it covers.
        Fixtures.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Clicks done and polls until an activity is started, because the intent arrives only after
     * the export work ends, not during the click. The one-slot array lets the lambda hand the
     * intent out. The method then requires ShareActivity and a non-empty file at the "path" extra,
     * and returns that file.
     */
    private File export() {
        activity.findViewById(R.id.btn_done).performClick();
        Intent[] started = new Intent[1];
        Fixtures.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), started[0].getComponent().getClassName());
        File video = new File(started[0].getStringExtra("path"));
        assertTrue(video.length() > 0);
        return video;
    }

    @Test
    public void doneRendersSlidesRunsFfmpegAndOpensShareWithNumberedVideo() throws Exception {
        assertEquals(4, AppConstants.collageItems.size());
        File slides = new File(ImageUtils.getImagesVideoDir(activity));
        // A stale IMG_009.jpg is planted here; the later listing must hold exactly IMG_000 to
        // IMG_003, so export clears old slides and writes one per collage, numbered from zero with
        // three digits.
        new FileOutputStream(new File(slides, "IMG_009.jpg")).close();

        assertEquals(new File(ImageUtils.getVideoDir(activity), "VID_1.mp4"), export());
        String[] names = slides.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"IMG_000.jpg", "IMG_001.jpg", "IMG_002.jpg", "IMG_003.jpg"}, names);
        for (int i = 0; i < 4; i++) {
            Bitmap slide = BitmapFactory.decodeFile(new File(slides, names[i]).getPath());
            // The centre pixel only has to be close to colour i, because the slides are JPEG and
            // encoding shifts colours slightly.
            assertSimilar(Fixtures.color(i), slide.getPixel(slide.getWidth() / 2, slide.getHeight() / 2));
        }
        assertEquals(new File(ImageUtils.getVideoDir(activity), "VID_2.mp4"), export());
        assertTrue(new File(ImageUtils.getVideoDir(activity), "VID_1.mp4").delete());
        // With only VID_2 left after deleting VID_1, the next export is VID_3, not VID_1, so a
        // freed lower number is not reused.
        assertEquals(new File(ImageUtils.getVideoDir(activity), "VID_3.mp4"), export());
    }

    @Test
    public void aSongThatIsGoneMakesNoVideoAndSaysSo() {
        // Points the pending audio at a file that is never created; the pause and resume cycle
        // happens after the static fields are set, so they are in place before done is clicked.
        AppConstants.pendingAudioPath = new File(ImageUtils.getVideoDir(activity), "gone.mp3").getPath();
        AppConstants.audioEnabled = true;
        controller.pause().resume();
        activity.findViewById(R.id.btn_done).performClick();
        // The failure shows only as this toast: no activity is started and no VID_1 is left.
        Fixtures.waitUntil(() -> "Video could not be made".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(ImageUtils.getVideoDir(activity), "VID_1.mp4").exists());
    }

    /**
     * Sums the absolute red, green and blue differences, ignoring alpha, and passes below 40; for
     * example 0xFF0000 against 0xF00A05 gives 15+10+5=30 and passes.
     */
    private static void assertSimilar(int expected, int actual) {
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), diff < 40);
    }

    @Test
    public void mergeLayersDrawsPhotoOverlayFrameStickersInOrder() {
        // Layers are painted from the left for 40, 30, 20 and 10 pixels. If later arguments draw
        // over earlier ones, x=5 shows yellow, x=15 blue, x=25 green and x=35 red. With null
        // overlay and stickers, x=5 shows blue over red, so null layers are skipped.
        Bitmap merged = ImageUtils.mergeLayers(layer(40, Color.RED), layer(30, Color.GREEN), layer(20, Color.BLUE), layer(10, Color.YELLOW));
        int[] expected = {Color.YELLOW, Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], merged.getPixel(5 + 10 * i, 5));
        }
        assertEquals(Color.BLUE, ImageUtils.mergeLayers(layer(40, Color.RED), null, layer(20, Color.BLUE), null).getPixel(5, 5));
    }

    @Test
    public void anEditedTextKeepsItsTextAndSizeAndANewTextIsAddedBesideIt() {
        ViewGroup stickers = activity.findViewById(R.id.fl_stickerview);
        EditText input = activity.findViewById(R.id.edt_txt_text);
        SeekBar size = activity.findViewById(R.id.seekbar_txt_size);
        click(R.id.btn_texts);
        input.setText("Hi");
        size.setProgress(40);
        click(R.id.txt_done);
        size.setProgress(20);
        input.setText("Yo");

        // Tapping a corner of the first sticker refills the input with "Hi" and size 40, replacing
        // the "Yo" and 20 typed meanwhile. The following done then updates that sticker instead of
        // adding one, so textStyles[0] keeps its text and size.
        Fixtures.tapCorner((StickerView) stickers.getChildAt(0), 1, 0);
        assertEquals("Hi", input.getText().toString());
        assertEquals(40, size.getProgress());
        click(R.id.txt_done);
        assertEquals(1, stickers.getChildCount());
        assertEquals("Hi", AppConstants.textStyles.get(0).sampleText);
        assertEquals(40, AppConstants.textStyles.get(0).textSize);

        // Opening texts afresh and pressing done adds a second sticker and a second style.
        click(R.id.btn_texts);
        input.setText("Yo");
        click(R.id.txt_done);
        assertEquals(2, stickers.getChildCount());
        assertEquals(2, AppConstants.textStyles.size());
    }

    /**
     * Idles the main looper for 50 ms after the click, so work the click posted has run before
     * assertions.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A 40x10 layer painted in its first width pixels, transparent beyond. */
    private static Bitmap layer(int width, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        // Columns past width stay transparent, so a layer drawn later lets earlier layers show
        // through there.
        bitmap.eraseColor(Color.TRANSPARENT);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, color);
            }
        }
        return bitmap;
    }

    @Test
    public void playPauseSwapsIconAndAdvancesPreview() {
        ImageView play = activity.findViewById(R.id.btn_play_pause);
        ImageView preview = activity.findViewById(R.id.img_preview);
        play.performClick();
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The preview must come to hold the very bitmap object of the second collage item, which
        // proves playback moved on one slide. It is polled because the advance is timed.
        Fixtures.waitUntil(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() == AppConstants.collageItems.get(1).image);
        play.performClick();
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void slideTimeSetsTheDelayAndAStickerIsAdded() {
        activity.findViewById(R.id.btn_time_slote).performClick();
        activity.findViewById(R.id.txt_3).performClick();
        // The third element of the built command carries "1/" followed by the chosen slide time,
        // so choosing 3 yields "1/3" and the time panel closes.
        assertEquals("1/3", activity.buildCommandWithoutAudio("in", "out")[2]);
        assertEquals(View.GONE, activity.findViewById(R.id.include_time).getVisibility());
        activity.findViewById(R.id.btn_time_slote).performClick();
        activity.findViewById(R.id.txt_manual).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty entry and "0" are refused and leave "1/3" in place; only "5" changes it to
        // "1/5", and the dialog is hidden afterwards.
        for (String typed : new String[]{"", "0", "5"}) {
            ((EditText) dialog.findViewById(R.id.edt_txt_new_playlist)).setText(typed);
            dialog.findViewById(R.id.txt_new_playlist_create).performClick();
            assertEquals(typed.equals("5") ? "1/5" : "1/3", activity.buildCommandWithoutAudio("in", "out")[2]);
        }
        assertFalse(dialog.isShowing());

        // Tapping the first sticker category entry adds exactly one sticker and hides the sticker
        // panel.
        activity.findViewById(R.id.btn_stickers).performClick();
        ((ViewGroup) activity.findViewById(R.id.ll_scroll_sticker_category)).getChildAt(0).performClick();
        ViewGroup stickers = activity.findViewById(R.id.fl_stickerview);
        assertEquals(1, stickers.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.include_stickers).getVisibility());
    }
}
