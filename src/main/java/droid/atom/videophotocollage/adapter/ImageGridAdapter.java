/*
 * Shows a grid of image thumbnails from a list of file paths, with a badge giving the count
 * recorded for each path in AppConstants.selectedItems. Rows are recycled through a view holder.
 * Each bind starts a background thumbnail load and then looks up the count for that path to show
 * or hide the badge.
 */
package droid.atom.videophotocollage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AsyncLoadTask;
import droid.atom.videophotocollage.image.ImageLoadTask;

import java.util.ArrayList;

public class ImageGridAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<String> paths;
    private int screenWidth;
    LayoutInflater inflater;

    public ImageGridAdapter(Context ctx, int txtViewResourceId, ArrayList<String> objects) {
        super(ctx, txtViewResourceId, objects);
        paths = objects;
        this.context = ctx;
        inflater = LayoutInflater.from(this.context);

    }

    /**
     * Linear search for the first selectedItems entry whose path matches. It returns that entry's
     * count, or 0 when there is none, for example entries a with 2 and b with 1 give 1 for b and 0
     * for c.
     */
    private int getSelectionCount(String path) {
        int count = 0;
        for (int i = 0; i < AppConstants.selectedItems.size(); i++) {
            if (AppConstants.selectedItems.get(i).path.equals(path)) {
                count = AppConstants.selectedItems.get(i).count;
                break;
            }
        }
        return count;
    }


    public String getPath(int position) {
        return paths.get(position);
    }

    public int getCount() {
        return paths.size();
    }

    public Object getItem(int pos) {
        return getPath(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    class ImageGridViewHolder {
        ImageView thumbnail;
        TextView countView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageGridViewHolder holder;
        if (convertView == null) {
            // Set only when a row is inflated, so it stays 0 until the first inflation.
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            convertView = inflater.inflate(R.layout.adapter_images_layout, parent, false);
            holder = new ImageGridViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            holder.countView = (TextView) convertView.findViewById(R.id.txt_selected_item_num);

            convertView.setTag(holder);
        } else {
            holder = (ImageGridViewHolder) convertView.getTag();
        }
        // The thumbnail is decoded at half the screen width on AsyncLoadTask's shared executor.
        new ImageLoadTask(context, holder.thumbnail, screenWidth / 2).executeOnExecutor(AsyncLoadTask.executor, new String[]{paths.get(position)});

        int count = getSelectionCount(paths.get(position));

        // A recycled row may still show an earlier badge, so it is hidden explicitly when the
        // count is zero.
        if (count == 0) {
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the number into text; setText with a plain
            // int would treat it as a resource id.
            holder.countView.setText("" + count);
        }


        return convertView;
    }

}
