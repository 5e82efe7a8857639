/*
 * Lists one icon per drawable resource in AppConstants.gradients, using that drawable as the
 * background of each cell's image view. The count and items come straight from that shared array.
 */
package droid.atom.videophotocollage.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.PrefsManager;

public class StickerIconAdapter extends BaseAdapter {

    Context context;
    PrefsManager prefs;
    Activity activity;

    public StickerIconAdapter(Context mContext, Activity activity) {
        context = mContext;
        prefs = PrefsManager.getInstance(mContext);
        this.activity = activity;
    }

    public int getCount() {
        return AppConstants.gradients.length;
    }

    public Object getItem(int position) {
        return AppConstants.gradients[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated on each call; the recycled convertView is not reused.
        convertView = li.inflate(R.layout.sticker_icon_scroll_layout, null);
        final ImageView iconBg = (ImageView) convertView.findViewById(R.id.img_scroll_sticker_icon);
        // setBackground only exists from API 16, so older devices use setBackgroundDrawable. The
        // deprecation warning covers that call and getDrawable with a bare id.
        if (Build.VERSION.SDK_INT < 16) {
            iconBg.setBackgroundDrawable(context.getResources().getDrawable(AppConstants.gradients[position]));

        } else {
            iconBg.setBackground(context.getResources().getDrawable(AppConstants.gradients[position]));
        }

        return convertView;
    }

}
