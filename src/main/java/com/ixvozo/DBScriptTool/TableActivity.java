/*
 * Lists the tables of one stored database and sends the user to create, edit, delete or inspect
 * them. The database id arrives as the "database_id" extra and is written to private preferences
 * under the activity's class name. It is read back from there when the activity starts with no
 * extras. Each query or change opens a ScriptDatabaseHelper, does its work and closes it.
 * refreshTables then rebuilds the list, counter and button from fresh data, and any child result
 * carrying an "id" extra triggers that reload.
 */
package com.ixvozo.DBScriptTool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

public class TableActivity extends BaseActivity {

    /**
     * Shared by every child activity started here, so onActivityResult cannot tell which screen
     * returned and relies on the "id" extra instead.
     */
    private final static int REQUEST_CODE = 10;

    ImageView fab;
    ListView listView;
    TableAdapter adapter;
    SharedPreferences prefs;

    /**
     * 0 means no database is known yet; loadDatabaseId only consults preferences while the value
     * is 0 or below.
     */
    int databaseId = 0;

    //region Overrides

    @Override
    protected int getLayoutId() {
        return R.layout.table_list_activity;
    }

    //endregion

    //region Action Methods

    /**
     * Open form
     *
     * @param id
     */
    public void openForm(int id) {
        // Id 0 makes the form create a new table, while an id above 0 makes it load and edit that
        // stored table.
        Intent intent = new Intent(TableActivity.this, TableFormActivity.class);
        // The current subtitle, set to the database name in onCreate, goes to the form so it can
        // build its own subtitle; with no action bar or no subtitle an empty string is sent.
        String subtitle = (String) (getSupportActionBar() != null
                && getSupportActionBar().getSubtitle() != null
                ? getSupportActionBar().getSubtitle() : "");
        intent.putExtra("id", id);
        intent.putExtra("database_id", databaseId);
        intent.putExtra("subtitle", subtitle);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Save a quick new table
     *
     * @param view
     */
    public void addQuickTable(View view) {
        EditText nameInput = findViewById(R.id.tl_et_name);
        ScriptEntry table = new ScriptEntry();
        // If the name field is missing from the layout the name is empty, which sends the user to
        // the full form below.
        String name = (nameInput != null) ? nameInput.getText().toString() : "";
        table.setLabel(name);
        // The owning database id goes with the table. The form rejects a save when it is
        // not above 0.
        table.setDatabaseId(databaseId);
        // The current date and time from AppUtils becomes the default description of a quick
        // table.
        table.setDescription(AppUtils.getCurrentDateTime());
        // Empty or blank name, open form
        if (table.getLabel().trim().equals("")) {
            openForm(0);
        } else {
            // The field is cleared only once a non-blank name is accepted, so a blank entry stays
            // in place.
            if (nameInput != null)
                nameInput.setText("");
            // Saves straight away, then reloads so the new row and the updated count appear.
            ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
            db.saveTable(table);
            db.closeDatabase();
            refreshTables();
        }
    }

    /**
     * Open form to create new table
     *
     * @param view
     */
    public void addTable(View view) {
        openForm(0);
    }

    /**
     * Load database Id
     */
    protected void loadDatabaseId() {
        // Preferences are read only when no id came from the intent, so an id passed in extras
        // wins; the current id is the default, so a missing key leaves it unchanged.
        if (databaseId <= 0) {
            prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
            databaseId = prefs.getInt("database_id", databaseId);
        }
    }

    /**
     * Verify and delete table
     *
     * @param id
     */
    public void confirmDelete(final int id) {

        // Deletion runs only from the positive button, so cancelling leaves the table untouched.
        String title = getResources().getString(R.string.dialog_del_title);
        String message = getResources().getString(R.string.dialog_del_message);
        String okLabel = getResources().getString(R.string.common_bt_ok);
        String cancelLabel = getResources().getString(R.string.common_bt_cancel);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TableActivity.this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.ic_report_problem_grey600_36dp);
        alertDialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTable(id);
                    }
                });
        alertDialog.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Save database Id
     */
    protected void saveDatabaseId() {
        // Uses the same preferences file and key that loadDatabaseId reads; apply() writes in the
        // background without blocking.
        prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("database_id", databaseId);
        editor.apply();
    }

    /**
     * Delete table from db
     *
     * @param id
     */
    public void deleteTable(int id) {
        // Ids of 0 or below are ignored, so nothing is deleted and the list is not refreshed for
        // them.
        if (id > 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_del_progress),
                    Toast.LENGTH_SHORT).show();

            ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
            db.deleteTable(id, true);
            db.closeDatabase();
            refreshTables();
        }
    }

    /**
     * Synch Table list
     */
    public void refreshTables() {
        // Get table list
        ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
        // Only tables of the current databaseId are fetched, and the counter, button and list
        // below are all rebuilt from this one result.
        List<ScriptEntry> tables = db.listTablesInDatabase(databaseId);
        db.closeDatabase();

        // Set count
        TextView countView = findViewById(R.id.tl_tv_counter);
        // The counter is optional in the layout. The button that opens generators is hidden when
        // there are no tables, so 0 tables gives GONE and 3 gives VISIBLE.
        if (countView != null)
            countView.setText(String.valueOf(tables.size()));

        // Show/Hide button
        fab.setVisibility((tables.size() > 0) ? View.VISIBLE : View.GONE);

        // setup ListView
        listView = findViewById(R.id.listview);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        // The click listener and a new adapter are set on every refresh, replacing the earlier
        // ones.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        TextView idView = view.findViewById(R.id.table_id);

                        // The id comes from the row's table_id text, which TableAdapter fills from
                        // getId(). A non-numeric value there throws NumberFormatException.
                        int selectedId = Integer.parseInt(idView.getText().toString());

                        openFields(selectedId);
                    }
                });

        // setup adapter
        adapter = new TableAdapter(this, tables);
        listView.setAdapter(adapter);
        setSoftInputHidden();
    }

    /**
     * Opens the field list of one table, and its result returns under the shared request code.
     */
    public void openFields(int selectedId) {
        Intent intent = new Intent(this, FieldActivity.class);
        intent.putExtra("table_id", selectedId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * This method and openGenerators pass the database id rather than a table id.
     */
    public void openRelationships() {
        Intent intent = new Intent(this, RelationShipActivity.class);
        intent.putExtra("database_id", databaseId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void openGenerators() {
        Intent intent = new Intent(this, GeneratorActivity.class);
        intent.putExtra("database_id", databaseId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Get data form child activity and change data if required
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with an "id" extra reloads the list. TableFormActivity sets both on
        // each close, so returning from the form always refreshes.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data.hasExtra("id")) {
                refreshTables();
            }
        }
    }

    //endregion

    //region Context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the menu is registered only for the ListView in refreshTables,
        // and its adapter supplies the position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        ScriptEntry table = adapter.getTable(info.position);

        String title = getResources().getString(R.string.table_name);
        menu.setHeaderTitle(title + ": " + table.getLabel());
        // Every item carries the table id as its item id. Its order (1 edit, 2 delete, 3 fields)
        // is what onContextItemSelected switches on, so these orders must stay in step with that
        // switch.
        menu.add(2, table.getId(), 1, R.string.common_bt_edit);
        menu.add(2, table.getId(), 2, R.string.common_bt_delete);
        menu.add(2, table.getId(), 3, R.string.table_fields);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = true;

        super.onContextItemSelected(item);
        // Example: choosing delete on table 7 gives item id 7 and order 2, so confirmDelete(7)
        // runs.
        int tableId = item.getItemId();

        switch (item.getOrder()) {
            case 1:
                openForm(tableId);
                break;
            case 2:
                confirmDelete(tableId);
                break;
            case 3:
                openFields(tableId);
                break;

            // Orders outside 1 to 3 are reported as not handled.
            default:
                return false;
        }

        return handled;
    }


    //endregion

    //region Base Activity implementations

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //region Overrides Activity methods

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

        // Get arguments
        Intent intent = getIntent();
        // With any extras present the id is saved, even when "database_id" is absent; in that case
        // the field's current value, 0 on a fresh start, is stored.
        Bundle args = intent.getExtras();
        if (args != null) {
            if (intent.hasExtra("database_id")) {
                databaseId = args.getInt("database_id");
            }
            saveDatabaseId();
        } else {
            // With no extras, fall back to the id stored by an earlier saveDatabaseId.
            loadDatabaseId();
        }

        ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
        // The loaded database supplies the subtitle shown here, which openForm later forwards.
        DatabaseInfo database = db.loadDatabase(databaseId);
        db.closeDatabase();

        // AppBar Title and Subtitle
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(database.getName());

        // The field is typed as ImageView, which is enough for the click and visibility calls made
        // on it.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGenerators();
            }
        });
    }

    @Override
    protected void onPause() {
        // Saving on pause keeps the current id for a later start that has no extras.
        saveDatabaseId();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart, so the refresh there already used the id set in onCreate.
        loadDatabaseId();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt each time the activity becomes visible, which picks up changes made
        // in child screens.
        refreshTables();
    }

    //endregion Overrides Activity methods

    //endregion

    //region Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_new_table:
                // addTable ignores its view argument, so null is passed.
                addTable(null);
                break;
            case R.id.action_refresh_tables:
                refreshTables();
                break;
            case R.id.action_generators:
                // Generators and relationships open only when the list has at least one table;
                // this reads listView, which refreshTables set up in onStart.
                if (listView.getAdapter().getCount() > 0) {
                    openGenerators();
                }
                break;
            case R.id.action_relationships:
                if (listView.getAdapter().getCount() > 0) {
                    openRelationships();
                }
                break;
            default:
                handled = false;
        }

        return handled;
    }

    //endregion

    //region List Adapter

    /**
     * Define the LIST ADAPTER
     *
     */
    public class TableAdapter extends BaseAdapter {
        /**
         * Holds the list passed in by refreshTables, and rows read it by position.
         */
        List<ScriptEntry> tables;
        private Context context;

        public TableAdapter(Context c) {
            context = c;
        }

        public TableAdapter(Context c,List<ScriptEntry> tables) {
            context = c;
            this.tables = tables;
        }

        public ScriptEntry getTable(int position) {
            return tables.get(position);
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return getTable(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; callers get the table id from the row's table_id text or from getTable
            // instead.
            return 0;
        }

        private class RowHolder {
            TextView idView;
            TextView nameView;
            TextView descriptionView;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            RowHolder holder;
            // A recycled row already carries its RowHolder in its tag, so the child views are
            // looked up only when a row is first inflated.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.table_list_row, parent, false);
                holder = new RowHolder();

                holder.idView = row.findViewById(R.id.table_id);
                holder.nameView = row.findViewById(R.id.table_name);
                holder.descriptionView = row.findViewById(R.id.table_description);
                row.setTag(holder);
            } else {
                holder = (RowHolder) row.getTag();
            }
            ScriptEntry item = tables.get(position);
            // getId() is the table id that row clicks and the context menu act on.
            holder.idView.setText(String.valueOf(item.getId()));
            holder.nameView.setText(item.getLabel());
            holder.descriptionView.setText(item.getDescription());
            return row;
        }
    }
    //endregion
}
