/*
 * Lists font samples, one per asset path in AppConstants.fontPaths, each rendered in the typeface
 * loaded from that asset. getItem returns the path string at the position.
 */
package droid.atom.videophotocollage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import droid.atom.videophotocollage.R;
import droid.atom.videophotocollage.image.AppConstants;
import droid.atom.videophotocollage.image.PrefsManager;

public class TextStyleAdapter extends BaseAdapter {

    Context context;
    PrefsManager prefs;
    Activity activity;

    public TextStyleAdapter(Context mContext, Activity activity) {
        context = mContext;
        prefs = PrefsManager.getInstance(mContext);
        this.activity = activity;
    }

    public int getCount() {
        return AppConstants.fontPaths.length;
    }

    public Object getItem(int position) {
        return AppConstants.fontPaths[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on each call; convertView is not reused.
        convertView = li.inflate(R.layout.txt_style_layout, null);
        TextView txtStyle = (TextView) convertView.findViewById(R.id.txt_style_sample);
        // The font is loaded from assets again on each call. A path that is not present in assets
        // makes createFromAsset throw.
        Typeface face = Typeface.createFromAsset(context.getAssets(), AppConstants.fontPaths[position]);
        txtStyle.setTypeface(face);


        return convertView;
    }

}
