/*
 * Lists the relationships of one database and sends the user to a form to create, edit or delete
 * them. The database id comes from the "database_id" intent extra or, when there are no extras,
 * from this activity's private shared preferences. It is written back on pause so a later launch
 * without extras reopens the same database. refreshList rebuilds the list from the helper each
 * time the activity starts and after the form returns through onActivityResult. The same list
 * backs the context menu, whose items carry the relationship id as item id and the action as their
 * order.
 */
package com.ixvozo.DBScriptTool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationShipActivity extends BaseActivity {

    /**
     * 0 means no database chosen yet: loadDatabaseId reads preferences only while the id is 0 or
     * below, and saveDatabaseId writes only values above 0.
     */
    int databaseId = 0;

    // Static final constants
    private static final int REQUEST_CODE = 10;

    // List reference
    ListView listView;
    /**
     * The preferences file is named by getLocalClassName, so this activity keeps its own stored
     * "database_id".
     */
    SharedPreferences preferences;

    // Adapter data
    List<Map<String, String>> relationShips = new ArrayList<>();

    /**
     * Opens the relationship form; an id of 0 creates a new relationship.
     *
     * @param id relationship id
     */
    public void startForm(int id) {
        // The form gets the relationship id, the current database id and the toolbar subtitle, so
        // it can show the database name without loading the database again.
        Intent intent = new Intent(RelationShipActivity.this, RelationShipFormActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("database_id", databaseId);
        intent.putExtra("subtitle", getSupportActionBar().getSubtitle());
        // REQUEST_CODE lets onActivityResult pick out this form's result.
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void addRelationShip(View view) {
        // Id 0 makes the form start empty for a new relationship instead of loading one.
        startForm(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.relationship_list_activity;
    }

    protected void loadDatabaseId() {
        // Falls back to the stored id only when no positive id was set, for example when onCreate
        // got no extras; with nothing stored, databaseId keeps its current value.
        if (databaseId <= 0) {
            preferences = getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE);
            databaseId = preferences.getInt("database_id", databaseId);
        }
    }

    /**
     * Method to confirmation dialog and delete selected relationship
     *
     * @param relationshipId relationship id
     */
    public void confirmDelete(final int relationshipId) {
        String title = getResources().getString(R.string.dialog_del_title);
        String message = getResources().getString(R.string.dialog_del_message);
        String buttonYes = getResources().getString(R.string.common_bt_ok);
        String buttonNo = getResources().getString(R.string.common_bt_cancel);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(R.drawable.ic_report_problem_grey600_36dp);
        // Only the positive button deletes; the negative button just dismisses the dialog with no
        // change.
        dialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteRelationShip(relationshipId);
            }
        });
        dialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    protected void saveDatabaseId() {
        // A missing or zero id is never stored, so it cannot overwrite a good stored id.
        if (databaseId > 0) {
            preferences = getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("database_id", databaseId);
            // apply writes in the background and does not report failure.
            editor.apply();
        }
    }

    public void deleteRelationShip(int relationshipId) {
        // Ids of 0 or below are ignored: no toast, no delete and no refresh.
        if (relationshipId > 0) {
            // Toasted message on delete
            Toast.makeText(getApplicationContext(), R.string.dialog_del_progress, Toast.LENGTH_SHORT).show();

            // Database
            ScriptDatabaseHelper controller = new ScriptDatabaseHelper(this);
            // Delete
            controller.deleteRelationship(relationshipId);
            // The helper is closed before refreshList, which opens its own.
            controller.closeDatabase();
            // Refresh the list
            refreshList();
        }
    }

    /**
     * Method to refresh list of relationships
     */
    public void refreshList() {
        // Load the Database
        ScriptDatabaseHelper controller = new ScriptDatabaseHelper(this);
        // Replaces the whole list each time; onCreateContextMenu indexes this same list by
        // position, so it must stay the list the adapter shows.
        relationShips = controller.toRelationshipMaps(controller.listRelationshipsInDatabase(databaseId));
        controller.closeDatabase();

        // Update the relationships counter
        TextView tv_counter = (TextView) findViewById(R.id.tv_counter);
        // For three relationships the counter reads "[ 3 ]".
        tv_counter.setText("[ " + String.valueOf(relationShips.size()) + " ]");

        // Get the UI Element Referencing List View
        listView = (ListView) findViewById(R.id.listview);
        registerForContextMenu(listView);

        // Open the form for the clicked relationship
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long rowId) {

                // The id is read back from the row's id view, which the adapter fills from the
                // "relationship_id" key; parseInt throws if that text is not a number.
                TextView idView = (TextView) itemView.findViewById(R.id.relationship_id);
                int relationshipId = Integer.parseInt(idView.getText().toString());
                startForm(relationshipId);
            }
        });

        // Adapter
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                relationShips,
                R.layout.relationship_list_row,
                new String[]{"relationship_id", "relationship_name"},
                new int[]{R.id.relationship_id, R.id.relationship_name});

        listView.setAdapter(adapter);
        setSoftInputHidden();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // RelationShipFormActivity.finish always returns RESULT_OK with an "id" extra, so the
            // list refreshes after save, back or cancel alike.
            if (requestCode == REQUEST_CODE && data.hasExtra("id")) {
                refreshList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RelationShipActivity.this.finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        int id = item.getItemId();
        int order = item.getOrder();
        boolean isOk = true;
        // Dispatches on order, not item id, because the item id holds the relationship id; order 1
        // is edit and 2 is delete, as set in onCreateContextMenu.
        switch (order) {
            case 1://Edit
                startForm(id);
                break;
            case 2://Delete
                confirmDelete(id);
                break;
            default:
                // Any other order reports the item as not handled here.
                isOk = false;
                break;
        }
        return isOk;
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
        AppUtils.applySavedLanguage(getApplication().getApplicationContext());
        setContentView(getLayoutId());

        // Fetch database id from bundle or shared preferences
        Bundle bundle = this.getIntent().getExtras();
        // With no extras the stored id is reused; with extras but no "database_id", databaseId
        // keeps its current value.
        if (bundle == null) {
            loadDatabaseId();
        } else {
            Intent fromIntent = getIntent();
            if (fromIntent.hasExtra("database_id")) {
                databaseId = bundle.getInt("database_id");
                // Stored at once so a later launch without extras reopens this database.
                saveDatabaseId();
            }
        }
        // Load database for name /title details
        ScriptDatabaseHelper controller = new ScriptDatabaseHelper(this);
        // The database is loaded only for its name, shown as the subtitle that startForm passes
        // on.
        DatabaseInfo database = controller.loadDatabase(databaseId);
        controller.closeDatabase();

        // Customise Toolbar
        setupDefaultToolbar();
        // Show the up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Set subtitle
        actionBar.setSubtitle(database.getName());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes relationShips directly, since the adapter shows that list in the
        // same order.
        HashMap<String, String> currentItem = (HashMap<String, String>) relationShips.get(info.position);

        menu.setHeaderTitle(getResources().getString(R.string.relationship_name) + ": " + currentItem.get("relationship_name"));
        // Both items share group 4 and use the relationship id as item id; only the order (1 edit,
        // 2 delete) tells them apart.
        int id = Integer.parseInt(currentItem.get("relationship_id"));
        //Edit
        menu.add(4, id, 1, R.string.common_bt_edit);
        //Delete
        menu.add(4, id, 2, R.string.common_bt_delete);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_relationship, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_new_relationship:
                // addRelationShip does not use its view argument, so whatever getActionView
                // returns has no effect.
                addRelationShip(item.getActionView());
                handled = true;
                break;
            case R.id.action_refresh_relationships:
                refreshList();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // Saved before super.onPause so the id is kept even if the activity is later destroyed.
        saveDatabaseId();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing when databaseId is already positive.
        loadDatabaseId();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including right after onCreate, which is
        // why onCreate does not build the list itself.
        refreshList();
    }

}
