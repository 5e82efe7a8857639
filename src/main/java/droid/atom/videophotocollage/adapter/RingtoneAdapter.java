/*
 * Lists audio file paths as rows with name, duration and a radio button, and lets a tap choose
 * one. The chosen index lives in AppConstants.selectedAudioIndex, seeded from ringtoneIndex, so
 * the checked row follows shared state rather than the view. A tap marks the row, redraws the list
 * and opens a dialog. Cut opens RingdroidEditActivity with the path, while Save stores the path in
 * AppConstants and copies the index into ringtoneIndex. Both finish the hosting activity, so the
 * context passed in must be an Activity.
 */
package droid.atom.videophotocollage.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ringdroid.RingdroidEditActivity;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.AppConstants;

import java.io.IOException;

public class RingtoneAdapter extends ArrayAdapter<String> {
	Context context;
	private String[] paths;

	public RingtoneAdapter(Context ctx, String[] objects) {
		super(ctx, R.layout.item_rington_detail, objects);
		context = ctx;
		paths = objects;
		// A ringtoneIndex of -1 preselects the first row; any other value preselects the
		// previously saved row.
		if (AppConstants.ringtoneIndex == -1)
			AppConstants.selectedAudioIndex = 0;
		else
			AppConstants.selectedAudioIndex = AppConstants.ringtoneIndex;

	}

	/**
	 * Splits milliseconds into zero-padded fields, for example 3723000 gives 01:02:03. Hours wrap
	 * after 24.
	 */
	private String formatDuration(int millis) {
		int second = (millis / 1000) % 60;
		int minute = (millis / (1000 * 60)) % 60;
		int hour = (millis / (1000 * 60 * 60)) % 24;

		return String.format("%02d", hour) + ":"
				+ String.format("%02d", minute) + ":"
				+ String.format("%02d", second);
	}

	private void showCutDialog(final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Cut Audio File?");
		builder.setMessage("Do you want to cut Audio file?");
		builder.setCancelable(false);
		// Cancel only closes the dialog, leaving selectedAudioIndex on the tapped row while
		// ringtoneIndex keeps its old value.
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("Cut", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent in = new Intent(context, RingdroidEditActivity.class);
				// The editor receives the selected file's full path under the key "path".
				in.putExtra("path", path);
				context.startActivity(in);
				((Activity) context).finish();

			}
		});
		builder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppConstants.pendingAudioPath = path;
				AppConstants.audioEnabled = true;
				// Copying the index here makes the next adapter built preselect this row.
				AppConstants.ringtoneIndex = AppConstants.selectedAudioIndex;
				((Activity) context).finish();

			}
		});
		builder.show();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Casting the context requires it to be an Activity; a new row is inflated on each call.
		View rowView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.item_rington_detail, parent, false);
		TextView nameView = (TextView) rowView
				.findViewById(R.id.text_audio_name);
		TextView durationView = (TextView) rowView.findViewById(R.id.audio_size);

		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(paths[position]);
		// Reads the duration metadata for each row as it is shown, which touches the file on every
		// call. A file without it shows 00:00:00.
		String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		durationView.setText(formatDuration(duration == null ? 0 : Integer.parseInt(duration)));
		// The name is the text after the last slash; a path with no slash is shown whole, since
		// lastIndexOf gives -1 and the substring starts at 0.
		nameView
				.setText(paths[position].substring(
						paths[position].lastIndexOf("/") + 1));

		RadioButton radioButton = (RadioButton) rowView
				.findViewById(R.id.radiobutton);
		// Only the row matching the shared index is checked, so at most one radio button is on.
		if (position == AppConstants.selectedAudioIndex)
			radioButton.setChecked(true);
		else
			radioButton.setChecked(false);
		LinearLayout audioRow = (LinearLayout) rowView
				.findViewById(R.id.ll_audio);
		audioRow.setTag(position);
		audioRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the row's position, which becomes the new selection.
				AppConstants.selectedAudioIndex = Integer.parseInt(v.getTag().toString());
				// Redraws the rows so the radio mark moves to the tapped row before the dialog
				// appears.
				notifyDataSetChanged();
				showCutDialog(paths[AppConstants.selectedAudioIndex]);
			}
		});
		return rowView;
	}

}
