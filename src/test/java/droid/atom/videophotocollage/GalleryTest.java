/*
 * These tests drive the gallery screen over three PNGs: a and b in a Holiday folder and c alone in
 * Work, which gives two albums. The tests pick images with repeats and check the count badges, the
 * strip of picks, the limit of eight, clearing and the long-press viewer. Thumbnails load on
 * AsyncLoadTask.executor and post their results to the main looper, so awaitLoads() follows every
 * action that changes the grid before any cell is read. Cells are found by path, because the order
 * of the grid is not fixed.
 */
package droid.atom.videophotocollage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;

import droid.atom.videophotocollage.Activity.CollageMakerActivity;
import droid.atom.videophotocollage.Activity.MainActivity;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AsyncLoadTask;
import droid.atom.videophotocollage.image.CacheKey;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private String a;
    private String b;
    /**
     * Kept so the long-press test can take the activity through stop and restart.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        a = Fixtures.image("Holiday/a.png", Fixtures.color(0)).getAbsolutePath();
        b = Fixtures.image("Holiday/b.png", Fixtures.color(1)).getAbsolutePath();
        // c only makes a second album; no test opens it.
        Fixtures.image("Work/c.png", Fixtures.color(2));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.grid_images);
        awaitLoads();
    }

    @Test
    public void picksRepeatsIntoStripAndOpensEditor() {
        ListView albums = activity.findViewById(R.id.list_album);
        assertEquals(2, albums.getCount());
        // The album titles are compared as sets, since the list's order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("Holiday", "Work")), new HashSet<>(Arrays.asList(title(albums, 0), title(albums, 1))));
        openHoliday();
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(Arrays.asList(item(0), item(1))));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) cell(a).findViewById(R.id.imageViewFromMediaChooserGridItemRowView)).getDrawable()).getBitmap();
        // The centre of a's thumbnail must be red, which is color(0).
        assertEquals(Fixtures.color(0), thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));

        // Three picks (a twice, b once) give three strip entries and a badge of 2 on a.
        tap(a);
        tap(a);
        tap(b);
        assertEquals("2", badge(a).getText().toString());
        LinearLayout strip = activity.findViewById(R.id.ll_scroll_view);
        assertEquals(3, strip.getChildCount());
        // Closing the first strip entry, one of a's picks, lowers a's badge to 1 and leaves two
        // entries.
        strip.getChildAt(0).findViewById(R.id.img_scroll_close).performClick();
        awaitLoads();
        assertEquals(2, strip.getChildCount());
        assertEquals("1", badge(a).getText().toString());
        tap(a);

        activity.findViewById(R.id.img_selected_items_okay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageMakerActivity.class.getName(), next.getComponent().getClassName());
        // a's two picks come before b, even though a's second pick was made last.
        assertEquals(Arrays.asList(a, a, b), AppConstants.selectedPaths);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void capsAtEightPicksWithToast() {
        openHoliday();
        // Nine taps on one image: the ninth goes over the limit and only shows the toast, so the
        // count stays at 8.
        for (int i = 0; i < 9; i++) {
            tap(a);
        }
        // The toast text is compared exactly as shown, spaces included.
        assertEquals("Sorry Max limit is   8 files", ShadowToast.getTextOfLatestToast());
        assertEquals("8", badge(a).getText().toString());
        assertEquals(8, ((LinearLayout) activity.findViewById(R.id.ll_scroll_view)).getChildCount());
    }

    @Test
    public void clearEmptiesAndOkayWithNothingOnlyToasts() {
        openHoliday();
        tap(a);
        tap(b);
        activity.findViewById(R.id.img_empty_selected_imgs).performClick();
        awaitLoads();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_scroll_view)).getChildCount());
        assertEquals(View.GONE, badge(a).getVisibility());
        assertEquals("0 selected", ((TextView) activity.findViewById(R.id.txt_total_count)).getText().toString());
        activity.findViewById(R.id.img_selected_items_okay).performClick();
        assertEquals("Please select atleast one image", ShadowToast.getTextOfLatestToast());
        // With nothing picked, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressOpensImageInViewerAndTheReturnKeepsThePicks() {
        openHoliday();
        tap(a);
        View cell = cell(b);
        // The cell's centre in the grid's own coordinates, because the event is dispatched to the
        // grid.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the looper for twice the long-press timeout lets the grid's pending long press
        // fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        // The UP event keeps the DOWN's down time, so both belong to one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(b)), view.getData());

        // This is the lifecycle of returning from the viewer. The pick of a must survive it.
        controller.pause().stop().restart().start().resume();
        awaitLoads();
        assertEquals("1", badge(a).getText().toString());
        activity.findViewById(R.id.img_selected_items_okay).performClick();
        assertEquals(CollageMakerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(a), AppConstants.selectedPaths);
    }

    private void openHoliday() {
        ListView albums = activity.findViewById(R.id.list_album);
        for (int i = 0; i < albums.getCount(); i++) {
            if (title(albums, i).equals("Holiday")) {
                // Uses getChildAt(i), which matches position i only while the list shows all of
                // its albums from the top.
                albums.performItemClick(albums.getChildAt(i), i, i);
            }
        }
        awaitLoads();
    }

    private static String title(ListView albums, int position) {
        return ((CacheKey) albums.getItemAtPosition(position)).title;
    }

    private String item(int position) {
        return (String) grid.getItemAtPosition(position);
    }

    private View cell(String path) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child indices count from the first visible position, so that position is added. A
            // path whose cell is off screen fails the test.
            if (item(grid.getFirstVisiblePosition() + i).equals(path)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + path);
    }

    private TextView badge(String path) {
        return cell(path).findViewById(R.id.txt_selected_item_num);
    }

    private void tap(String path) {
        View cell = cell(path);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, position);
        awaitLoads();
    }

    /** Idles the main looper until the thumbnail loads on AsyncLoadTask.executor have all delivered. */
    private void awaitLoads() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncLoadTask.executor;
        // Loads are finished when every submitted task has completed and the main looper has run
        // the results they posted; either check alone can pass too early.
        Fixtures.waitUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
