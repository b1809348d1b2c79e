package com.ixvozo.DBScriptTool;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.model.BackupEntity;

import java.util.List;

/**
 * Shows one row per BackupEntity. Both listeners are static, so they are shared by every instance,
 * and the most recently set one wins.
 */
public class BackupAdapter extends RecyclerView.Adapter {

    private static final String TAG = "BackupAdapter";

    /**
     * Passed to ActionListener as its first argument in place of a row index, so onDelete always
     * gets 1 and onRestore gets 2.
     */
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_RESTORE = 2;

    private List<BackupEntity> backups;
    private static ActionListener actionListener;
    private static ItemClickListener itemClickListener;

    /**
     * Creates the adapter for the given backup list.
     *
     * @param backupList
     */
    public BackupAdapter(List<BackupEntity> backupList) {
        // The list is stored by reference, not copied.
        setBackups(backupList);
    }

    /**
     * Creates the adapter for the given backup list and action listener.
     *
     * @param backupList
     * @param listener
     */
    public BackupAdapter(List<BackupEntity> backupList, ActionListener listener) {
        // This replaces the listener for all BackupAdapter instances, not only this one.
        BackupAdapter.actionListener = listener;
        setBackups(backupList);
    }

    // Number of backup rows
    @Override
    public int getItemCount() {
        return backups.size();
    }

    /**
     * Passes the recycler view on to the base implementation
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Listener for item click
     *
     * @param listener
     */
    public void setItemClickListener(ItemClickListener listener) {
        // This is static like actionListener, so it stays set after this adapter is gone.
        BackupAdapter.itemClickListener = listener;
    }

    /**
     * Build row from list data
     *
     * @param holder
     * @param position
     */
    public void bindRow(BackupViewHolder holder, int position) {
        BackupEntity backup = backups.get(position);
        holder.idView.setText(String.valueOf(backup.id));
        holder.nameView.setText(backup.name);
        // The button tags carry the backup name that the click handlers read back with
        // getTag().toString().
        holder.deleteButton.setTag(backup.name);
        holder.restoreButton.setTag(backup.name);
        // The holder keeps the backup's id, not its adapter position, and item clicks report that
        // id.
        holder.backupId = backup.id;
    }

    public BackupViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the recycler view adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_row, parent, false);
        return new BackupViewHolder(view);
    }

    /**
     * Update introduced backup list
     *
     * @param backupList
     */
    public void setBackups(List<BackupEntity> backupList) {
        backups = backupList;
    }

    // Creates a row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Binds a row holder to its backup
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((BackupViewHolder) holder, position);
    }

    /**
     * Definitions for interface ActionListener
     */
    public interface ActionListener {
        void onDelete(int actionId, String backupName);

        void onRestore(int actionId, String backupName);
    }

    /**
     * Definitions for interface ItemClickListener
     */
    public interface ItemClickListener {
        void onItemClick(int backupId, View view);
    }

    /**
     * Hold reference for a row view
     */
    public static class BackupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView idView, nameView;
        ImageButton deleteButton, restoreButton;
        public int backupId = 0;

        /**
         * Row view holder constructor and interface implementation
         *
         * @param view
         */
        public BackupViewHolder(View view) {
            // Passing the inflated view to the superclass.
            super(view);

            idView = (TextView) view.findViewById(R.id.backup_id);
            nameView = (TextView) view.findViewById(R.id.backup_name);

            deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set in bindRow. A click before binding would reach a null tag.
                    performAction(ACTION_DELETE, v.getTag().toString());
                }
            });

            restoreButton = (ImageButton) view.findViewById(R.id.btn_restore);
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(ACTION_RESTORE, v.getTag().toString());
                }
            });

            itemView.setOnClickListener(this);
        }

        /**
         * Perform calls to interface implementation
         *
         * @param actionId
         * @param backupName
         */
        public void performAction(int actionId, String backupName) {
            // Clicks do nothing without a listener. Action codes other than delete and restore are
            // ignored.
            if (actionListener != null) {
                switch (actionId) {
                    case ACTION_DELETE:
                        actionListener.onDelete(actionId, backupName);
                        break;
                    case ACTION_RESTORE:
                        actionListener.onRestore(actionId, backupName);
                        break;
                }
            }
        }

        /**
         * Override for click action
         *
         * @param v
         */
        @Override
        public void onClick(View v) {
            // backupId is the id set in bindRow, or 0 before the row is bound.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(backupId, v);
            }
        }
    }
}
