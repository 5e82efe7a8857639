package droid.atom.videophotocollage.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.adapter.RingtoneAdapter;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AudioHolder;

import java.io.File;

/**
 * Lists device audio files. The chosen path is returned to the caller as the "result" extra with
 * RESULT_OK.
 */
public class SelectAudioActivity extends Activity implements OnClickListener {
    ListView audioList;
    RingtoneAdapter audioAdapter;
    private String[] audioPaths;

    /**
     * The result is sized to the cursor count, so an empty query gives an empty array, not null.
     * The cursor is closed here, so it is not left to the activity to manage.
     */
    private String[] loadAudioPaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, "LOWER(title) ASC");
        String[] audios = new String[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                audios[i] = cursor.getString(0);
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return audios;
    }

    /**
     * The player lives in the AudioHolder singleton, which means a preview started elsewhere is
     * also stopped here. Nulling the field stops it from being released twice.
     */
    private void stopPlayer() {
        AudioHolder holder = AudioHolder.getInstance();
        if (holder.player != null) {
            holder.player.stop();
            holder.player.release();
            holder.player = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopPlayer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_audio_back:
                stopPlayer();
                finish();
                break;
            case R.id.btn_audio_done:
                stopPlayer();
                // The stored _data value is already the file's absolute path.
                // AppConstants.selectedAudioIndex must be a valid index into audioPaths, or this
                // throws.
                String audioPath = audioPaths[AppConstants.selectedAudioIndex];
                AppConstants.pendingAudioPath = audioPath;
                AppConstants.audioEnabled = true;
                AppConstants.ringtoneIndex = AppConstants.selectedAudioIndex;
                Intent intent = new Intent();
                intent.putExtra("result", audioPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        audioList = (ListView) findViewById(R.id.list_audio);
        findViewById(R.id.btn_audio_back).setOnClickListener(this);
        findViewById(R.id.btn_audio_done).setOnClickListener(this);

        audioPaths = loadAudioPaths();

        audioAdapter = new RingtoneAdapter(this, audioPaths);
        audioList.setAdapter(audioAdapter);
        audioList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (audioPaths.length == 0)
            findViewById(R.id.txt_no_audio).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.txt_no_audio).setVisibility(View.GONE);
    }

}
