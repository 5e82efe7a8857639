package droid.atom.videophotocollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AudioHolder;
import droid.atom.videophotocollage.image.SelectionLimits;
import droid.atom.videophotocollage.stubs.MediaStoreProvider;
import droid.atom.videophotocollage.view.StickerView;

import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: the app's static state reset, files put on the "device". */
public final class Fixtures {
    private Fixtures() {
    }

    /** Empties AppConstants' shared state, which outlives a test, and registers the media store stand-in. */
    public static void reset() {
        AppConstants.selectedItems.clear();
        AppConstants.selectedPaths.clear();
        AppConstants.selectedCollages.clear();
        AppConstants.collageItems.clear();
        AppConstants.textStyles.clear();
        AppConstants.previewItems.clear();
        AppConstants.pendingAudioPath = null;
        AppConstants.audioEnabled = false;
        AppConstants.ringtoneIndex = -1;
        AppConstants.selectedAudioIndex = 0;
        SelectionLimits.selectedCount = 0;
        AudioHolder.getInstance().player = null;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Writes a solid-colour image (JPEG or PNG by the name's extension) under external storage. */
    public static File image(String relativePath, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so callers checking exact pixels use .png names.
            bitmap.compress(relativePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Red, green, blue, yellow, ...: a colour per index, to tell test images apart. */
    public static int color(int i) {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.WHITE, Color.GRAY, Color.BLACK};
        // Wraps after nine: index 9 is red again.
        return colors[i % colors.length];
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are the same; the event is recycled after dispatch, so the view
        // must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the bitmap corner (column, row in 0..1) of a sticker centred in its view. */
    public static void tapCorner(StickerView sticker, int column, int row) {
        Bitmap bitmap = ReflectionHelpers.getField(sticker, "bitmap");
        // Offsets 3 right and 3 up land about 4.2 pixels from the corner, outside the bitmap; this
        // assumes the sticker was not moved. With a 400-wide view and 100-wide bitmap, column 1
        // gives x 253.
        float x = (sticker.getWidth() - bitmap.getWidth()) / 2f + column * bitmap.getWidth() + 3;
        float y = (sticker.getHeight() - bitmap.getHeight()) / 2f + row * bitmap.getHeight() - 3;
        touch(sticker, MotionEvent.ACTION_DOWN, x, y);
        touch(sticker, MotionEvent.ACTION_UP, x, y);
        // Lets work the listener posted run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper, letting background tasks run, until done holds; fails after a minute. */
    public static void waitUntil(BooleanSupplier done) {
        // 60 seconds in nanoseconds; nanoTime is not moved by clock changes.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // Delivers posted results, then the sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
