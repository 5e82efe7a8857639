package droid.atom.videophotocollage.image;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapHelper {

    /**
     * True only when the Play Store installed this app.
     */
    public static boolean isInstalledFromPlayStore(Context context) {
        // This is null for an app installed outside any store; the equals call on the literal
        // handles that.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    /**
     * Scales by screen width / reference, so art made for a reference-wide screen keeps its share
     * of the screen: with reference 1080 on a 540 px screen, a 100 px icon becomes 50 px.
     */
    public static Bitmap scaleToFraction(Bitmap bitmap, Context context, int reference) {
        // reference must be non-zero. Float division keeps the fraction; integer division would
        // turn 540 / 1080 into 0.
        float fraction = (float) ImageUtils.getScreenWidth(context) / reference;
        // A very small bitmap can round to 0 here, and createScaledBitmap rejects a size of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * fraction),
                Math.round(bitmap.getHeight() * fraction), true);
    }
}
