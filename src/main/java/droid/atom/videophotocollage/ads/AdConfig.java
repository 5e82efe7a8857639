package droid.atom.videophotocollage.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether ads are shown, kept in SharedPreferences; on until the ad server's status turns it off.
 */
public class AdConfig {
    private static final String PREFS_NAME = "ad_config";
    private static final String KEY_AD_ENABLED = "ad_enabled";

    private final SharedPreferences prefs;

    private AdConfig(Context context) {
        // MODE_PRIVATE keeps the file to this app. The name and key must stay the same, or the
        // saved choice is lost.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads and writes the same preferences, so one made anywhere sees the last
     * value set.
     */
    public static AdConfig getInstance(Context context) {
        return new AdConfig(context);
    }

    public boolean isAdEnabled() {
        // This is true when nothing has been saved yet.
        return prefs.getBoolean(KEY_AD_ENABLED, true);
    }

    public void setAdEnabled(boolean enabled) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean(KEY_AD_ENABLED, enabled).apply();
    }
}
