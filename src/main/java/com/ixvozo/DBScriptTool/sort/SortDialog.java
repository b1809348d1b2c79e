/*
 * Shows a non-cancelable AlertDialog listing labels that the user reorders by dragging, then on OK
 * hands the keys, in their new order, to the SortCallback. The dialog doubles as the adapter's
 * DragListener, forwarding handle touches to the ItemTouchHelper it creates in show, so startDrag
 * works only after show has run. Each call to show builds a fresh adapter and touch helper.
 */
package com.ixvozo.DBScriptTool.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.adapters.DividerDecoration;
import com.ixvozo.DBScriptTool.sort.touch.DragListener;
import com.ixvozo.DBScriptTool.sort.touch.TouchCallback;

import java.util.Arrays;
import java.util.List;

public class SortDialog implements DragListener {
	private String title = "";
	Context context;
	private SortCallback listener;
	SortAdapter adapter;
	RecyclerView recyclerView;

	private ItemTouchHelper touchHelper;
	
	public interface SortCallback {
		public void onSorted(String[] keys);
	}
	
	
	public SortDialog(Context context, String title, SortCallback listener) {
		this.context = context;
		this.title = title;
		this.listener = listener;
	}


	/**
	 * touchHelper is only assigned in show, so drags can start only after the dialog has been
	 * built.
	 */
	@Override
	public void startDrag(RecyclerView.ViewHolder holder) {
		touchHelper.startDrag(holder);
	}
	
	
	@SuppressLint("InflateParams")
	public void show(String[] labels, String[] keys) {
		String okText = context.getResources().getString(R.string.common_bt_ok);
		String cancelText = context.getResources().getString(R.string.common_bt_cancel);
		
		String longPressDragText = context.getResources().getString(R.string.long_press_and_drag);
		
		// labels and keys must have the same length and pairing, since the adapter swaps and
		// removes both lists by the same index; these fixed-size views are copied by the adapter.
		List<String> labelsList = Arrays.asList(labels);
		List<String> keysList = Arrays.asList(keys);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent because the dialog supplies its own container; the lint
		// annotation on show silences the warning for this.
		View view = inflater.inflate(R.layout.sort_dialog, null);
		
		TextView indications = (TextView) view.findViewById(R.id.indications);
		
		indications.setText(longPressDragText);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		
		builder.setView(view);
		
		// Passing this as the DragListener routes handle touches back to startDrag here.
		adapter = new SortAdapter(context, this, labelsList, keysList);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		DividerDecoration itemDecoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        TouchCallback callback = new TouchCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        // From here on touchHelper is set, so startDrag calls coming from the adapter's handles
        // can be served.
        touchHelper.attachToRecyclerView(recyclerView);
        
		// With setCancelable(false), back presses and outside touches do not close the dialog;
		// only the two buttons do.
		builder
		.setCancelable(false)
		.setTitle(title)
		.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Reads the keys at click time, so it returns the order after all drags and
				// removals.
				SortDialog.this.listener.onSorted(adapter.toKeyArray());
			}
			
		})
		.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes without calling onSorted, so the caller keeps its previous order.
				dialog.cancel();
			}
			
		});
		
		AlertDialog dialog = builder.create();

		dialog.show();
	}
}
