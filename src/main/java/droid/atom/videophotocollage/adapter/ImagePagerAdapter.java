/*
 * Feeds full-size images from a list of file paths into a ViewPager, one TouchImageView page per
 * path. instantiateItem builds each page, adds it to the container and returns the view itself as
 * the page's key. isViewFromObject matches that key by equality, and destroyItem removes the view.
 */
package droid.atom.videophotocollage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import droid.atom.videophotocollage.Activity.TouchImageView;
import droid.atom.videophotocollage.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> paths = null;
    private Context context = null;

    public ImagePagerAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return this.paths != null ? this.paths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.viewpager_item, container, false);
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imageView);
        // Decodes the whole file at full resolution on the calling thread, with no down-sampling.
        Bitmap decodedBitmap = BitmapFactory.decodeFile(paths.get(position));
        imageView.setImageBitmap(decodedBitmap);
        container.addView(view);
        // The page view doubles as the key object that destroyItem and isViewFromObject receive.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
