/*
 * Tests the saved-collage viewer ShowCollageActivity. open writes one-colour PNGs into "Video
 * Photo Collage/Collages", opens the viewer at a pager position, and idles the looper. Delete and
 * share are driven by finding action-bar views by their text and clicking AlertDialog buttons.
 * shownColor reads the centre pixel of the page the pager is scrolled to, so each test can check
 * which file is visible after each step.
 */
package droid.atom.videophotocollage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;

import droid.atom.videophotocollage.Activity.ShowCollageActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    /**
     * Files in the order written, with index matching colour. Because the viewer lists newest
     * first, position p shows saved.get(p).
     */
    private final List<File> saved = new ArrayList<>();
    private ShowCollageActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @Test
    public void deleteAfterYesRemovesShownAndShowsNext() throws Exception {
        // Deleting the file at position 1 of 3 leaves 2 pages; the current item stays 1, which now
        // shows what was the third file, colour 2.
        open(3, 1);
        assertEquals(Fixtures.color(1), shownColor());
        confirmDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved.get(1).exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Fixtures.color(2), shownColor());
    }

    @Test
    public void actionBarTitleAndShareSendsShownFile() throws Exception {
        open(3, 2);
        assertEquals("Video Photo Collage", activity.getSupportActionBar().getTitle().toString());
        menuItem("Share").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved.get(2)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noKeepsFileAndDeletingTheLastClosesViewer() throws Exception {
        // With one file, No keeps both the file and the viewer open. Yes then deletes the last
        // file, shows "Image is not available" and finishes the activity.
        open(1, 0);
        confirmDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(saved.get(0).exists());
        assertFalse(activity.isFinishing());
        confirmDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved.get(0).exists());
        assertEquals("Image is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Saves count collages, newest first in saved, and opens the viewer at position. */
    private void open(int count, int position) throws Exception {
        for (int i = 0; i < count; i++) {
            File file = Fixtures.image("Video Photo Collage/Collages/Collage_" + i + ".png", Fixtures.color(i));
            // Lower indices get later times: for count 3, files 0, 1 and 2 get 3,000,000,
            // 2,000,000 and 1,000,000, so file 0 is newest.
            file.setLastModified(1_000_000L * (count - i));
            saved.add(file);
        }
        Intent intent = new Intent().putExtra("position", position);
        activity = Robolectric.buildActivity(ShowCollageActivity.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.viewpager);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the looper after the button click, so the adapter refresh, the toast and any finish
     * have run before assertions.
     */
    private void confirmDelete(int button) {
        menuItem("Delete").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View menuItem(String title) {
        // Searches the whole decor view, because action-bar items appear as clickable TextViews
        // and are found only by their text.
        View found = find(activity.getWindow().getDecorView(), title);
        assertTrue(title + " not in the action bar", found != null);
        return found;
    }

    /**
     * Depth-first search that returns the first clickable TextView whose text equals text exactly;
     * contentEquals compares against the CharSequence without needing a String.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The centre pixel of the page laid out where the pager is scrolled to. */
    private int shownColor() {
        // The pager keeps neighbouring pages as children, so the visible one is picked by
        // position: its left edge equals scrollX. With page width W and item 1 shown, scrollX is W
        // and the second page's left is W.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getBitmap();
                return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            }
        }
        throw new AssertionError("no page shown");
    }
}
