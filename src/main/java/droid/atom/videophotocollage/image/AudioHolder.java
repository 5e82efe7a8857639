package droid.atom.videophotocollage.image;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer the screens share, so whichever screen is open can stop it.
 */
public class AudioHolder {
    private static AudioHolder instance;
    /**
     * This is null until a screen sets a player, so check before stopping it.
     */
    public MediaPlayer player;

    /**
     * Created on the first call and the same instance returned after that.
     */
    public static AudioHolder getInstance() {
        if (instance == null) {
            instance = new AudioHolder();
        }
        return instance;
    }
}
