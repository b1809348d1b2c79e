/*
 * Keeps two parallel string lists, one shown as row text and one carried alongside, index-aligned
 * while rows are dragged or removed. A touch on a row's handle asks the DragListener to start a
 * drag, and moves and dismissals come back through onItemMove and onItemDismiss, which edit both
 * lists at the same index and notify the RecyclerView. Callers read the result through toKeyArray
 * or toLabelArray.
 */
package com.ixvozo.DBScriptTool.sort;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.sort.touch.DragListener;
import com.ixvozo.DBScriptTool.sort.touch.ItemTouchListener;
import com.ixvozo.DBScriptTool.sort.touch.SelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of the sort dialog. Rows are reordered by dragging their handle;
 * labels and keys are moved and removed together.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.RowHolder> implements ItemTouchListener {

    /**
     * Index i of labels and index i of keys describe the same row, and every edit below touches
     * both lists so this stays true.
     */
    List<String> labels = new ArrayList<String>();
    List<String> keys = new ArrayList<String>();
    Context context;

    private final DragListener listener;


    public SortAdapter(Context context, DragListener dragListener, List<String> labels, List<String> keys) {
    	this.context = context;
        listener = dragListener;
        // Copying into ArrayLists lets removals work even when the caller passes a fixed-size list
        // such as one from Arrays.asList, and later edits here do not write through to the
        // caller's lists.
        this.labels.addAll(labels);
        this.keys.addAll(keys);
    }
    
    
    @Override
    public int getItemCount() {
        return labels.size();
    }
    
    
    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRowHolder(parent, viewType);
    }
    
    
    public RowHolder inflateRowHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.sort_dialog_row, parent, false);

		return new RowHolder(v);
	}


    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
    	bindRow(holder, position);
    }
    
    
    public void bindRow(final RowHolder holder, int listPosition) {
        holder.titleView.setText(labels.get(listPosition));
        
        // touching the handle starts dragging the row
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press starts the drag; later move and up events are left to the
                // touch helper.
                if (MotionEventCompat.getActionMasked(event)
                        == MotionEvent.ACTION_DOWN) {
                    listener.startDrag(holder);
                }
                // Returning false leaves the event unconsumed so it keeps propagating normally.
                return false;
            }
        });
    }
    
    /**
     * Row with a text and an {@link ImageView ImageView} used as the drag handle;
     * highlighted while it is selected.
     */
    public static class RowHolder extends RecyclerView.ViewHolder implements SelectionListener {

        public final TextView titleView;
        public final ImageView handleView;

        public RowHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
        		itemView.setBackgroundColor(Color.TRANSPARENT);
        }


    }

	/**
	 * Returns the adapter's own list, not a copy, so changing it bypasses the notify calls.
	 */
	public List<String> getLabels() {
		return labels;
	}
	
	
	public String[] toLabelArray() {
		String[] array = new String[labels.size()];
		
		for (int i = 0; i < labels.size(); i++) {
			array[i] = labels.get(i);
		}
		
		return array;
	}


	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Swaps the two entries: labels [A, B, C] with fromPosition 0 and toPosition 1 become [B,
		// A, C], and keys are swapped the same way.
		Collections.swap(labels, fromPosition, toPosition);
		Collections.swap(keys, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
        return true;
	}


	@Override
	public void onItemDismiss(int position) {
		// Removing the same index from both lists keeps the later rows paired after they shift up.
		labels.remove(position);
		keys.remove(position);
		notifyItemRemoved(position);
	}


	public List<String> getKeys() {
		return keys;
	}


	/**
	 * Snapshot of the keys in the current on-screen order; later drags do not change the returned
	 * array.
	 */
	public String[] toKeyArray() {
		String[] array = new String[keys.size()];
		
		for (int i = 0; i < keys.size(); i++) {
			array[i] = keys.get(i);
		}
		
		return array;
	}

}
