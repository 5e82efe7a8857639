/*
 * Builds one grid cell for a CollageItem: a background image and an inner padded layout, both
 * sized to the item and centred, with the thumbnail pinned to the inner layout's top and a gray
 * shadowed label to its bottom. When the item's badge is visible, a checked or unchecked badge
 * image goes in the outer layout's top-right corner. It is added after the other layers, so it
 * draws over them. As a drag source it allows dragging only when the item says so. As a drag
 * listener it accepts every drop and ignores the other drag callbacks.
 */
package droid.atom.videophotocollage.grid;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PhotoItemView extends RelativeLayout implements DragSource, DragListener{
    /**
     * Read only in the constructor and canDrag, so later edits to the item's appearance show only
     * in a newly built view.
     */
    CollageItem item;
    /**
     * Stays null when the item's badge is not visible.
     */
    ImageView badge;

    public PhotoItemView(Context context, CollageItem item) {
        super(context);
        this.item = item;
        setId(item.getViewId());

        ImageView image = new ImageView(context);
        image.setImageResource(item.getBackgroundResource());
        LayoutParams params = new LayoutParams(this.item.getWidth(), this.item.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(image, params);

        RelativeLayout content = new RelativeLayout(context);
        // The same padding on all four sides shrinks the usable inner area by twice the padding in
        // each direction.
        content.setPadding(this.item.getPadding(), this.item.getPadding(), this.item.getPadding(), this.item.getPadding());
        LayoutParams contentParams = new LayoutParams(this.item.getWidth(), this.item.getHeight());
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, contentParams);

        ImageView thumbnailView = new ImageView(context);
        thumbnailView.setId(100);
        // The width matches the padded inner area: an item 200 wide with padding 10 gives 180. The
        // height wraps the bitmap.
        LayoutParams thumbnailParams = new LayoutParams(this.item.getWidth() - this.item.getPadding()*2, LayoutParams.WRAP_CONTENT);
        thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        thumbnailParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        thumbnailView.setImageBitmap(item.getThumbnail());
        content.addView(thumbnailView, thumbnailParams);
    
        // Both branches differ only in the badge image chosen.
        if(item.isBadgeVisible()){
            if(item.isChecked()){
                badge = new ImageView(context);
                badge.setImageResource(item.getCheckedBadgeResource());
                LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addView(badge, badgeParams);
            } else{
                badge = new ImageView(context);
                badge.setImageResource(item.getUncheckedBadgeResource());
                LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addView(badge, badgeParams);
            }
        }

        TextView labelView = new TextView(context);
        // Sized in sp, so the label follows the user's font scale.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setTextColor(Color.GRAY);
        labelView.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        labelView.setText(item.getLabel());
        labelView.setGravity(Gravity.CENTER);
        // Uses the same width as the thumbnail so the centred text lines up beneath it.
        LayoutParams labelParams = new LayoutParams(this.item.getWidth()  - this.item.getPadding()*2, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        content.addView(labelView,labelParams);
    }
    
    @Override
    public void onDragStart(DragSource source, int x, int y, int xOffset,
            int yOffset, DragEvent event, Object dragInfo) {
        
    }

    @Override
    public boolean canDrag() {
        // Dragging is decided per item at the time of the call.
        return  item.isDraggable();
    }

    @Override
    public void onViewChanged(View view, boolean dragging) {
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defers to the standard layout measuring, with no size of its own.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DragEvent event, Object dragInfo) {
        
    }

    @Override
    public void onDragMove(DragSource source, int x, int y, int xOffset,
            int yOffset, DragEvent event, Object dragInfo) {
        
    }

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragEvent event, Object dragInfo) {
        // Reports every drop as accepted without changing this view or its item.
        return true;
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragEvent event, Object dragInfo) {
        
    }
}
