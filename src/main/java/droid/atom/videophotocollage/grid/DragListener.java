package droid.atom.videophotocollage.grid;

/** A drop target; x, y are the finger's raw screen position, the offsets its place in the dragged view. */
public interface DragListener {
    /**
     * Sent once when the finger first lands on this target. Later events over it get onDragMove,
     * and leaving or lifting gets onDragExit.
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo);

    void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo);

    /** Returns whether the drop is accepted. */
    boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragEvent event, Object dragInfo);
}
