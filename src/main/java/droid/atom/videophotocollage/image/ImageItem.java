package droid.atom.videophotocollage.image;

import android.graphics.Bitmap;

/**
 * A decoded slide and the path it came from.
 */
public class ImageItem {
    /**
     * Both fields are public and unset until filled in, so either may be null.
     */
    public Bitmap image;
    public String path;
}
