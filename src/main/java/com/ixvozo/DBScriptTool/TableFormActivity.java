package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

/**
 * Creates a table when started with id 0 and edits the stored table when the id is above 0. The
 * table's id is always returned on close.
 */
public class TableFormActivity extends BaseActivity {

    int savedId = 0;
    EditText nameInput;
    EditText descriptionInput;

    /**
     * This starts as a new entry and is replaced by the loaded one in edit mode.
     */
    ScriptEntry table = new ScriptEntry();

    //region Overrides

    @Override
    protected int getLayoutId() {
        return R.layout.table_form_activity;
    }

    //endregion

    public void saveTable() {

        boolean valid = true;

        table.setLabel(nameInput.getText().toString());
        // Only the description is trimmed. A name made of spaces fails the required check.
        table.setDescription(descriptionInput.getText().toString().trim());

        // Without a database id above 0, the save is refused with the generic message and no field
        // error.
        valid = valid && table.getDatabaseId() > 0;

        // Clear previews errors
        nameInput.setError(null);

        // Verify Table Name
        if (table.getLabel().trim().equals("")) {
            nameInput.setError(getString(R.string.dialog_validation_required));
            valid = false;
        }

        // Errors retrieve information
        if (!valid) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message),
                    Toast.LENGTH_LONG).show();
            return;
        }

        ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
        // The id returned by saveTable is narrowed to int.
        savedId = (int) db.saveTable(table);
        db.closeDatabase();
        finish();
    }

    @Override
    public void finish() {
        // Every close, whether saved, cancelled or back, returns the table's id under "id". The
        // result code is RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("id", table.getId());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    //region Base Activity implementations

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //region Overrides Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (!_u30e._̍(this)) {
            System.exit(0);
            finish();
            return;
        }

        IResultReceiver.v4(this);
        super.onCreate(savedInstanceState);

        AppUtils.applySavedLanguage(getApplication().getApplicationContext());

        // Get layout ID
        setContentView(getLayoutId());

        // AppBar Title and Subtitle
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getResources().getString(R.string.table_new_title));

        nameInput = findViewById(R.id.et_name);
        descriptionInput = findViewById(R.id.et_description);

        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        if (args != null) {
            savedId = args.getInt("id");
            int databaseId = args.getInt("database_id");
            String subtitle = args.getString("subtitle");
            // A missing "subtitle" extra yields null, so the text becomes "null.(+)".
            actionBar.setSubtitle(subtitle + ".(+)");
            // In edit mode loadTable replaces this entry, so the database id then comes from the
            // stored table rather than this extra.
            table.setDatabaseId(databaseId);

            if (savedId > 0) {
                actionBar.setTitle(getResources().getString(R.string.table_edit_title));
                ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
                table = db.loadTable(savedId);
                db.closeDatabase();

                nameInput.setText(table.getLabel());
                descriptionInput.setText(table.getDescription());

                actionBar.setSubtitle(subtitle + "." + table.getLabel());
            }
        }

        // The keyboard stays hidden until a field is touched.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_bt_save:
                saveTable();
                break;
            default:
                handled = false;
        }
        return handled;
    }
}
