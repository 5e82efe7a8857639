package droid.atom.videophotocollage.image;

import android.content.Context;

/**
 * The adapters' preferences handle; they only fetch it.
 */
public class PrefsManager {
    private static PrefsManager instance;

    /**
     * Builds one instance on the first call and returns that same one afterwards.
     */
    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }
}
