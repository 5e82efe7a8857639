/*
 * Tests of the saved-videos screen. video() writes small files into the app's video directory with
 * chosen modification times, launch() opens DroidMyWorkActivity and idles, and text() and delete()
 * act on list rows by index. Row order, durations, the open and share intents, and the delete
 * confirmation are checked against the files on disk.
 */
package droid.atom.videophotocollage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import droid.atom.videophotocollage.Activity.DroidMyWorkActivity;
import droid.atom.videophotocollage.image.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {
    private DroidMyWorkActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    /**
     * Only eight bytes are written. A row's duration comes from shadow metadata when some is
     * registered for the path; the modification time sets the row order.
     */
    private File video(String name, long modified) throws Exception {
        File file = new File(ImageUtils.getVideoDir(RuntimeEnvironment.getApplication()), name);
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        file.setLastModified(modified);
        return file;
    }

    private void launch() {
        activity = Robolectric.buildActivity(DroidMyWorkActivity.class).setup().get();
        list = activity.findViewById(R.id.list_all_videos);
        shadowOf(getMainLooper()).idle();
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Taps the row's delete button, then a button of the support AlertDialog, and idles so the
     * list refresh runs.
     */
    private void delete(int row, int button) {
        list.getChildAt(row).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsOpensSharesAndDeletesVideos() throws Exception {
        File older = video("VID_1.mp4", 1_000_000_000_000L);
        // newer is 500,000 ms later than older, so it must be row 0: the list runs newest first.
        File newer = video("VID_2.mp4", 1_000_000_500_000L);
        // Only newer gets a duration: 3,723,000 ms is shown as "01:02:03". older has none and
        // shows "00:00:00".
        ShadowMediaMetadataRetriever.addMetadata(newer.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_video).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("VID_2.mp4", text(0, R.id.txt_video_name));
        assertEquals("01:02:03", text(0, R.id.txt_video_duration));
        assertEquals("VID_1.mp4", text(1, R.id.txt_video_name));
        assertEquals("00:00:00", text(1, R.id.txt_video_duration));

        list.getChildAt(0).findViewById(R.id.ll_video_item).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(newer), open.getData());
        assertEquals("video/mp4", open.getType());
        // Share wraps ACTION_SEND in a chooser; the inner intent's stream is the file of row 1,
        // the older video.
        list.getChildAt(1).findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Negative keeps both the file and the row. Positive deletes newer from disk and drops its
        // row, leaving older as the only row.
        delete(0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(2, list.getChildCount());
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("VID_1.mp4", text(0, R.id.txt_video_name));
    }

    @Test
    public void noVideosShowsMessage() {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_video).getVisibility());
        // With no videos, no adapter is set at all.
        assertNull(list.getAdapter());
    }
}
