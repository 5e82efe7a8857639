package droid.atom.videophotocollage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes the image at the given path down-sampled to about the given width, off the UI thread,
 * and shows it in the view.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private int width;

    public ImageLoadTask(Context context, ImageView imageView, int width) {
        this.imageView = imageView;
        this.width = width;
    }

    /**
     * This runs on a background thread; the width is the decode's minimum, not an exact size.
     */
    @Override
    protected Bitmap doInBackground(String... paths) {
        // Null when the file cannot be decoded; onPostExecute then clears the view.
        return ImageUtils.decodeSampled(paths[0], width);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread, so touching the view here is allowed.
        imageView.setImageBitmap(bitmap);
    }
}
