package droid.atom.videophotocollage.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

/**
 * Runs one drag: a floating copy of the dragged view, added to the window manager, follows the
 * finger, and the target under the finger is told as the drag enters, moves over, leaves and drops.
 */
public class DragController {
    private Context context;
    private WindowManager windowManager;
    /**
     * NOT_TOUCHABLE lets touches pass through the copy to the window beneath. NOT_FOCUSABLE stops
     * it taking focus. NO_LIMITS lets it move past the screen edges. TRANSLUCENT keeps the copy's
     * alpha.
     */
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
    private DragSource source;
    private Object dragInfo;
    private DragEvent event;
    private List<View> targets;
    private View target;
    private int xOffset, yOffset;
    private int[] loc = new int[2];

    public DragController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With LEFT | TOP gravity, params.x and params.y are plain offsets from the top-left
        // corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public boolean isDragging() {
        // event is non-null only from startDrag until the event that ends the drag.
        return event != null;
    }

    /** Starts dragging view, held at its centre, over targets (views implementing DragListener). */
    public void startDrag(View view, DragSource source, Object dragInfo, List<View> targets) {
        // The view must be laid out with a non-zero width and height, because createBitmap rejects
        // a zero size.
        Bitmap copy = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(copy));
        ImageView floating = new ImageView(context);
        floating.setImageBitmap(copy);
        // The copy starts exactly over the original view.
        view.getLocationOnScreen(loc);
        params.x = loc[0];
        params.y = loc[1];
        windowManager.addView(floating, params);
        // The finger is taken to be at the view's centre. For example, a 200 x 100 view gives
        // offsets of 100 and 50.
        xOffset = view.getWidth() / 2;
        yOffset = view.getHeight() / 2;
        this.source = source;
        this.dragInfo = dragInfo;
        this.targets = targets;
        target = null;
        event = new DragEvent(view, floating);
        // The reported position is the view's centre on screen.
        source.onDragStart(source, loc[0] + xOffset, loc[1] + yOffset, xOffset, yOffset, event, dragInfo);
        source.onViewChanged(view, true);
    }

    /**
     * Moves the floating copy to the event's raw position and tells the targets. Returns the
     * target under the finger; ACTION_UP or ACTION_CANCEL ends the drag, and then the result is
     * the target that accepted the drop (only on ACTION_UP), or null.
     */
    public View onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX(), y = (int) ev.getRawY(), action = ev.getActionMasked();
        // Call only while isDragging; after the drag ends, event and targets are null.
        params.x = x - xOffset;
        params.y = y - yOffset;
        windowManager.updateViewLayout(event.floatingView, params);
        View over = null;
        // When targets overlap, the last one in the list that contains the point wins.
        for (View t : targets) {
            t.getLocationOnScreen(loc);
            // Hidden targets are skipped. Bounds include the left and top edges but not the right
            // and bottom edges.
            if (t.isShown() && x >= loc[0] && y >= loc[1] && x < loc[0] + t.getWidth() && y < loc[1] + t.getHeight())
                over = t;
        }
        // The old target's exit is sent before the new target's enter, so its hover look is undone
        // first.
        if (target != null && target != over)
            ((DragListener) target).onDragExit(source, x, y, xOffset, yOffset, event, dragInfo);
        if (over != null && over != target)
            ((DragListener) over).onDragEnter(source, x, y, xOffset, yOffset, event, dragInfo);
        else if (over != null)
            ((DragListener) over).onDragMove(source, x, y, xOffset, yOffset, event, dragInfo);
        target = over;
        // Every event before the lift ends here.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
            return over;
        boolean dropped = false;
        if (over != null) {
            ((DragListener) over).onDragExit(source, x, y, xOffset, yOffset, event, dragInfo);
            // A cancel never drops, even over a target.
            dropped = action == MotionEvent.ACTION_UP
                    && ((DragListener) over).onDrop(source, x, y, xOffset, yOffset, event, dragInfo);
        }
        // Runs on both UP and CANCEL, so the floating copy never outlives the drag.
        windowManager.removeView(event.floatingView);
        source.onViewChanged(event.view, false);
        event = null;
        targets = null;
        target = null;
        return dropped ? over : null;
    }
}
