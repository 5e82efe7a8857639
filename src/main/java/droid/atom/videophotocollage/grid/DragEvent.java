package droid.atom.videophotocollage.grid;

import android.view.View;
import android.widget.ImageView;

/** The drag in progress: the dragged view and the floating copy that follows the finger. */
public class DragEvent {
    public final View view;
    public final ImageView floatingView;

    /**
     * Package-private, so only DragController creates these.
     */
    DragEvent(View view, ImageView floatingView) {
        this.view = view;
        this.floatingView = floatingView;
    }
}
