/*
 * Lists the stored database records in a grid of cards and sends each card to its tables screen,
 * its edit form, deletion behind a confirmation dialog, or duplication under a new name. Each read
 * or write opens a ScriptDatabaseHelper, makes its calls and closes it. refreshDatabases then
 * reloads the list, works out the column count and card size for the current screen, and installs
 * a fresh adapter. onStart counts launches and, on the first, seeds a sales demo when no database
 * exists yet. The pro-upgrade menu item and the ads are updated through onPurchaseStateChanged
 * when billing setup ends, a query fails, a purchase succeeds or the options menu is built.
 */
package com.ixvozo.DBScriptTool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.IResultReceiver;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx._u30e;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.androidx.__;
import com.ixvozo.DBScriptTool.billing.BillingActivity;
import com.ixvozo.DBScriptTool.billing.LicenseManager;
import com.ixvozo.DBScriptTool.file.AppRater;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.DemoDatabase;
import com.ixvozo.DBScriptTool.file.Logger;
import com.ixvozo.DBScriptTool.file.ScreenUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

import java.util.List;

/**
 * Shows every stored database as a grid card. The grid is rebuilt from storage by refreshDatabases
 * after each change. Context-menu items carry the database id as their item id and the action as
 * their order.
 */
public class DatabaseActivity extends BillingActivity {

    //constants
    static final String TAG3 = "DatabaseActivity";
    /**
     * onActivityResult reacts only to REQUEST_CODE, so coming back from settings does not reload
     * the grid.
     */
    private static final int REQUEST_CODE_SETTINGS = 1;
    /**
     * Shared by the form, backup and tables screens; onActivityResult reloads the grid when one of
     * them returns RESULT_OK with an "id" extra.
     */
    private static final int REQUEST_CODE = 10;
    //layout vars
    MenuItem proUpgradeItem = null;
    /**
     * Replaced on each refreshDatabases call and handed to the adapter, so context-menu positions
     * index the same list the grid shows.
     */
    List<DatabaseInfo> databases;

    @Override
    protected int getLayoutId() {
        return R.layout.database_list_gallery_activity;
    }

    /**
     * An id of 0 opens the form empty, for a new record; a positive id makes the form load that
     * record. The form's result comes back through onActivityResult under REQUEST_CODE.
     */
    public void openDatabaseForm(int DatabaseId) {
        Intent intent = new Intent(this, DatabaseFormActivity.class);
        intent.putExtra("id", DatabaseId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Copies a stored database into a new record: the description, then each table with its
     * fields, then the relationships. It runs only for a saved source (id above 0) and a non-empty
     * name that differs from the source name; otherwise nothing happens, not even the toast or the
     * refresh.
     */
    public void duplicateDatabase(DatabaseInfo database, String name) {
        if (database.getId() > 0 && name.length() > 0 && !database.getName().equals(name)) {//not the same and not empty
            ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
            // Id 0 asks saveDatabase for a new record; the returned id, cast to int, becomes the
            // owner of every copied table and relationship.
            long dbId = db.saveDatabase(new DatabaseInfo(0, name, database.getDescription()));
            if (dbId > 0) {//duplicated
                //duplicate tables
                for (ScriptEntry table : db.listTablesInDatabase(database.getId())) {
                    // The copy keeps the label and description and points at the new database; the
                    // false flag is passed through to saveTableWithOptionalIdField as it is.
                    long tableId = db.saveTableWithOptionalIdField(new ScriptEntry(0, table.getLabel(), table.getDescription(), (int) dbId), false);
                    if (tableId > 0) {
                        //duplicate fields
                        for (ScriptCommand field : db.listFieldsInTable(table.getId())) {
                            // Every column property is carried across; only the id (0, for a new
                            // row) and the owning table change.
                            db.saveField(new ScriptCommand(0, field.getLabel(), field.getType(), field.getSize(), field.getDefaultValue(), field.getPrimaryKey(), field.getNotNull(), field.getUnique(), field.getDescription(), (int) tableId, field.getIndexed()));
                        }
                    }
                }
                //duplicate relationships
                for (ScriptParameter relationship : db.listRelationshipsInDatabase(database.getId())) {
                    // Relationships link field ids, and the copied fields have new ids, so each
                    // end is found again by name: the first two parts joined by a dot give the
                    // source name and the last two the target, for example orders.customer_id.
                    String[] parts = db.getRelationshipFieldNames(relationship);
                    //get the field ids
                    String sourceFieldNameWithTable = parts[0] + "." + parts[1];
                    String targetFieldNameWithTable = parts[2] + "." + parts[3];
                    // The lookup is scoped to the new database dbId, so the ids found belong to
                    // the copied fields and not to the source.
                    int sourceFieldId = db.findFieldIdByName(sourceFieldNameWithTable, dbId);
                    int targetFieldId = db.findFieldIdByName(targetFieldNameWithTable, dbId);

                    // A relationship is left out of the copy when either end cannot be found
                    // there.
                    if (sourceFieldId > 0 && targetFieldId > 0) {
                        db.saveRelationship(new ScriptParameter(0, relationship.getName(), sourceFieldId, targetFieldId, relationship.getType(), relationship.getOnDelete(), relationship.getOnUpdate(), (int) dbId));
                    }
                }

            }
            // Closed only after all copying, because the loops above share this one helper;
            // refreshDatabases opens its own.
            db.closeDatabase();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.common_bt_done), Toast.LENGTH_LONG).show();
            refreshDatabases();
        }

    }

    //grid events
    public void addDatabase(View view) {
        // Id 0 opens the form in new-record mode.
        openDatabaseForm(0);
    }

    /**
     * A non-blank name is first offered to DemoDatabase.generateForCode. A plain record, whose
     * description is the current date-time, is saved only when that returns false. An empty or
     * blank name opens the full form instead. The name is not trimmed.
     */
    public void addQuickDatabase(View view) {
        EditText name = (EditText) findViewById(R.id.et_name);
        if (null != name) {
            DatabaseInfo database = new DatabaseInfo();
            database.setName(name.getText().toString());
            database.setDescription(AppUtils.getCurrentDateTime());
            if (!database.getName().trim().equals("")) {
                name.setText("");
                DemoDatabase demo = new DemoDatabase(this);
                boolean done = demo.generateForCode(database.getName());
                if (!done) {
                    ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
                    db.saveDatabase(database);
                    db.closeDatabase();
                }
                refreshDatabases();
            } else {
                openDatabaseForm(0);
            }
        }

    }

    /**
     * Column count: phone portrait 1, phone landscape 2, tablet portrait 2, tablet landscape 3.
     */
    public void refreshDatabases() {
        //grid adjustments

        int numCols = 2;
        if (ScreenUtils.isTablet(this)) {
            if (ScreenUtils.isLandscape(this)) {
                numCols = 3;
            }
        } else {
            if (!ScreenUtils.isLandscape(this)) {
                numCols = 1;
            }
        }

        int spacing = 22;
        int spacingFactor = numCols == 1 ? 0 : 1;
        // With 2 columns the gap is 22 / 2 * 1 = 11, with 3 it is 22 / 3 = 7 by integer division,
        // and with one column the factor 0 makes it 0. For example, a 1080-pixel screen with 2
        // columns gives cards 1080 / 2 - 11 = 529 wide.
        int spacingn = spacing / numCols * spacingFactor;
        int columnWidth = (ScreenUtils.getScreenWidth(this) / numCols) - spacingn;//spacing by predefined number of cols
        // Card height is the toolbar dimension converted to pixels and truncated to an int.
        int columnHeight = (int) getResources().getDimension(R.dimen.activity_toolbar_size);
        ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
        // Stored in the field so that onCreateContextMenu reads the same list, by position, as the
        // adapter shows.
        databases = db.listDatabases();
        db.closeDatabase();
        GridView gView = (GridView) findViewById(R.id.gv_databases);
        if (null != gView) {
            // Lets a long press on a card open the menu built in onCreateContextMenu.
            registerForContextMenu(gView);
            gView.setNumColumns(numCols);
            gView.setAdapter(new DatabaseAdapter(this, databases, columnWidth, columnHeight));//items available in the view
            gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The adapter sets each card's tag to its database id, so the id is read from
                    // the view rather than taken from the position.
                    int databaseId = Integer.parseInt(v.getTag().toString());
                    openTables(databaseId);
                }
            });
        }
        setSoftInputHidden();
    }

    /**
     * Only the positive button deletes; cancel just closes the dialog. The id is final so that the
     * listener can capture it.
     */
    public void confirmDelete(final int DatabaseId) {
        String title = getResources().getString(R.string.dialog_del_title);
        String message = getResources().getString(R.string.dialog_del_message);
        String bt_ok = getResources().getString(R.string.common_bt_ok);
        String bt_cancel = getResources().getString(R.string.common_bt_cancel);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(R.drawable.ic_report_problem_grey600_36dp);

        alertDialogBuilder.setPositiveButton(bt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                deleteDatabase(DatabaseId);
            }
        });
        alertDialogBuilder.setNegativeButton(bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    protected void onQueryError(IabResult result) {
        // A failed billing query still updates the upgrade item and the ads, through the current
        // license state.
        super.onQueryError(result);
        onPurchaseStateChanged();
    }

    @Override
    protected void onPurchaseSucceeded(IabResult result, Purchase info) {
        super.onPurchaseSucceeded(result, info);
        onPurchaseStateChanged();
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    /**
     * Ids of 0 or below are ignored. The true argument is passed through to
     * ScriptDatabaseHelper.deleteDatabase, and the grid is reloaded afterwards.
     */
    public void deleteDatabase(int databaseId) {
        if (databaseId > 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_del_progress), Toast.LENGTH_SHORT).show();
            ScriptDatabaseHelper db = new ScriptDatabaseHelper(this);
            db.deleteDatabase(databaseId, true);
            db.closeDatabase();
            refreshDatabases();
        }
    }

    //menu events
    public void openBackup() {
        Intent intent = new Intent(this, BackupActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void openTables(int databaseId) {
        Intent intent = new Intent(this, TableActivity.class);
        intent.putExtra("database_id", databaseId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onPurchaseStateChanged() {
        super.onPurchaseStateChanged();
        // The item is null until onCreateOptionsMenu runs, so calls before then only set up the
        // ads; afterwards it is shown only while the app is unlicensed.
        if (null != proUpgradeItem) {
            proUpgradeItem.setVisible(!LicenseManager.getInstance().isLicensed(this));
        }
        setupAds();
    }

    /**
     * Loads the record fresh by id, proposes its name with "Copy" appended (Sales becomes
     * SalesCopy) and duplicates when the dialog is submitted. An empty name, or one equal to the
     * original, makes duplicateDatabase do nothing.
     */
    public void showDuplicateDialog(int databaseId) {
        if (databaseId > 0) {
            ScriptDatabaseHelper db = new ScriptDatabaseHelper(getAppContext());
            final DatabaseInfo database = db.loadDatabase(databaseId);
            db.closeDatabase();
            if (null != database) {
                String proposed_name = database.getName() + "Copy";
                new DuplicateDialog(getAppContext(), getResources().getString(R.string.common_bt_duplicate), new DuplicateDialog.Callback() {
                    @Override
                    public void onSubmit(String dialog_name) {
                        duplicateDatabase(database, dialog_name);
                    }
                }).showDialog(proposed_name);
            }
        }
    }

    @Override
    protected void onSetupFailed() {
        onPurchaseStateChanged();
    }

    @Override
    protected void onSetupSucceeded() {
        onPurchaseStateChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload needs REQUEST_CODE, RESULT_OK and an "id" extra; DatabaseFormActivity sets the
        // last two on every close.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // dash board needs update
            if (data.hasExtra("id")) {
                refreshDatabases();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloaded first so that the column count and card size follow the new orientation.
        refreshDatabases();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        boolean handled = true;
        // The order maps to the action as set in onCreateContextMenu: 1 edit, 2 delete, 3 tables,
        // 4 duplicate. Any other order returns false, leaving the item unhandled here.
        int databaseId = item.getItemId();
        switch (item.getOrder()) {
            case 1://edit
                openDatabaseForm(databaseId);
                break;
            case 2://dele
                confirmDelete(databaseId);
                break;
            case 3://tables
                openTables(databaseId);
                break;
            case 4://duplicate
                showDuplicateDialog(databaseId);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!_u30e._̍(this)) {
            System.exit(0);
            finish();
            return;
        }
        IResultReceiver.v4(this);
        __.DoSmth(this);
        super.onCreate(savedInstanceState);
        
        AppUtils.applySavedLanguage(getApplication().getApplicationContext());
        setContentView(getLayoutId());

        setContext(this);
        setupDefaultToolbar();
        if (null != actionBar) {
            actionBar.setIcon(R.mipmap.ic_launcher);
        }
        //ads
        setupAds();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes the databases field, the same list the adapter was given.
        DatabaseInfo database = databases.get(info.position);
        menu.setHeaderTitle(getResources().getString(R.string.database_name) + ": " + database.getName());
        // The orders 1 to 4 set here are the values that onContextItemSelected switches on.
        menu.add(Menu.FIRST, database.getId(), 1, R.string.common_bt_edit);
        menu.add(Menu.FIRST, database.getId(), 2, R.string.common_bt_delete);
        menu.add(Menu.FIRST, database.getId(), 3, R.string.database_tables);
        menu.add(Menu.FIRST, database.getId(), 4, R.string.common_bt_duplicate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_database, menu);
        // Kept so that onPurchaseStateChanged can hide the item once the app is licensed; the call
        // right after applies the current state.
        proUpgradeItem = menu.findItem(R.id.action_pro_upgrade);
        onPurchaseStateChanged();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_pro_upgrade:
                // The state refresh right after this reflects what is known now;
                // onPurchaseSucceeded refreshes it again if the purchase goes through.
                purchaseItem(1);
                onPurchaseStateChanged();
                break;
            case R.id.action_new_database:
                // addDatabase ignores its view argument, so the action view is only there to fit
                // the button handler's signature.
                addDatabase(item.getActionView());
                break;
            case R.id.action_backup:
                openBackup();
                break;
            case R.id.action_settings:
                openSettings();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On every visit, increment launch count
        long launch_count = AppRater.incrementLaunchCount(this);

        // On first launch, create the demo database if there are no tables
        if (launch_count <= 1) {
            Logger.log("DatabaseActivity", "First launch..!");
            DemoDatabase demo = new DemoDatabase(this);
            // The demo is created only when no database is stored, so existing data never gets a
            // demo added to it.
            if (demo.countDatabases() == 0) {
                demo.createSalesDemo();
            }
        }
        // Runs on every start, which also shows the demo just created and any change made while
        // the activity was away.
        refreshDatabases();
    }


    //adapter
    public class DatabaseAdapter extends BaseAdapter {
        /**
         * Defaults used only by the context-only constructor; refreshDatabases always passes sizes
         * it has computed.
         */
        int columnWidth = 100;
        int columnHeight = 100;
        private Context context;
        List<DatabaseInfo> databases;

        public DatabaseAdapter(Context c) {
            context = c;
        }

        public DatabaseAdapter(Context context, List<DatabaseInfo> databases, int columnWidth, int columnHeight) {
            this.context = context;
            this.columnWidth = columnWidth;
            this.columnHeight = columnHeight;
            this.databases = databases;
        }

        @Override
        public int getCount() {
            return databases.size();
        }

        @Override
        public Object getItem(int position) {
            return databases.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Click handling reads the database id from the view tag, not from this value.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled view is reused; a new one is inflated only when the grid offers none.
            if (view == null) {
                LayoutInflater li = LayoutInflater.from(context);
                view = li.inflate(R.layout.database_list_gallery_item, parent, false);
            }

            TextView databaseId = (TextView) view.findViewById(R.id.database_id);
            TextView databaseName = (TextView) view.findViewById(R.id.database_name);
            TextView databaseDescription = (TextView) view.findViewById(R.id.database_description);

            DatabaseInfo database = databases.get(position);
            databaseId.setText(String.valueOf(database.getId()));
            databaseName.setText(database.getName());
            databaseDescription.setText(database.getDescription());

            // The click listener in refreshDatabases parses this tag back into the database id.
            view.setTag(Integer.valueOf(database.getId()));
            // Every card gets the fixed width and height worked out in refreshDatabases.
            view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnHeight));
            return view;
        }
    }
}
