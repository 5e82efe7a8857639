/*
 * Shows one pattern preview per drawable resource id in AppConstants.textPatterns, decoding each
 * into a bitmap for its cell. The count and items come directly from that array.
 */
package droid.atom.videophotocollage.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.AppConstants;

public class TextPatternAdapter extends BaseAdapter {

    Context context;


    public TextPatternAdapter(Context mContext) {
        context = mContext;

    }

    public int getCount() {
        return AppConstants.textPatterns.length;
    }

    public Object getItem(int position) {
        return AppConstants.textPatterns[position];
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated without a parent on each call, ignoring convertView.
        convertView = li.inflate(R.layout.txt_pattern_layout, null);
        ImageView patternImage = (ImageView) convertView.findViewById(R.id.img_txt_pattern);
        // The resource is decoded into a new bitmap on each call, with no caching between calls.
        patternImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), AppConstants.textPatterns[position]));

        return convertView;
    }
}
