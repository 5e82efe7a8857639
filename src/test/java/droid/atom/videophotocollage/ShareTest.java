/*
 * Drives the share screen under Robolectric on a small file in the app's video folder, handed over
 * as the "path" extra. In one pass it checks that the video view gets that file's path, that the
 * play/pause control toggles playback and its icon and hides the thumbnail, and that save, more
 * and rate each produce their toast or started intent. Every step acts on the same activity, so
 * each check sees the state the previous click left behind.
 */
package droid.atom.videophotocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import droid.atom.videophotocollage.Activity.ShareActivity;
import droid.atom.videophotocollage.image.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @Test
    public void playPauseSaveShareAndRate() throws Exception {
        // The file must exist in the video folder before the activity is built, since the URI
        // assertion runs right after setup.
        File video = new File(ImageUtils.getVideoDir(RuntimeEnvironment.getApplication()), "VID_1.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        VideoView videoView = activity.findViewById(R.id.videoview);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoURIString());

        ImageView playPause = activity.findViewById(R.id.img_play_pause);
        playPause.performClick();
        assertTrue(videoView.isPlaying());
        // While playing, the control shows R.drawable.play, and after pausing it shows
        // R.drawable.pause; the test pins this pairing.
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.img_thumbnail).getVisibility());
        playPause.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.iv_save).performClick();
        assertEquals("Saved to : " + video.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.img_more).performClick();
        // The "more" click starts a chooser, and the send intent travels inside it as
        // EXTRA_INTENT, so the test unwraps it before checking action, type and stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Rate opens a market URI for the app's own package id.
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals(Uri.parse("market://details?id=droid.atom.videophotocollage"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
