package droid.atom.videophotocollage.grid;

import android.graphics.Bitmap;

/**
 * One grid cell's data: label, size, padding, background and badge images, thumbnail and view id;
 * the photo's path is taken but no cell reads it.
 */
public class CollageItem {
    private String label;
    /**
     * These are stored as passed; nothing here checks them.
     */
    private int width, height, padding;
    private int backgroundResource, checkedBadgeResource, uncheckedBadgeResource;
    /**
     * They are fixed at construction, since there are no setters.
     */
    private boolean badgeVisible, draggable;
    // No caller sets it, so every cell shows the unchecked badge.
    private boolean checked;
    private Bitmap thumbnail;
    private int viewId;

    /**
     * path is not stored, so a cell cannot get its photo back from this item. viewId and thumbnail
     * are kept as given, and the thumbnail may be null.
     */
    public CollageItem(String label, int width, int height, int padding, int backgroundResource,
            int checkedBadgeResource, int uncheckedBadgeResource, boolean badgeVisible,
            boolean draggable, Bitmap thumbnail, int viewId, String path) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.backgroundResource = backgroundResource;
        this.checkedBadgeResource = checkedBadgeResource;
        this.uncheckedBadgeResource = uncheckedBadgeResource;
        this.badgeVisible = badgeVisible;
        this.draggable = draggable;
        this.thumbnail = thumbnail;
        this.viewId = viewId;
    }

    public String getLabel() { return label; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPadding() { return padding; }
    public int getBackgroundResource() { return backgroundResource; }
    public int getCheckedBadgeResource() { return checkedBadgeResource; }
    public int getUncheckedBadgeResource() { return uncheckedBadgeResource; }
    /**
     * Only decides whether a badge is drawn; isChecked picks which one.
     */
    public boolean isBadgeVisible() { return badgeVisible; }
    public boolean isChecked() { return checked; }
    public boolean isDraggable() { return draggable; }
    public Bitmap getThumbnail() { return thumbnail; }
    public int getViewId() { return viewId; }
}
