package droid.atom.videophotocollage.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView of PhotoAdapter cells that listens to every cell: a long press on a draggable cell
 * starts edit mode and a drag, which then takes all touches of the grid until it is lifted; a
 * lift over another cell swaps the two, one over the delete view removes the cell.
 */
public class DynGridView extends GridView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    public interface DynGridViewListener {
        void onEditModeStart();

        void onEditModeEnd();

        void onDragStart();

        void onDragEnd();

        /** itemView is the cell under the finger at currentPos; lastPos the cell hovered before, or -1. */
        void onItemHover(View itemView, int currentPos, int lastPos);

        /** itemView is the dragged cell at currentPos; lastPos the cell hovered before, or -1. */
        void onDeleteHover(View itemView, int currentPos, int lastPos);

        void onDeleteAreaEnter();

        void onDeleteAreaExit();

        /** item2 is -1 when the lift is over no cell, and then nothing was swapped. */
        void onItemSwap(int item1, int item2);

        void onItemDelete(int id, int pos);
    }

    private DeleteView deleteView;
    private DragController dragController;
    private DynGridViewListener listener;
    private View dragView;
    /**
     * dragPos is the adapter position at the start of the drag. lastPos is -1 until a cell has
     * been hovered.
     */
    private int dragPos, lastPos;
    private boolean overDelete;

    public DynGridView(Context context) {
        super(context);
    }

    public void setDeleteView(DeleteView deleteView) {
        this.deleteView = deleteView;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setDynGridViewListener(DynGridViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // cells consume their clicks, so pass them on as item clicks
        int pos = getPositionForView(v);
        performItemClick(v, pos, getItemIdAtPosition(pos));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // the cell handles its own press; a drag's touches arrive through dispatchTouchEvent
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Every cell must implement DragSource, because the cast fails otherwise.
        if (!((DragSource) v).canDrag())
            return false;
        dragView = v;
        dragPos = getPositionForView(v);
        lastPos = -1;
        overDelete = false;
        // Only the children visible now become targets, with the delete view first; cells scrolled
        // in later are not targets.
        List<View> targets = new ArrayList<>();
        targets.add(deleteView);
        for (int i = 0; i < getChildCount(); i++)
            targets.add(getChildAt(i));
        listener.onEditModeStart();
        // dragInfo is the start position, boxed as an Integer.
        dragController.startDrag(v, (DragSource) v, dragPos, targets);
        listener.onDragStart();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragView == null)
            return super.dispatchTouchEvent(ev);
        View over = dragController.onTouchEvent(ev);
        boolean inDelete = over != null && over == deleteView;
        // Enter and exit are reported only when the state changes, not on every move.
        if (inDelete != overDelete) {
            overDelete = inDelete;
            if (inDelete) listener.onDeleteAreaEnter(); else listener.onDeleteAreaExit();
        }
        if (dragController.isDragging()) {
            if (inDelete) {
                listener.onDeleteHover(dragView, dragPos, lastPos);
            } else if (over != null) {
                int pos = getPositionForView(over);
                listener.onItemHover(over, pos, lastPos);
                lastPos = pos;
            }
            return true;
        }
        // Reaching here means the controller has just ended the drag on UP or CANCEL.
        PhotoAdapter adapter = (PhotoAdapter) getAdapter();
        if (inDelete) {
            // The adapter is changed before the listener is told, so the listener sees the new
            // order.
            adapter.removeItem(dragPos);
            listener.onItemDelete(dragView.getId(), dragPos);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int to = over == null ? -1 : getPositionForView(over);
            if (to != -1)
                adapter.swapItems(dragPos, to);
            // This is reported on every lift outside the delete view, including one over no cell.
            listener.onItemSwap(dragPos, to);
        }
        // Cleared before the listeners run, so any event they cause goes through the normal path.
        dragView = null;
        listener.onDragEnd();
        listener.onEditModeEnd();
        // end the grid's and the pressed cell's own handling of this gesture
        ev.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(ev);
        return true;
    }
}
