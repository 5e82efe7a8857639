/*
 * Builds one colored swatch per entry of AppConstants.colors, painting each cell's background with
 * that color value.
 */
package droid.atom.videophotocollage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.PrefsManager;

public class ColorAdapter extends BaseAdapter
{

    Context context;
    PrefsManager prefs;
    Activity activity;

    public ColorAdapter(Context mContext, Activity activity)
    {
        context = mContext;
        prefs = PrefsManager.getInstance(mContext);
        this.activity = activity;
    }

    public int getCount()
    {
        // The number of swatches is exactly the length of colors, and getItem returns the color
        // value at that index.
        return AppConstants.colors.length;
    }

    public Object getItem(int position)
    {
        return AppConstants.colors[position];
    }

    public long getItemId(int position)
    {
        return position;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated without a parent on each call; the recycled convertView is not
        // reused.
        convertView = li.inflate(R.layout.single_color_item, null);



        final ImageView colorBox = (ImageView) convertView.findViewById(R.id.img_color_box);
        // Each entry in colors is used directly as an ARGB color int, not as a resource id.
        colorBox.setBackgroundColor(AppConstants.colors[position]);

        return convertView;
    }

}
