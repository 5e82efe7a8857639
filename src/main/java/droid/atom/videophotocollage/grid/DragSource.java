package droid.atom.videophotocollage.grid;

import android.view.View;

/** A view that can be dragged; x, y are the finger's raw screen position, the offsets its place in the view. */
public interface DragSource {
    /**
     * Checked on long press; false leaves the long press unconsumed, and no drag starts.
     */
    boolean canDrag();

    void onDragStart(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo);

    /** Told when view starts (true) or stops (false) being dragged. */
    void onViewChanged(View view, boolean dragging);
}
