/*
 * Shows every image path from ImageUtils.listImagePaths as a grid cell with a tick overlay and
 * keeps AppConstants.selectedCollages in step with those ticks. Each cell's position is stored as
 * a tag, so the click handlers can look the path back up later. A tap adds or removes the path
 * from the shared selection, and a long press opens ShowCollageActivity at that position. The path
 * list is fetched again on each count, item and click lookup rather than held in a field.
 */
package droid.atom.videophotocollage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import droid.atom.videophotocollage.Activity.ShowCollageActivity;
import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.AsyncLoadTask;
import droid.atom.videophotocollage.image.ImageLoadTask;
import droid.atom.videophotocollage.image.ImageUtils;

public class CollageAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;

    public CollageAdapter(Context ctx) {
        this.context = ctx;
        inflater = LayoutInflater.from(this.context);

    }

    public int getCount() {
        // Calls listImagePaths on each call, so the count follows whatever that call returns at
        // the moment.
        return ImageUtils.listImagePaths(context).size();
    }

    public Object getItem(int position) {
        return ImageUtils.listImagePaths(context).get(position);

    }

    public long getItemId(int position) {
        return position;
    }

    class CollageViewHolder {
        ImageView imageView;
        FrameLayout tickLayout;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final CollageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_collage, parent,
                    false);
            holder = new CollageViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.img_collage_single);
            holder.tickLayout = (FrameLayout) convertView
                    .findViewById(R.id.fl_selected_tick);
            convertView.setTag(holder);


        } else {
            holder = (CollageViewHolder) convertView.getTag();


        }


        holder.tickLayout.setTag(position);
        // Visibility comes from the shared selection, not from the recycled view, so a reused cell
        // shows the correct tick for its new position.
        holder.tickLayout.setVisibility(AppConstants.selectedCollages.contains(ImageUtils.listImagePaths(context).get(position)) ? View.VISIBLE : View.GONE);
        // Decodes the file off the UI thread, down-sampled to about the width of a cell.
        new ImageLoadTask(context, holder.imageView, ImageUtils.getScreenWidth(context) / 3).executeOnExecutor(AsyncLoadTask.executor, ImageUtils.listImagePaths(context).get(position));
        // The click listeners read the position back from this tag instead of the captured
        // parameter, because the view may be rebound to another position.
        holder.imageView.setTag(position);


        // Tapping toggles the tick mark and the image's place in the selection
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The tag holds a boxed position, parsed back from its string form.
                int index = Integer.parseInt(view.getTag().toString());

                // The tick's visibility decides whether this tap adds or removes, so it has to
                // match selectedCollages, which getView sets on every bind.
                if (holder.tickLayout.getVisibility() == View.VISIBLE) {
                    holder.tickLayout.setVisibility(View.GONE);
                    AppConstants.selectedCollages.remove(ImageUtils.listImagePaths(context).get(index));
                } else {
                    holder.tickLayout.setVisibility(View.VISIBLE);
                    AppConstants.selectedCollages.add(ImageUtils.listImagePaths(context).get(index));
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The position goes to ShowCollageActivity under the extra key "position".
                int position = Integer.parseInt(view.getTag().toString());
                Intent i = new Intent(context, ShowCollageActivity.class);
                i.putExtra("position", position);
                context.startActivity(i);
                // Returning true consumes the long press, so the tap listener does not also toggle
                // the tick.
                return true;
            }
        });


        return convertView;
    }
}
