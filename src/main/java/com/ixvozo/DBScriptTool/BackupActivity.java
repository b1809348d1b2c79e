/*
 * Every action on the backup screen passes its true/false outcome to report, which shows a toast,
 * offers the storage permission if it is missing, and rebuilds the list from databaseBackup.
 * refreshBackups reads both databaseBackup and adapter, so onCreate must create them before its
 * first call.
 */
package com.ixvozo.DBScriptTool;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.ixvozo.DBScriptTool.billing.StoragePermissionActivity;
import com.ixvozo.DBScriptTool.file.DatabaseBackup;
import com.ixvozo.DBScriptTool.file.FileUtils;
import com.ixvozo.DBScriptTool.model.BackupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the backups of the app's database, newest first, makes a new one under its dated default
 * name, and restores or deletes one from its row. Each step ends with a toast and a fresh list.
 */
public class BackupActivity extends StoragePermissionActivity implements BackupAdapter.ActionListener {

    DatabaseBackup databaseBackup;
    BackupAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.backup_activity;
    }

    public void refreshBackups() {
        String[] names = databaseBackup.listBackups();
        List<BackupEntity> backups = new ArrayList<>();
        // Row ids are 1-based positions in the array, so names {"a", "b"} become ids 1 and 2.
        for (int i = 0; i < names.length; i++) {
            backups.add(new BackupEntity(i + 1, names[i]));
        }
        adapter.setBackups(backups);
        adapter.notifyDataSetChanged();
        // The "no backups" text shows only when listBackups returned no names.
        findViewById(R.id.tv_no_backups).setVisibility(backups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void backupNow(View view) {
        // The && skips backup() when the folder check fails, and that case is reported as a
        // failure.
        report(databaseBackup.backupFolderExists() && databaseBackup.backup(), R.string.backup_made);
    }

    @Override
    public void onRestore(int actionId, String backupName) {
        report(databaseBackup.restore(backupName), R.string.backup_restored);
    }

    @Override
    public void onDelete(int actionId, String backupName) {
        // The row's file name is deleted from the folder named by DatabaseBackup.APP_NAME.
        report(new FileUtils().deleteFile(DatabaseBackup.APP_NAME, backupName), R.string.backup_deleted);
    }

    private void report(boolean done, int doneMessage) {
        Toast.makeText(getApplicationContext(), done ? doneMessage : R.string.backup_failed, Toast.LENGTH_SHORT).show();
        // The permission snackbar appears only when an action failed and the write permission is
        // also missing; a failure with the permission granted gets just the toast.
        if (!done && !checkStoragePermission()) {
            showPermissionSnackbar();
        }
        // The list is rebuilt after failures too, so it matches the files that are there.
        refreshBackups();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(R.string.backup_title);

        // databaseBackup and adapter must exist before refreshBackups below, which reads both.
        databaseBackup = new DatabaseBackup(this);
        RecyclerView recyclerView = findViewById(R.id.rv_backups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is filled by refreshBackups.
        adapter = new BackupAdapter(new ArrayList<BackupEntity>(), this);
        recyclerView.setAdapter(adapter);
        refreshBackups();
    }
}
