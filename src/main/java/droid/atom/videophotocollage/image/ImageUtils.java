package droid.atom.videophotocollage.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Environment;

import droid.atom.videophotocollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Screen sizes, bitmap helpers and the app's folders. The app folder lies under external storage
 * and is named after app_name; in it, saved collages, saved videos and the slides handed to ffmpeg
 * each have a folder.
 */
public class ImageUtils {
    private static final String COLLAGE_DIR = "Collages";
    private static final String VIDEO_DIR = "Videos";
    private static final String IMAGES_VIDEO_DIR = "ImagesVideo";
    /** Side of the tiny copy the blurred background is enlarged from. */
    private static final int BLUR_SIZE = 32;

    /**
     * The named folder inside the app folder, made if missing.
     */
    private static File getDir(Context context, String name) {
        // The folder is named from the app_name string, so changing that string moves every
        // folder.
        File appDir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        File dir = new File(appDir, name);
        // The result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        return dir;
    }

    /**
     * The files in dir, newest first; empty, never null, when there are none.
     */
    private static File[] listNewestFirst(File dir) {
        // listFiles returns null when the folder is missing or cannot be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // The arguments are swapped for newest first.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        return files;
    }

    private static void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(format, 100, out);
            out.close();
        } catch (IOException e) {
            // Failures are only printed; callers get no sign that the file was not written.
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least width
     * pixels wide: a 4000 px photo for width 540 decodes at 1000 px.
     */
    static Bitmap decodeSampled(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample grows only while halving still leaves at least width. A 1000 px photo for
        // width 540 stays at 1, since 500 < 540.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same as getScreenWidth.
     */
    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    /**
     * The saved collages' paths, newest first.
     */
    public static ArrayList<String> listImagePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : listNewestFirst(getDir(context, COLLAGE_DIR))) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Saves the collage as a new PNG in the collage folder.
     */
    public static void saveAsPng(Context context, Bitmap bitmap) {
        // The name comes from the current millisecond, so two saves within one millisecond write
        // the same file.
        File file = new File(getDir(context, COLLAGE_DIR), "Collage_" + System.currentTimeMillis() + ".png");
        writeBitmap(bitmap, Bitmap.CompressFormat.PNG, file);
    }

    /**
     * The photo decoded and scaled to the screen width, keeping its aspect ratio.
     */
    public static Bitmap loadScaledBitmap(String path, Context context) {
        int width = getScreenWidth(context);
        Bitmap bitmap = decodeSampled(path, width);
        // Integer arithmetic: 1000 x 750 scaled to 540 wide gives 750 * 540 / 1000 = 405 px high.
        return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
    }

    /**
     * A blurred copy of the photo's centre filling a screen-width square: the centre is shrunk to a
     * tiny square and enlarged again with filtering.
     */
    public static Bitmap overlayCenteredSimple(Bitmap photo, Context context, Activity activity) {
        int side = getScreenWidth(context);
        // Crops the centre square and shrinks it to 32 px; enlarging that is what blurs it.
        Bitmap tiny = ThumbnailUtils.extractThumbnail(photo, BLUR_SIZE, BLUR_SIZE);
        return Bitmap.createScaledBitmap(tiny, side, side, true);
    }

    /**
     * One slide: the whole photo fitted and centred on a black screen-width square.
     */
    public static Bitmap overlayCentered(Bitmap photo, Context context, Activity activity) {
        int side = getScreenWidth(context);
        Bitmap slide = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(slide);
        canvas.drawColor(Color.BLACK);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio. A 1080 x 720 photo on a 1080 square is drawn at y 180,
        // with black above and below.
        matrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, side, side),
                Matrix.ScaleToFit.CENTER);
        // Filtering smooths the scaled pixels.
        canvas.drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return slide;
    }

    /**
     * The centre square of the bitmap at a quarter of the screen width, for the pickers.
     */
    public static Bitmap cropToSquare(Bitmap bitmap, Context context) {
        // For example, a 1080 px screen gives 270 px thumbnails.
        int side = getScreenWidth(context) / 4;
        return ThumbnailUtils.extractThumbnail(bitmap, side, side);
    }

    /**
     * A frame or filter stretched to a screen-width square, the size of the video's slides.
     */
    public static Bitmap scaleToScreenWidth(Bitmap bitmap, Context context) {
        int side = getScreenWidth(context);
        // This stretches to a square, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, side, side, true);
    }

    /**
     * Draws overlay, frame and stickers, in that order, over a copy of the photo, each stretched to
     * the photo's size; null layers are skipped.
     */
    public static Bitmap mergeLayers(Bitmap photo, Bitmap overlay, Bitmap frame, Bitmap stickers) {
        // The copy is mutable so a Canvas can draw on it; the photo passed in is left unchanged.
        Bitmap merged = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        Rect bounds = new Rect(0, 0, merged.getWidth(), merged.getHeight());
        for (Bitmap layer : new Bitmap[]{overlay, frame, stickers}) {
            if (layer != null) {
                // A null source rect means the whole layer, stretched to bounds.
                canvas.drawBitmap(layer, null, bounds, null);
            }
        }
        return merged;
    }

    /**
     * The folder of the slides ffmpeg reads as IMG_%3d.jpg.
     */
    public static String getImagesVideoDir(Context context) {
        return getDir(context, IMAGES_VIDEO_DIR).getAbsolutePath();
    }

    /**
     * Deletes the previous video's slides.
     */
    public static void clearImagesVideoDir(Context context) {
        for (File file : listNewestFirst(getDir(context, IMAGES_VIDEO_DIR))) {
            // Every file in the folder goes, so slides left from a longer video do not join the
            // next one.
            file.delete();
        }
    }

    /**
     * Writes the slide as IMG_number.jpg, e.g. IMG_000.jpg, in the slides folder.
     */
    public static void saveJpegToAppDir(Bitmap bitmap, String number, Context context) {
        File file = new File(getDir(context, IMAGES_VIDEO_DIR), "IMG_" + number + ".jpg");
        writeBitmap(bitmap, Bitmap.CompressFormat.JPEG, file);
    }

    public static int countImages(Context context) {
        // This counts every file in the folder, whatever its type.
        return listNewestFirst(getDir(context, IMAGES_VIDEO_DIR)).length;
    }

    public static String getVideoDir(Context context) {
        return getDir(context, VIDEO_DIR).getAbsolutePath();
    }

    public static int countVideos(Context context) {
        return listNewestFirst(getDir(context, VIDEO_DIR)).length;
    }

    /**
     * The saved videos' file names, newest first.
     */
    public static ArrayList<String> listVideoNames(Context context) {
        ArrayList<String> names = new ArrayList<String>();
        for (File file : listNewestFirst(getDir(context, VIDEO_DIR))) {
            names.add(file.getName());
        }
        return names;
    }
}
