/*
 * Lists saved videos by file name, each taken as relative to ImageUtils.getVideoDir, with a
 * thumbnail, duration, and share and delete buttons per row. getView builds every row afresh and
 * reads the thumbnail and duration from the file synchronously. Tapping a row opens the video in
 * an external player, and share sends it through a chooser. Delete asks for confirmation, removes
 * the file and, on success, the name from the list given to the constructor. Position and full
 * path reach the listeners through view tags.
 */
package droid.atom.videophotocollage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    /**
     * File names, not full paths; this is the caller's own list, and a delete removes entries from
     * it.
     */
    List<String> files;

    public VideoListAdapter(Context context, Activity activity, List<String> files) {
        this.context = context;
        this.activity = activity;
        this.files = files;

    }


    /**
     * Builds the confirmation dialog for the row at this position. The entry is removed from files
     * only when File.delete reports success, so a failed delete leaves the row in place and shows
     * no toast.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Delete entry");
        alertDialogBuilder.setMessage("Are you sure you want to delete?");
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(ImageUtils.getVideoDir(context) + "/" + files.get(position));
                        boolean deleted = file.delete();
                        if (deleted) {
                            Toast.makeText(context, "File deleted Sucessfully.", Toast.LENGTH_SHORT).show();
                            // Removing shifts later entries down by one, and notifyDataSetChanged
                            // rebinds the rows so their delete tags carry the new positions.
                            files.remove(position);
                            notifyDataSetChanged();

                        }
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    private void shareVideo(String path) {
        // Shares the file as video/mp4 through a file Uri, with a subject and a text line built
        // from the package name, shown in a system chooser.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_SUBJECT, "Video");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.putExtra(Intent.EXTRA_TEXT, "Created by : http://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(share, "send"));

    }

    /**
     * Converts milliseconds to zero-padded hours, minutes and seconds, for example 95000 gives
     * 00:01:35; hours wrap after 24.
     */
    private String formatDuration(int millis) {
        int second = (millis / 1000) % 60;
        int minute = (millis / (1000 * 60)) % 60;
        int hour = (millis / (1000 * 60 * 60)) % 24;

        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);

    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class VideoViewHolder {
        ImageView thumbnail;
        ImageView shareButton;
        ImageView deleteButton;
        TextView nameView;
        TextView durationView;
        LinearLayout itemLayout;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated and its views looked up on every call; the holder is not stored as a
        // tag or reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mywork_video, parent, false);
        VideoViewHolder holder = new VideoViewHolder();
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_video_thumb);
        holder.nameView = (TextView) convertView.findViewById(R.id.txt_video_name);
        holder.durationView = (TextView) convertView.findViewById(R.id.txt_video_duration);
        holder.shareButton = (ImageView) convertView.findViewById(R.id.btn_share);
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_video_item);
        holder.nameView.setText(files.get(position));
        String videoPath = ImageUtils.getVideoDir(context) + "/" + files.get(position);
        // extractThumbnail center-crops the frame to a square a quarter of the display width, for
        // example 270 by 270 on a 1080 wide display. It yields null when no frame could be read.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, ImageUtils.getDisplayWidth(context) / 4, ImageUtils.getDisplayWidth(context) / 4);
        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            // The loading image stands in when no thumbnail could be made.
            holder.thumbnail.setImageResource(R.drawable.img_loading);
        }

        // Duration stays 0 when the file's metadata cannot be read
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // A missing duration makes parseInt fail, and the catch below keeps duration at 0.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {

        } finally {
            try {
                // Runs whether or not reading succeeded; the retriever is released on both paths.
                retriever.release();
            } catch (IOException e) {
            }
        }

        holder.durationView.setText(formatDuration(duration));
        // Share and item-tap get the full path, while delete gets the position, because
        // confirmDelete indexes into files.
        holder.shareButton.setTag(videoPath);
        holder.deleteButton.setTag(position);
        holder.itemLayout.setTag(videoPath);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String path = view.getTag().toString();
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
                // Replaces the data set by the constructor and adds the video/mp4 type, so apps
                // registered for that type can handle the intent.
                open.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
                context.startActivity(open);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String path = view.getTag().toString();
                shareVideo(path);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag holds the row's position at bind time.
                int position = Integer.parseInt(view.getTag().toString());
                confirmDelete(position);
            }
        });


        return convertView;
    }
}
