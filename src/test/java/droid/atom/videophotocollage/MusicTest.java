package droid.atom.videophotocollage;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import com.ringdroid.RingdroidEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import droid.atom.videophotocollage.Activity.SelectAudioActivity;
import droid.atom.videophotocollage.Activity.VideoMakingActivity;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AudioHolder;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private String first, second;

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    private String audio(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3723000, 0));
        return file.getPath();
    }

    /** Opens the music list over b.mp3 and a.mp3 and taps the second row (b.mp3, as titles sort). */
    private SelectAudioActivity tapSecondRow() throws IOException {
        second = audio("b.mp3");
        first = audio("a.mp3");
        SelectAudioActivity activity = Robolectric.buildActivity(SelectAudioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) activity.findViewById(R.id.list_audio)).getChildAt(1);
        assertEquals("b.mp3", ((TextView) row.findViewById(R.id.text_audio_name)).getText().toString());
        assertEquals("01:02:03", ((TextView) row.findViewById(R.id.audio_size)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveSetsTheAudioTheVideoMakerPlaysOnResume() throws Exception {
        AppConstants.photoPaths.add(Fixtures.image("Collages/c.png", Fixtures.color(0)).getPath());
        ActivityController<VideoMakingActivity> maker = Robolectric.buildActivity(VideoMakingActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        Fixtures.waitUntil(() -> !loading.isShowing());
        maker.pause();

        SelectAudioActivity list = tapSecondRow();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(list.isFinishing());
        assertEquals(second, AppConstants.pendingAudioPath);

        maker.resume();
        maker.get().findViewById(R.id.btn_play_pause).performClick();
        MediaPlayer player = AudioHolder.getInstance().player;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
    }

    @Test
    public void cutOpensTheEditorAndDoneReturnsTheFile() throws Exception {
        SelectAudioActivity empty = Robolectric.buildActivity(SelectAudioActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_audio).getVisibility());

        SelectAudioActivity list = tapSecondRow();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent cut = shadowOf(list).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(second, cut.getStringExtra("path"));
        assertTrue(list.isFinishing());
        assertNull(AppConstants.pendingAudioPath);

        SelectAudioActivity again = Robolectric.buildActivity(SelectAudioActivity.class).setup().get();
        again.findViewById(R.id.btn_audio_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(first, shadowOf(again).getResultIntent().getStringExtra("result"));
    }
}
