package droid.atom.videophotocollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import droid.atom.videophotocollage.R;

/**
 * One sticker (an image or a rendered text) drawn under a matrix over the whole sticker layer.
 * The view fills the layer, so several stickers overlap; a touch that misses this sticker's bitmap
 * and handles is not consumed and reaches the sticker below. In edit mode a border and three
 * corner handles are drawn: delete at the top left, edit at the top right and, at the bottom
 * right, one that scales and turns the sticker about its centre as it is dragged.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onSelected(StickerView sticker);

        void onMoved(StickerView sticker);

        void onEdit(StickerView sticker);

        void onDelete(StickerView sticker);
    }

    /**
     * Set on ACTION_DOWN and back to NONE on up or cancel; moves act only in DRAG or ROTATE.
     */
    private static final int NONE = 0, DRAG = 1, ROTATE = 2;

    private Bitmap bitmap;
    private final Bitmap deleteIcon, editIcon, rotateIcon;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OperationListener listener;
    private boolean isText;
    private boolean inEdit;
    /**
     * Keeps later size changes from re-centring a sticker the user has already moved.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        editIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** The bitmap is centred in the layer the first time the view gets a size. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null) {
            // A 100×50 bitmap in a 400×300 layer is moved by (150, 125).
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    /** The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        // Maps in place, so the array comes back in view coordinates.
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            // Pairs in c[0..7] are the x, y of the four corners, in corners() order.
            float[] c = corners();
            Path border = new Path();
            border.moveTo(c[0], c[1]);
            border.lineTo(c[2], c[3]);
            border.lineTo(c[4], c[5]);
            border.lineTo(c[6], c[7]);
            border.close();
            canvas.drawPath(border, borderPaint);
            drawHandle(canvas, deleteIcon, c[0], c[1]);
            drawHandle(canvas, editIcon, c[2], c[3]);
            drawHandle(canvas, rotateIcon, c[4], c[5]);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float x, float y) {
        canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
    }

    /** A handle is hit within its icon's half width of the corner it is centred on. */
    private boolean onHandle(Bitmap icon, float cornerX, float cornerY, float x, float y) {
        return Math.hypot(x - cornerX, y - cornerY) <= icon.getWidth() / 2f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // The touch is mapped back into bitmap space, so the hit box turns and scales with the
        // sticker.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap nothing is drawn and every touch passes through.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tried before the body, so a handle lying over the bitmap wins;
                // outside edit mode only the body answers.
                if (inEdit && onHandle(deleteIcon, c[0], c[1], x, y)) {
                    // Delete and edit fire on the down itself; mode is not set, so later moves of
                    // this gesture do nothing.
                    listener.onDelete(this);
                } else if (inEdit && onHandle(editIcon, c[2], c[3], x, y)) {
                    listener.onEdit(this);
                } else if (inEdit && onHandle(rotateIcon, c[4], c[5], x, y)) {
                    mode = ROTATE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    listener.onSelected(this);
                } else {
                    // Not consuming the down hands the gesture to the view below, and this view
                    // gets none of its later events.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // lastX and lastY hold the previous event's point, which is the down's for the
                    // first move.
                    matrix.postTranslate(x - lastX, y - lastY);
                    listener.onMoved(this);
                } else if (mode == ROTATE) {
                    // Scale by the change of distance from the centre, turn by the change of angle.
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    // Moving from 50 to 100 pixels from the centre doubles the size.
                    float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / Math.hypot(lastX - centre[0], lastY - centre[1]));
                    // In radians; a step across the negative x axis gives nearly ±2π, which turns
                    // the same as the small step.
                    double turn = Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]);
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    // Both act about the mapped centre, so the centre stays put; a uniform scale
                    // and a turn about one point commute.
                    matrix.postRotate((float) Math.toDegrees(turn), centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Updated on every event, the down included, so each move's step starts from the last
        // point.
        lastX = x;
        lastY = y;
        // Consuming keeps the rest of the gesture coming to this view.
        return true;
    }
}
