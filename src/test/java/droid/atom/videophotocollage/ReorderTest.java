/*
 * Tests of photo reordering. setUp puts four 20×20 bitmaps into the static
 * AppConstants.collageItems, opens ChangePositionsActivity and takes the GridView from among
 * ll_main's children. drag() long-presses a cell, then sends a move and a lift at one screen
 * point. Assertions compare collageItems with expected lists that order() builds from the original
 * items by index.
 */
package droid.atom.videophotocollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import droid.atom.videophotocollage.Activity.ChangePositionsActivity;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class ReorderTest {
    /**
     * The four originals in their first order, with paths p0 to p3; expected orders are built from
     * these same objects.
     */
    private final List<ImageItem> items = new ArrayList<>();
    private ChangePositionsActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        Fixtures.reset();
        for (int i = 0; i < 4; i++) {
            ImageItem item = new ImageItem();
            item.image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            item.path = "p" + i;
            items.add(item);
        }
        AppConstants.collageItems.addAll(items);
        activity = Robolectric.buildActivity(ChangePositionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup main = activity.findViewById(R.id.ll_main);
        // The grid is found by type; if ll_main held several GridViews, the last one would be
        // kept.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof GridView) grid = (GridView) main.getChildAt(i);
        }
    }

    /** Long-presses cell from, then moves to and lifts at the screen point (x, y). */
    private void drag(int from, int x, int y) {
        // The long click starts the drag. MOVE and UP share one timestamp and point with no meta
        // state, and the idle lets posted updates to the list run.
        grid.getChildAt(from).performLongClick();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            grid.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drops at the target's center, in screen coordinates, as drag() expects.
     */
    private void dragOnto(int from, View target) {
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        drag(from, loc[0] + target.getWidth() / 2, loc[1] + target.getHeight() / 2);
    }

    private List<ImageItem> order(int... indexes) {
        List<ImageItem> list = new ArrayList<>();
        for (int i : indexes) list.add(items.get(i));
        return list;
    }

    @Test
    public void dragSwapsPhotosAndDragOntoDeleteRemovesOne() {
        assertEquals(4, grid.getChildCount());
        // Dropping cell 0 on cell 2 swaps just those two: [0,1,2,3] becomes [2,1,0,3].
        dragOnto(0, grid.getChildAt(2));
        assertEquals(order(2, 1, 0, 3), AppConstants.collageItems);

        ViewGroup title = activity.findViewById(R.id.main_title);
        // The title bar's last child serves as the delete target. Dragging cell 0, now item 2,
        // onto it gives [1,0,3] and a grid of three cells.
        dragOnto(0, title.getChildAt(title.getChildCount() - 1));
        assertEquals(order(1, 0, 3), AppConstants.collageItems);
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void dropOnNoCellSwapsNothing() {
        View lastCell = grid.getChildAt(3);
        int[] loc = new int[2];
        lastCell.getLocationOnScreen(loc);
        // The drop point is 2.5 cell widths right of the last cell's left edge, past every cell,
        // so the order stays as it was.
        drag(0, loc[0] + lastCell.getWidth() * 5 / 2, loc[1] + lastCell.getHeight() / 2);
        assertEquals(order(0, 1, 2, 3), AppConstants.collageItems);
        assertEquals(4, grid.getChildCount());
    }
}
