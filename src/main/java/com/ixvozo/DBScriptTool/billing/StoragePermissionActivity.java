package com.ixvozo.DBScriptTool.billing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ixvozo.DBScriptTool.R;

/**
 * A screen that writes files to the external storage: it checks for the permission and, when it is
 * missing, tells the user and asks for it.
 */
public abstract class StoragePermissionActivity extends BaseActivity {
    protected static final int REQUEST_STORAGE_PERMISSION = 20;

    public boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void showPermissionSnackbar() {
        Snackbar.make(findViewById(android.R.id.content), R.string.storage_permission_needed, Snackbar.LENGTH_LONG)
                .setAction(R.string.storage_permission_allow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(StoragePermissionActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                    }
                })
                .show();
    }
}
