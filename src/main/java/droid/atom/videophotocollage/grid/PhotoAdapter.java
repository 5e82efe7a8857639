/*
 * Backs a grid with a caller-supplied list of CollageItem, held by reference so the adapter and
 * caller see the same edits. The remove and set methods change that list and notify observers so
 * the grid redraws. Every getView builds a fresh cell view from the item at that position.
 */
package droid.atom.videophotocollage.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private List<CollageItem> items;

    public PhotoAdapter(Context ctx, List<CollageItem> items) {
        this.context = ctx;
        this.items = items;
    }

    /**
     * Remove a photo from this adapter.
     * 
     * @param index The photo index to remove.
     */
    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    /**
     * The old item is saved before it is overwritten, so swapping positions 0 and 2 in [A, B, C]
     * gives [C, B, A]. Each setItem call notifies, so a swap refreshes twice.
     */
    public void swapItems(int oldIndex, int newIndex) {
        CollageItem oldObject = (CollageItem) getItem(oldIndex);
        setItem(oldIndex, (CollageItem) getItem(newIndex));
        setItem(newIndex, oldObject);
    }

    public void setItem(int index, CollageItem object) {
        items.set(index, object);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position, so an item's id shifts after a removal or swap.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        CollageItem item = items.get(index);
        // no way to recycle...just create a new one
        View v = new PhotoItemView(context, item);

        // the parent handles clicks, long clicks and touches of every item
        v.setOnClickListener((View.OnClickListener)parent);

        // The parent must implement the click, long-click and touch listener interfaces, or these
        // casts throw ClassCastException.
        v.setOnLongClickListener((View.OnLongClickListener)parent);

        v.setOnTouchListener((View.OnTouchListener)parent);

        return v;
    } 
}
