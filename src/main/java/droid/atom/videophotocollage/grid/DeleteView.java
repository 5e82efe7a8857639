/*
 * Reacts to a drag hovering over it by switching its image level and accepts every drop; the grid
 * that runs the drag does the removing.
 */
package droid.atom.videophotocollage.grid;

import android.content.Context;
import android.widget.ImageView;

/** Drop target that deletes; its level-list image shows level 1 while a drag is over it. */
public class DeleteView extends ImageView implements DragListener {
    public DeleteView(Context context) {
        super(context);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo) {
        setImageLevel(1);
    }

    /**
     * The level set on enter stays unchanged while the drag moves over it.
     */
    @Override
    public void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo) {
        // DragController also calls this just before a drop, so the image resets either way.
        setImageLevel(0);
    }

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo) {
        // Accepting lets DragController report this view as the drop target.
        return true;
    }
}
