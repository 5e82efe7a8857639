package droid.atom.videophotocollage.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that shows its image fitted and centred, zooms it with a pinch (1x to 4x) and pans
 * it with one finger while zoomed. While zoomed it keeps the touches from its parent, so a pager
 * only turns the page at 1x.
 */
public class TouchImageView extends ImageView {
    /**
     * Relative to the fitted size, so 4 means four times the 1x fit.
     */
    private static final float MAX_ZOOM = 4f;

    private Matrix imageMatrix = new Matrix();
    private float zoom = 1f;
    private PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product to 1..MAX_ZOOM and scales the matrix only by the ratio
                // actually applied. For example, zoom 3.5 with a factor of 1.5 gives 5.25, which
                // is clamped to 4, so the matrix scales by 4 / 3.5, about 1.14.
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the focus keeps the point between the fingers under them.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out can open gaps at the edges, so the image is pulled back after every
                // scale step.
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A new image resets the zoom and refits, since the fit depends on the image's size.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size too; before layout getWidth is 0, so this refit is
        // the one that counts.
        fitImage();
    }

    /**
     * Back to 1x: the whole image fitted and centred in the view.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Scales the image to fit the view, keeping its aspect ratio, and centres it along the
        // spare side.
        imageMatrix.setRectToRect(imageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    /**
     * Centres the image along a side where it is smaller than the view; along a side where it is
     * larger, moves it so that no gap shows at either edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // After this, rect holds the image's current bounds in view coordinates.
        imageMatrix.mapRect(rect);
        imageMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float shift(float start, float end, float size) {
        // The image fits along this side, so it is centred. For example, start 10, end 90 and size
        // 200 give a shift of 50, leaving a gap of 60 on each side.
        if (end - start <= size) {
            return (size - end - start) / 2;
        }
        // Otherwise the image overhangs, so the left or top edge is pulled back to 0, or the right
        // or bottom edge is pushed out to size.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; the switch below only handles panning.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on from the finger that stays down, so the image does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_MOVE:
                // One-finger panning only while zoomed; during a pinch the detector moves the
                // image.
                if (zoom > 1f && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    keepInView();
                }
                // Updated even when not panning, so a pan that starts later does not jump by the
                // distance already moved.
                lastTouch.set(event.getX(), event.getY());
                break;
        }
        // Asked on every event, so at 1x the parent may take the gesture again.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
