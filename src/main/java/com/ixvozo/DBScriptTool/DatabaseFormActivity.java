/*
 * Edits one database record, or creates one when started without a positive id, and stores its
 * name and description through ScriptDatabaseHelper. onCreate loads the record named by the "id"
 * extra into the two fields; the save menu action checks the name, writes the record and closes.
 * Every close, by save, back or cancel, hands the record's id back to the caller.
 */
package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;

public class DatabaseFormActivity extends BaseActivity {
    //layout vars
    EditText nameField;
    EditText descriptionField;
    //runtime vars
    int databaseId = 0;
    //parameters
    DatabaseInfo database = new DatabaseInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.database_form_activity;
    }

    public void saveDatabase() {
        // The name is kept as typed, while the description is trimmed. An empty or blank name fails
        // validation.
        database.setName(nameField.getText().toString());
        database.setDescription(descriptionField.getText().toString().trim());
        //validation
        boolean validated = true;

        // Any earlier error marker is cleared before the check, so a corrected name no longer
        // shows it.
        nameField.setError(null);
        if (database.getName().trim().equals("")) {
            nameField.setError(getString(R.string.dialog_validation_required));
            validated = false;
        }
        if (!validated) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_LONG).show();
        } else {
            //save the database
            ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
            // The returned id is kept in databaseId, while finish reports database.getId() from
            // the record object.
            databaseId = (int) db.saveDatabase(database);
            db.closeDatabase();
            finish();
        }
    }

    @Override
    public void finish() {
        // Prepare data intent
        Intent intent = new Intent();
        // Every close sets this result, including back and cancel. The result code is RESULT_OK.
        intent.putExtra("id", database.getId());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back also passes through finish, so the caller receives the same result as on save.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!_u30e._̍(this)) {
            System.exit(0);
            finish();
            return;
        }
        IResultReceiver.v4(this);
        super.onCreate(savedInstanceState);

        AppUtils.applySavedLanguage(getAppContext());
        setContentView(getLayoutId());
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getResources().getString(R.string.database_new_title));

        nameField = (EditText) findViewById(R.id.et_name);
        descriptionField = (EditText) findViewById(R.id.et_description);

        //load from extras if any
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "id" key gives 0 from getInt, which keeps the form in new-record mode with
            // the subtitle set above.
            databaseId = extras.getInt("id");
            if (databaseId > 0) {
                actionBar.setSubtitle(getResources().getString(R.string.database_edit_title));
                ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
                // Replaces the empty default, so later saves write the loaded object, id included.
                database = db.loadDatabase(databaseId);
                db.closeDatabase();
                nameField.setText(database.getName());
                descriptionField.setText(database.getDescription());
            }
        }

        setSoftInputHidden();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_generic_cancel_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handled = true;
        switch (item.getItemId()) {
            // Only save is handled here; any other item returns false after the superclass call.
            case R.id.action_bt_save:
                saveDatabase();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

}
