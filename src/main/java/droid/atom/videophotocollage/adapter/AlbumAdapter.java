/*
 * Supplies album rows to a list or grid, each showing an album's cover image and its title, both
 * taken from a CacheKey in the list passed in. Rows are recycled through a view holder stored as
 * the view's tag, so inflation and view lookups happen only when no recycled view is given.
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
import droid.atom.videophotocollage.image.AsyncLoadTask;
import droid.atom.videophotocollage.image.CacheKey;
import droid.atom.videophotocollage.image.ImageLoadTask;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter {

    private Context context;
    /**
     * The same list handed to the superclass; getCount and getAlbum read it directly by position.
     */
    private ArrayList<CacheKey> albums;
    /**
     * Stays 0 until a row has been inflated, and is refreshed only on inflation, not on recycled
     * rows.
     */
    private int screenWidth;
    LayoutInflater inflater;

    public AlbumAdapter(Context ctx, int txtViewResourceId, ArrayList<CacheKey> objects) {
        super(ctx, txtViewResourceId, objects);
        albums = objects;
        this.context = ctx;
        inflater = LayoutInflater.from(this.context);

    }

    public CacheKey getAlbum(int position) {
        return albums.get(position);
    }

    public int getCount() {
        return albums.size();
    }

    public Object getItem(int pos) {
        return getAlbum(pos);
    }

    public long getItemId(int pos) {
        return pos;

    }

    class AlbumViewHolder {
        ImageView imageView;
        TextView nameView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        if (convertView == null) {

            // Width in pixels; half of it sizes the cover decode, for example 1080 gives 540.
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            convertView = inflater.inflate(R.layout.adapter_album_layout, parent, false);
            holder = new AlbumViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.img_grid_album);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_grid_albumn_name);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the views found when it was first inflated, skipping the
            // lookups.
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // Load the album cover in the background at half the screen width
        new ImageLoadTask(context, holder.imageView, screenWidth / 2).executeOnExecutor(
                AsyncLoadTask.executor, new String[]{albums.get(position).coverPath});
        // Set on every bind, so a recycled row never keeps the previous album's title.
        holder.nameView.setText(albums.get(position).title);
        return convertView;
    }
}
