/*
 * Shows a grid of sticker images from the array of drawable resource ids passed in, one image per
 * id, with getItem returning the id itself.
 */
package droid.atom.videophotocollage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import droid.atom.videophotocollage.R;

public class StickerAdapter extends BaseAdapter {

    Context context;
    int[] stickerIds;

    public StickerAdapter(Context ctx, int[] ids) {
        context = ctx;
        stickerIds = ids;

    }

    @Override
    public int getCount() {
        return stickerIds.length;
    }

    @Override
    public Object getItem(int position) {
        return stickerIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated without a parent on each call; convertView is not reused.
        convertView = li.inflate(R.layout.adapter_stickers_layout, null);
        ImageView stickerView = (ImageView) convertView.findViewById(R.id.img_sticker);
        // Each entry must be a drawable resource id, which is set directly as the image.
        stickerView.setImageResource(stickerIds[position]);
        return convertView;
    }
}
