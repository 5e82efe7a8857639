/*
 * These tests drive the collage editor, which starts with three solid-colour photos put into
 * AppConstants.selectedPaths before launch. Every step goes through click() or typeText(), and
 * both run the main looper for 50 ms so that posted layout and loading work completes before
 * anything is checked. Sticker handles are hit with Fixtures.tapCorner, and stickers' private
 * bitmaps are read by reflection. create() saves the collage, checks that exactly one PNG was
 * listed and that the editor finished, and decodes that file so its pixels can be checked.
 */
package droid.atom.videophotocollage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static droid.atom.videophotocollage.Fixtures.tapCorner;
import static droid.atom.videophotocollage.Fixtures.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import droid.atom.videophotocollage.Activity.CollageMakerActivity;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.ImageUtils;
import droid.atom.videophotocollage.view.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    /**
     * Slot i shows the i-th selected path, so it should show Fixtures.color(i): red, green and
     * blue.
     */
    private static final int[] PHOTOS = {R.id.photo_1, R.id.photo_2, R.id.photo_3};
    private CollageMakerActivity activity;
    /**
     * Screen width in pixels. The default collage is a square of this side.
     */
    private int width;

    @Before
    public void setUp() throws Exception {
        // The selected paths are static and outlive a test, so they are cleared before this test's
        // three are added.
        Fixtures.reset();
        for (int i = 0; i < 3; i++) {
            AppConstants.selectedPaths.add(Fixtures.image("Pictures/p" + i + ".png", Fixtures.color(i)).getAbsolutePath());
        }
        activity = Robolectric.buildActivity(CollageMakerActivity.class).setup().get();
        width = activity.getResources().getDisplayMetrics().widthPixels;
        idle();
    }

    @Test
    public void threePhotosMakeACollageThatCreateSavesAsPng() {
        assertNull(activity.findViewById(R.id.photo_4));
        for (int i = 0; i < 3; i++) {
            Bitmap shown = ((BitmapDrawable) photo(i).getDrawable()).getBitmap();
            assertEquals(Fixtures.color(i), shown.getPixel(5, 5));
        }
        Bitmap saved = create();
        assertEquals(width, saved.getWidth());
        assertEquals(width, saved.getHeight());
        // A top-left pixel in red and a top-right pixel in blue put photo 0 at the left and photo
        // 2 at the right of the top edge.
        assertEquals(Color.RED, saved.getPixel(5, 5));
        assertEquals(Color.BLUE, saved.getPixel(width - 5, 5));
    }

    @Test
    public void ratioIconsResizeTheCollageArea() {
        click(R.id.btn_ratio);
        // Row i is the expected width and height of rl_main after ratio icon i. For width 480, row
        // 1 is 240 by 480, row 3 is 320 by 480 and row 5 is 480 by 360.
        int[][] sizes = {{width, width}, {width / 2, width}, {width, width / 2}, {width * 2 / 3, width},
                {width, width * 2 / 3}, {width, width * 3 / 4}, {width * 3 / 4, width}};
        ViewGroup ratios = activity.findViewById(R.id.ll_ratios);
        assertEquals(sizes.length, ratios.getChildCount());
        // The icons are clicked in reverse so the square ratio, which is the starting size, is
        // checked last, right after a different ratio; clicked first, it would pass without doing
        // anything.
        for (int i = sizes.length - 1; i >= 0; i--) {
            ratios.getChildAt(i).performClick();
            idle();
            View main = activity.findViewById(R.id.rl_main);
            assertEquals("ratio " + i, sizes[i][0], main.getWidth());
            assertEquals("ratio " + i, sizes[i][1], main.getHeight());
        }
    }

    @Test
    public void anotherLayoutReplacesTheContentViewKeepingPhotosAndRatio() {
        View oldMain = activity.findViewById(R.id.rl_main);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) photo(0).getParent()).getOrientation());
        click(R.id.btn_ratio);
        ((ViewGroup) activity.findViewById(R.id.ll_ratios)).getChildAt(2).performClick();
        click(R.id.btn_layouts);
        ViewGroup layouts = activity.findViewById(R.id.ll_layouts);
        assertEquals(2, layouts.getChildCount());
        layouts.getChildAt(1).performClick();
        idle();
        // A new rl_main instance shows that the content view was inflated again, not just
        // rearranged.
        assertNotSame(oldMain, activity.findViewById(R.id.rl_main));
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) photo(0).getParent()).getOrientation());
        assertNotSame(photo(0).getParent(), photo(1).getParent());
        for (int i = 0; i < 3; i++) {
            assertEquals(Fixtures.color(i), ((BitmapDrawable) photo(i).getDrawable()).getBitmap().getPixel(5, 5));
        }
        // The height is still width/2, so the ratio chosen before the layout change was carried
        // over.
        assertEquals(width / 2, activity.findViewById(R.id.rl_main).getHeight());
    }

    @Test
    public void editedTextStickerReplacesItsOldView() {
        click(R.id.btn_text);
        typeText("Hi");
        click(R.id.txt_done);
        ViewGroup layer = activity.findViewById(R.id.rl_stickers);
        assertEquals(1, layer.getChildCount());
        String text = "Hi";
        // Each round taps the top-right corner, which is the edit handle, and confirms a longer
        // text: "Hi there", then "Hi there there". The rounds check that the old sticker view is
        // replaced, not added to.
        for (int edit = 0; edit < 2; edit++) {
            StickerView old = (StickerView) layer.getChildAt(0);
            // StickerView has no getter for its bitmap, so the private field is read by
            // reflection.
            Bitmap oldBitmap = ReflectionHelpers.getField(old, "bitmap");
            tapCorner(old, 1, 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.include_text).getVisibility());
            // The preview shows the sticker's current text, so the editor was filled from its
            // stored style.
            assertEquals(text, ((TextView) activity.findViewById(R.id.txt_preview)).getText().toString());
            text += " there";
            typeText(text);
            click(R.id.txt_done);
            assertEquals("after edit " + (edit + 1), 1, layer.getChildCount());
            StickerView edited = (StickerView) layer.getChildAt(0);
            assertNotSame(old, edited);
            // The longer text must render to a wider bitmap than the one it replaced.
            assertTrue(((Bitmap) ReflectionHelpers.getField(edited, "bitmap")).getWidth() > oldBitmap.getWidth());
        }
        // Two edits leave one stored style, so an edit replaces its entry and does not add a new
        // one.
        assertEquals(1, AppConstants.textStyles.size());

        // After a second text, the first is edited and confirmed without retyping: it keeps its text.
        click(R.id.btn_text);
        typeText("Yo");
        click(R.id.txt_done);
        StickerView first = (StickerView) layer.getChildAt(0);
        // Dispatched straight to the first sticker's view, so the second sticker above it cannot
        // take the tap. The centre hits its bitmap and selects it, which the next step needs so
        // that its edit handle responds.
        touch(first, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f);
        touch(first, MotionEvent.ACTION_UP, first.getWidth() / 2f, first.getHeight() / 2f);
        tapCorner(first, 1, 0);
        // The field holds the first sticker's text, not the "Yo" typed most recently.
        assertEquals(text, ((EditText) activity.findViewById(R.id.edt_txt_text)).getText().toString());
        click(R.id.txt_done);
        assertEquals(2, layer.getChildCount());
        assertEquals(text, AppConstants.textStyles.get(0).text);
    }

    @Test
    public void eachPhotoIsDraggedFromItsOwnPlace() {
        drag(photo(0), 20, 10);
        // A zero drag on photo 1 must leave its matrix as the identity, so touches on one photo do
        // not move another.
        drag(photo(1), 0, 0);
        assertTrue(photo(1).getImageMatrix().isIdentity());
        // The second drag adds (5, 5) to the earlier (20, 10), which gives (25, 15). Each drag
        // continues from where that photo was left, not from zero.
        drag(photo(0), 5, 5);
        float[] values = new float[9];
        photo(0).getImageMatrix().getValues(values);
        assertEquals(25, values[Matrix.MTRANS_X], 0.01);
        assertEquals(15, values[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void gridStickerIsDeletedByItsHandleAndSavedWithoutHandles() {
        ViewGroup layer = activity.findViewById(R.id.rl_stickers);
        addGridSticker();
        assertEquals(1, layer.getChildCount());
        // Corner (0, 0) is the top-left delete handle.
        tapCorner((StickerView) layer.getChildAt(0), 0, 0);
        idle();
        assertEquals(0, layer.getChildCount());
        addGridSticker();
        Bitmap saved = create();
        // The grid sticker is expected to be 96 px square and centred in the width-by-width layer,
        // so its left and top are equal. For width 480 this is 192.
        int left = (width - 96) / 2;
        assertEquals(Color.rgb(229, 57, 53), saved.getPixel(width / 2, width / 2));
        // Both pixels are where the border and the delete and edit handles would be drawn. Green
        // from the photo beneath means the saved image contains neither.
        assertEquals(Color.GREEN, saved.getPixel(left + 2, left + 2));
        assertEquals(Color.GREEN, saved.getPixel(left + 97, left - 2));
    }

    @Test
    public void paddingBarAndColourPickerRestyleTheCollage() {
        click(R.id.btn_setting);
        SeekBar bar = activity.findViewById(R.id.seekbar_size);
        // The thumb is pressed at a quarter of the bar and moved to a third, so the change comes
        // from a user's touch. The resulting progress is then read back, not worked out.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 3f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 3f, bar.getHeight() / 2f);
        idle();
        int padding = bar.getProgress();
        assertTrue(padding > 0);
        // The padding shows as the offset of photo 0's row from the collage's edges.
        assertEquals(padding, ((View) photo(0).getParent()).getLeft());
        assertEquals(padding, ((View) photo(0).getParent()).getTop());

        click(R.id.btn_bgs);
        ((ViewGroup) activity.findViewById(R.id.ll_backgrounds)).getChildAt(0).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The touch lands 10 px below the saturation and brightness square, and the test expects
        // the colour confirmed from there to be black.
        touch(square, MotionEvent.ACTION_DOWN, 0, square.getHeight() + 10);
        touch(square, MotionEvent.ACTION_UP, 0, square.getHeight() + 10);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.rl_main).getBackground()).getColor());
        // The collage layer is made transparent, so the black on rl_main is what shows.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.rl_collage).getBackground()).getColor());
    }

    private ImageView photo(int i) {
        return activity.findViewById(PHOTOS[i]);
    }

    private void drag(View view, float dx, float dy) {
        // Every drag starts at (10, 10), inside the photo, so only the offset of the move counts.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        touch(view, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
    }

    private void idle() {
        // The main looper's clock is moved forward 50 ms, which runs the work posted or delayed
        // within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void typeText(String text) {
        ((EditText) activity.findViewById(R.id.edt_txt_text)).setText(text);
        idle();
    }

    private void addGridSticker() {
        click(R.id.btn_sticker);
        ((ViewGroup) activity.findViewById(R.id.ll_scroll_sticker_category)).getChildAt(0).performClick();
        GridView grid = activity.findViewById(R.id.grid_sticker);
        // The item view comes from the adapter, so the click does not depend on the grid having
        // laid out its children.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
    }

    private Bitmap create() {
        click(R.id.btn_create);
        // Exactly one listed image shows that the create button saved one collage.
        List<String> paths = ImageUtils.listImagePaths(activity);
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith(".png"));
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(paths.get(0));
    }
}
