/*
 * Tests of the saved-collage grid in FinalCollageActivity. setUp writes five PNGs with rising
 * modification times and inserts each at the front of saved, so saved lists newest first and must
 * equal the grid's items. Taps toggle ticks and record the order of selection in static
 * AppConstants.selectedCollages. Making a video needs at least four picks; a pause and resume, or
 * the add button, clears the selection state.
 */
package droid.atom.videophotocollage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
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
import java.util.*;

import droid.atom.videophotocollage.Activity.FinalCollageActivity;
import droid.atom.videophotocollage.Activity.MainActivity;
import droid.atom.videophotocollage.Activity.ShowCollageActivity;
import droid.atom.videophotocollage.Activity.VideoMakingActivity;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.SelectionLimits;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedCollagesTest {
    private final List<String> saved = new ArrayList<>();
    private ActivityController<FinalCollageActivity> controller;
    private FinalCollageActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        for (int i = 0; i < 5; i++) {
            // Collage_i gets modification time 1,000,000 × (i+1) ms, so Collage_4 is newest.
            // Inserting at index 0 gives saved = [Collage_4, 3, 2, 1, 0].
            saved.add(0, Fixtures.image("Video Photo Collage/Collages/Collage_" + i + ".png", Fixtures.color(i)).getAbsolutePath());
            new File(saved.get(0)).setLastModified(1_000_000L * (i + 1));
        }
        controller = Robolectric.buildActivity(FinalCollageActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.grid_collages);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourTickedMakeTheVideo() {
        assertEquals(saved, itemsOf(grid));
        // Picks are kept in tap order, 3, 0, 4, 1, not grid order. Tapped cell 0 shows a tick;
        // untapped cell 2 does not.
        for (int i : new int[]{3, 0, 4, 1}) {
            tap(i);
        }
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.fl_selected_tick).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.fl_selected_tick).getVisibility());
        activity.findViewById(R.id.btn_create_video).performClick();
        assertEquals(VideoMakingActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(Arrays.asList(saved.get(3), saved.get(0), saved.get(4), saved.get(1)), AppConstants.selectedCollages);

        // A pause and resume clears every tick, so the next four taps start a new selection.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.fl_selected_tick).getVisibility());
        }
        for (int i : new int[]{0, 1, 2, 3}) {
            tap(i);
        }
        activity.findViewById(R.id.btn_create_video).performClick();
        assertEquals(VideoMakingActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(saved.subList(0, 4), AppConstants.selectedCollages);

        // A long press opens the viewer at the pressed grid position, 2.
        grid.getChildAt(2).findViewById(R.id.img_collage_single).performLongClick();
        Intent viewer = next();
        assertEquals(ShowCollageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("position", -1));
    }

    @Test
    public void fewerThanFourOnlyToastsAndAddResetsSelection() {
        // The second tap on 3 untoggles it, leaving three picks. Create then only shows a toast
        // and starts nothing.
        for (int i : new int[]{0, 1, 2, 3, 3}) {
            tap(i);
        }
        assertEquals(Arrays.asList(saved.get(0), saved.get(1), saved.get(2)), AppConstants.selectedCollages);
        activity.findViewById(R.id.btn_create_video).performClick();
        assertEquals("Please select atleast four collages.", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // The photo selection is seeded first, so the add button is seen clearing it, its count
        // and the collage picks while it opens MainActivity.
        AppConstants.selectedPaths.add(saved.get(0));
        SelectionLimits.selectedCount = 1;
        activity.findViewById(R.id.btn_add_photo_collage).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(AppConstants.selectedCollages.isEmpty());
        assertTrue(AppConstants.selectedPaths.isEmpty());
        assertEquals(0, SelectionLimits.selectedCount);
    }

    @Test
    public void aLargeCollageIsShownDownSampled() throws Exception {
        // Overwrites the newest file with a 960×960 image and rebinds the grid. waitUntil polls
        // until row 0 shows a bitmap taller than 60 px, waiting past any smaller one still shown;
        // a width under 960 proves the image was down-sampled.
        Bitmap large = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(saved.get(0))) {
            large.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        Bitmap[] shown = new Bitmap[1];
        Fixtures.waitUntil(() -> {
            Drawable drawable = ((ImageView) grid.getChildAt(0).findViewById(R.id.img_collage_single)).getDrawable();
            return drawable != null && (shown[0] = ((BitmapDrawable) drawable).getBitmap()).getHeight() > 60;
        });
        assertTrue(shown[0].getWidth() < 960);
    }

    private void tap(int position) {
        // Subtracting the first visible position maps an adapter position to a child index, even
        // if the grid has scrolled.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.img_collage_single).performClick();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads every item through the adapter by position, so items whose rows are off screen are
     * included too.
     */
    private static List<Object> itemsOf(GridView grid) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            items.add(grid.getItemAtPosition(i));
        }
        return items;
    }
}
