/*
 * Tests of music picking. audio() writes real tones with ffmpeg into the external Music folder and
 * registers a fake duration for each with the media shadows. tapSecondRow opens
 * SelectAudioActivity and taps b.mp3, which raises an AlertDialog whose buttons press() taps:
 * neutral saves, positive cuts, negative leaves the pick to the done button. The picked path
 * reaches VideoMakingActivity through static AppConstants state, which a maker paused by
 * pausedMaker sees when it resumes.
 */
package droid.atom.videophotocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ringdroid.RingdroidEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import droid.atom.videophotocollage.Activity.SelectAudioActivity;
import droid.atom.videophotocollage.Activity.VideoMakingActivity;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AudioHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {
    /**
     * Path of b.mp3, set in tapSecondRow; every test expects this song to be the one picked.
     */
    private String second;

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    /** A real one-second tone, told apart from the others by its sample rate. */
    private String audio(String name, int sampleRate) throws Exception {
        // ffmpeg must be on the PATH, and an exit code of 0 is asserted. The duration 3,723,000 ms
        // is 1 h 2 min 3 s, shown as "01:02:03". The same length is registered with
        // ShadowMediaPlayer with no preparation delay, so playback of the path can prepare.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=1:sample_rate=" + sampleRate, file.getPath())
                .inheritIO().start().waitFor());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3723000, 0));
        return file.getPath();
    }

    /** Opens the music list over c.mp3, b.mp3 and a.mp3 and taps the second row (b.mp3, as titles sort). */
    private SelectAudioActivity tapSecondRow() throws Exception {
        // Written as c, b, a so the row order proves sorting by title, not by write order. The
        // distinct sample rates let the rendered video show which tone was used.
        audio("c.mp3", 32000);
        second = audio("b.mp3", 44100);
        audio("a.mp3", 22050);
        SelectAudioActivity activity = Robolectric.buildActivity(SelectAudioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) activity.findViewById(R.id.list_audio)).getChildAt(1);
        assertEquals("b.mp3", ((TextView) row.findViewById(R.id.text_audio_name)).getText().toString());
        assertEquals("01:02:03", ((TextView) row.findViewById(R.id.audio_size)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps a button of the dialog raised by the row tap, then idles so the click's posted work
     * runs.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video maker over one photo, loaded, then left for the music list. */
    private static ActivityController<VideoMakingActivity> pausedMaker() throws Exception {
        // One collage is queued and the maker is built, then the test waits until its loading
        // dialog closes. It is paused as if the music list had opened over it; resume later picks
        // up the chosen audio.
        AppConstants.selectedCollages.add(Fixtures.image("Collages/c.png", Fixtures.color(0)).getPath());
        ActivityController<VideoMakingActivity> maker = Robolectric.buildActivity(VideoMakingActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        Fixtures.waitUntil(() -> !loading.isShowing());
        return maker.pause();
    }

    @Test
    public void saveSetsTheAudioTheVideoMakerPlaysOnResume() throws Exception {
        ActivityController<VideoMakingActivity> maker = pausedMaker();

        SelectAudioActivity list = tapSecondRow();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(list.isFinishing());
        // Save stores b.mp3 as the pending audio and its row index, 1, as the ringtone index.
        assertEquals(second, AppConstants.pendingAudioPath);
        assertEquals(1, AppConstants.ringtoneIndex);

        maker.resume();
        maker.get().findViewById(R.id.btn_play_pause).performClick();
        // Playback goes through the AudioHolder singleton's player, whose data source must be
        // b.mp3.
        MediaPlayer player = AudioHolder.getInstance().player;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
    }

    @Test
    public void cutOpensTheEditor() throws Exception {
        // With an empty Music folder the no-audio message is shown.
        ActivityController<SelectAudioActivity> empty = Robolectric.buildActivity(SelectAudioActivity.class).setup();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.txt_no_audio).getVisibility());
        // A closed cursor left to the activity is requeried on its restart, which throws; the host
        // keeps managed cursors in its shadow and never requeries them, so none may be there.
        assertTrue(shadowOf(empty.get()).getManagedCursors().isEmpty());

        // A three-byte file with no registered duration shows "00:00:00". It sorts last, after a,
        // b and c, at row index 3.
        File untimed = new File(Environment.getExternalStorageDirectory(), "Music/d.mp3");
        untimed.getParentFile().mkdirs();
        Files.write(untimed.toPath(), new byte[]{'I', 'D', '3'});
        SelectAudioActivity list = tapSecondRow();
        View last = ((ListView) list.findViewById(R.id.list_audio)).getChildAt(3);
        assertEquals("d.mp3", ((TextView) last.findViewById(R.id.text_audio_name)).getText().toString());
        assertEquals("00:00:00", ((TextView) last.findViewById(R.id.audio_size)).getText().toString());
        // Cut starts the editor with b.mp3 in the "path" extra, finishes the list and leaves no
        // pending audio.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent cut = shadowOf(list).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(second, cut.getStringExtra("path"));
        assertTrue(list.isFinishing());
        assertNull(AppConstants.pendingAudioPath);
    }

    @Test
    public void doneHandsThePickedSongToTheVideoAndTheList() throws Exception {
        ActivityController<VideoMakingActivity> maker = pausedMaker();

        SelectAudioActivity list = tapSecondRow();
        press(DialogInterface.BUTTON_NEGATIVE);
        // After the negative button, done returns the tapped song as RESULT_OK with the "result"
        // extra.
        list.findViewById(R.id.btn_audio_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(second, shadowOf(list).getResultIntent().getStringExtra("result"));

        maker.resume();
        maker.get().findViewById(R.id.btn_play_pause).performClick();
        assertEquals(DataSource.toDataSource(second), shadowOf(AudioHolder.getInstance().player).getDataSource());
        // Done renders the video. waitUntil polls until the maker starts an activity whose "path"
        // extra is the output file. ffprobe then reads the audio stream's sample rate: 44100
        // proves b.mp3 was mixed in rather than a (22050) or c (32000).
        maker.get().findViewById(R.id.btn_done).performClick();
        Intent[] share = new Intent[1];
        Fixtures.waitUntil(() -> (share[0] = shadowOf(maker.get()).getNextStartedActivity()) != null);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=sample_rate",
                "-of", "csv=p=0", share[0].getStringExtra("path")).start();
        assertEquals("44100", new String(probe.getInputStream().readAllBytes()).trim());

        // A fresh list checks row 1 (b.mp3) and leaves row 0 unchecked, so the pick outlives the
        // earlier list.
        ListView again = Robolectric.buildActivity(SelectAudioActivity.class).setup().get().findViewById(R.id.list_audio);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((RadioButton) again.getChildAt(0).findViewById(R.id.radiobutton)).isChecked());
        assertTrue(((RadioButton) again.getChildAt(1).findViewById(R.id.radiobutton)).isChecked());
    }
}
