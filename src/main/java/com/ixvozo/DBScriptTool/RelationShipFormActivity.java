package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.file.TableFieldAdapter;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

public class RelationShipFormActivity extends BaseActivity {

    // Database hook
    int relationShipId = 0;
    /**
     * Defaults for a new relationship; replaced by the loaded object when editing.
     */
    ScriptParameter relationShip = new ScriptParameter();

    // UI references.
    EditText nameInput;
    Spinner tableField1Spinner;
    Spinner tableField2Spinner;
    Spinner typeSpinner;
    Spinner onDeleteSpinner;
    Spinner onUpdateSpinner;

    // TableField adapter
    TableFieldAdapter tableField1Adapter = new TableFieldAdapter(this);
    /**
     * Replaced in onCreate by an adapter that shares the first adapter's field lists.
     */
    TableFieldAdapter tableField2Adapter = new TableFieldAdapter(this);

    @Override
    protected int getLayoutId() {
        return R.layout.relationship_form_activity;
    }

    /**
     * Validates the form and saves the relationship
     */
    public void saveRelationShip() {
        boolean cancel = false;
        // Reset errors.
        nameInput.setError(null);
        // Store values at the time of the relationship attempt.
        relationShip.setName(nameInput.getText().toString());
        // tableField1 and tableField2 hold the ids of the two chosen fields. type, onDelete and
        // onUpdate hold raw spinner positions, so reordering those option arrays changes the
        // stored meaning.
        relationShip.setTableField1(tableField1Adapter.getFieldIdAt(tableField1Spinner.getSelectedItemPosition()));
        relationShip.setTableField2(tableField2Adapter.getFieldIdAt(tableField2Spinner.getSelectedItemPosition()));
        relationShip.setType(typeSpinner.getSelectedItemPosition());
        relationShip.setOnDelete(onDeleteSpinner.getSelectedItemPosition());
        relationShip.setOnUpdate(onUpdateSpinner.getSelectedItemPosition());
        // The database id comes from "database_id" in onCreate, or from the loaded record when
        // editing.
        boolean hasDatabase = relationShip.getDatabaseId() > 0; // Check that a database has been selected
        // Check for a valid relationship name.
        if (relationShip.getName().trim().equals("")) {
            nameInput.setError(getString(R.string.dialog_validation_required));
            cancel = true;
        } else if (!hasDatabase) {
            // This case sets no field error; only the toast below is shown.
            cancel = true;
        }

        if (cancel) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_validation_message), Toast.LENGTH_LONG).show();
        } else {
            // load Database
            ScriptDatabaseHelper controller = new ScriptDatabaseHelper(this);
            // Save the relationship
            relationShipId = (int) controller.saveRelationship(relationShip);
            controller.closeDatabase();
            RelationShipFormActivity.this.finish();
        }
    }

    /**
     * Re-define the finish method to return the created \ edited ID and add result code
     */
    @Override
    public void finish() {
        // Prepare data intent
        Intent intent = new Intent();
        // Every finish, whether save, back or cancel, sends an "id" extra with result code
        // RESULT_OK.
        intent.putExtra("id", relationShip.getId());
        // Return the data to the caller
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Super call for activity behaviour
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
        // Set content let the fun begin
        setContentView(getLayoutId());
        setupDefaultToolbar();
        // Show the up button
        actionBar.setDisplayHomeAsUpEnabled(true);

        ScriptDatabaseHelper controller = new ScriptDatabaseHelper(this);

        int database_id = 0;
        String subtitle = "";
        // Fetch extras from parent form
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            relationShipId = bundle.getInt("id");
            database_id = bundle.getInt("database_id");
            subtitle = bundle.getString("subtitle");
            // Set before loading. When editing, the loaded object replaces this one, so its own
            // database id applies.
            relationShip.setDatabaseId(database_id);
            if (relationShipId > 0) {
                relationShip = controller.loadRelationship(relationShipId);
            }
        }
        // Title
        actionBar.setTitle(getResources().getString(R.string.relationship_new_title));
        // Database name
        actionBar.setSubtitle(subtitle);
        // Set up the relationship form.
        nameInput = (EditText) findViewById(R.id.et_name);

        tableField1Spinner = (Spinner) findViewById(R.id.sp_tablefield1);
        tableField2Spinner = (Spinner) findViewById(R.id.sp_tablefield2);

        typeSpinner = (Spinner) findViewById(R.id.sp_type_rel);
        onDeleteSpinner = (Spinner) findViewById(R.id.sp_on_delete);
        onUpdateSpinner = (Spinner) findViewById(R.id.sp_on_update);
        // Load the table fields for the spinner to pick from
        tableField1Adapter.loadFields(controller.buildFieldLookupQuery(database_id));
        tableField1Spinner.setAdapter(tableField1Adapter.getAdapter());

        // The second adapter reuses the first adapter's id and name lists, so both spinners offer
        // the same fields and indexOfId works on either.
        tableField2Adapter = new TableFieldAdapter(this, tableField1Adapter.getFieldIds(), tableField1Adapter.getFieldNames());
        tableField2Spinner.setAdapter(tableField2Adapter.getAdapter());

        // Relationship type options
        ArrayAdapter<CharSequence> typeAdapter =
                ArrayAdapter.createFromResource(this,
                        R.array.type_relationship, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        // if available, configure view for edit
        if (relationShip.getId() > 0) {
            actionBar.setTitle(getResources().getString(R.string.relationship_edit_title));
            nameInput.setText(relationShip.getName());
            // indexOfId maps a stored field id back to a spinner position.
            tableField1Spinner.setSelection(tableField1Adapter.indexOfId(relationShip.getTableField1()));
            tableField2Spinner.setSelection(tableField2Adapter.indexOfId(relationShip.getTableField2()));
            typeSpinner.setSelection(relationShip.getType());
            onDeleteSpinner.setSelection(relationShip.getOnDelete());
            onUpdateSpinner.setSelection(relationShip.getOnUpdate());
        }
        // Closed only here because loadRelationship and the field lookup both use this controller.
        controller.closeDatabase();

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
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_bt_save:
                saveRelationShip();
                handled = true;
                break;
        }

        return handled;
    }
}
