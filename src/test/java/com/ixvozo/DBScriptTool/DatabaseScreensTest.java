/*
 * Robolectric tests that drive the database list and the database form and check the outcome both
 * on screen and in the stored data. Before each test, launch() starts DatabaseActivity with a main
 * intent and keeps its grid. On first launch the grid holds one card, dbSalesDemo, which has id 1.
 * Each assertion reads the shared db helper for stored state and the grid adapter for what is
 * shown. close() closes that helper after every test.
 */
package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.generator.sql.SqlScriptGenerator;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.ixvozo.DBScriptTool.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The database list (first launch: the sales demo, database 1) and the database form. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreensTest {
    private DatabaseActivity list;
    private GridView grid;
    /**
     * Read by every test to check what the screens stored, and closed in close() after each test.
     */
    private final ScriptDatabaseHelper db = store();

    @Before
    public void launch() {
        list = open(DatabaseActivity.class, new Intent(Intent.ACTION_MAIN));
        grid = list.findViewById(R.id.gv_databases);
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    /**
     * Returns names in listDatabases order, so tests can assert both the contents and the order of
     * the list.
     */
    private String[] names() {
        List<DatabaseInfo> all = db.listDatabases();
        String[] names = new String[all.size()];
        for (int i = 0; i < names.length; i++) names[i] = all.get(i).getName();
        return names;
    }

    @Test
    public void quickAddSavesTheTypedNameBuildsTheDemoCodesAndOpensTheFormWhenEmpty() {
        type(list, R.id.et_name, "shop");
        press(list, R.string.common_bt_add);
        // Index 1, because index 0 is the demo database created on first launch.
        DatabaseInfo shop = db.listDatabases().get(1);
        assertEquals("shop", shop.getName());
        // The description is passed as the failure message, so a mismatch shows the text that was
        // actually stored.
        assertTrue(shop.getDescription(), shop.getDescription().matches(DATE_TIME));
        // The name field is emptied after a successful add, which the empty-field press below
        // depends on.
        assertEquals("", text(list, R.id.et_name));
        assertEquals(2, grid.getAdapter().getCount());

        // The assertions below show that coded names like these do not store the typed text as the
        // name: they produce databases named dbBigTest and dbSalesDemo, with their own tables,
        // fields and relationships.
        type(list, R.id.et_name, "GEN_DBBIGTEST_T30F240R0");
        press(list, R.string.common_bt_add);
        type(list, R.id.et_name, "GEN_DBSALESDEMO_T2F5R1");
        press(list, R.string.common_bt_add);
        assertEquals(Arrays.asList("dbSalesDemo", "shop", "dbBigTest", "dbSalesDemo"), Arrays.asList(names()));
        // Id 3 is the third database added in this test run, after the demo (1) and shop (2).
        assertEquals(30, db.listTablesInDatabase(3).size());
        // Total fields across all databases. Shop has none, so the sum counts the fields of the
        // two sales demos and the big test.
        assertEquals(10 + 240 + 10, db.listAllFields().size());
        // The big test adds no relationships. Each sales demo holds one, which gives two.
        assertEquals(2, db.listRelationships().size());
        assertEquals(4, grid.getAdapter().getCount());

        // The name field is empty here, so add opens a blank form (id 0) instead of adding a
        // database. The count stays at 4.
        press(list, R.string.common_bt_add);
        assertEquals(0, follow(list, DatabaseFormActivity.class).getIntent().getIntExtra("id", -1));
        assertEquals(4, db.listDatabases().size());
    }

    @Test
    public void cardTapOpensItsTablesAndItsMenuEditsAndDeletesAfterConfirm() {
        // A plain tap on card 0 opens that database's tables, passing its id as database_id.
        shadowOf(grid).performItemClick(0);
        assertEquals(1, follow(list, TableActivity.class).getIntent().getIntExtra("database_id", 0));

        longPress(grid, 0, R.string.common_bt_edit);
        assertEquals("dbSalesDemo", text(follow(list, DatabaseFormActivity.class), R.id.et_name));

        // Choosing delete only opens a confirmation. Nothing is removed until the positive button
        // is pressed, which the next assertion checks.
        longPress(grid, 0, R.string.common_bt_delete);
        assertEquals(1, db.listDatabases().size());
        answer(AlertDialog.BUTTON_POSITIVE);
        // The delete cascades: the demo was the only database, so its tables, fields and
        // relationships must all be gone as well.
        assertNull(db.loadDatabase(1));
        assertTrue(db.listTablesInDatabase(1).isEmpty());
        assertTrue(db.listAllFields().isEmpty());
        assertTrue(db.listRelationships().isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void duplicateProposesNameCopyRefusesABlankNameAndCopiesTablesFieldsAndRelationships() {
        // The duplicate dialog suggests the source name with Copy appended.
        longPress(grid, 0, R.string.common_bt_duplicate);
        AlertDialog dialog = dialog();
        android.widget.EditText name = dialog.findViewById(R.id.text);
        assertEquals("dbSalesDemoCopy", name.getText().toString());

        // A name made only of spaces counts as blank. The field shows the required error, the
        // dialog stays open and no database is added.
        name.setText("  ");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.dialog_validation_required), name.getError());
        assertTrue(dialog.isShowing());
        assertEquals(1, db.listDatabases().size());

        name.setText("dbSalesDemoCopy");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        DatabaseInfo copy = db.listDatabases().get(1);
        assertEquals("dbSalesDemoCopy", copy.getName());
        assertEquals("Demo: Sales database", copy.getDescription());
        assertEquals(2, grid.getAdapter().getCount());
        // Table index 1 of the copy keeps all 8 of its fields.
        assertEquals(8, db.listFieldsInTable(db.listTablesInDatabase(copy.getId()).get(1).getId()).size());
        List<ScriptParameter> relationships = db.listRelationshipsInDatabase(copy.getId());
        assertEquals(1, relationships.size());
        assertEquals(Arrays.asList("category", "id", "product", "category_id"),
                Arrays.asList(db.getRelationshipFieldNames(relationships.get(0))));
        // The demo's fields have ids up to 10, so ids above 10 show that the copied relationship
        // points at the copy's new fields, not at the originals.
        assertTrue(relationships.get(0).getTableField1() > 10 && relationships.get(0).getTableField2() > 10);
        // Option 0 of the SQL generator is used to confirm that the remapped relationship still
        // renders as a foreign key between the copied tables.
        String sql = new SqlScriptGenerator(list, copy.getId(), 0).generate();
        assertTrue(sql, sql.contains("FOREIGN KEY (`category_id`) REFERENCES category(`id`)"));
    }

    @Test
    public void theFormCreatesEditsAndRefusesAnEmptyName() {
        menu(list, R.id.action_new_database);
        DatabaseFormActivity form = follow(list, DatabaseFormActivity.class);
        // Saving with an empty name is refused, and the count below confirms that nothing was
        // stored.
        menu(form, R.id.action_bt_save);
        assertRefused(form, R.id.et_name);
        assertEquals(1, db.listDatabases().size());

        type(form, R.id.et_name, "crm");
        // The padded description is stored trimmed, as the check on crm below shows.
        type(form, R.id.et_description, " customers ");
        menu(form, R.id.action_bt_save);
        assertTrue(form.isFinishing());
        assertTrue(shadowOf(form).getResultIntent().hasExtra("id"));
        // The new database takes id 2, after the demo.
        DatabaseInfo crm = db.loadDatabase(2);
        assertEquals("crm", crm.getName());
        assertEquals("customers", crm.getDescription());

        // Opening the form with an existing id loads that record. Saving it renames the record in
        // place, so the list still has two entries.
        form = open(DatabaseFormActivity.class, new Intent().putExtra("id", 2));
        assertEquals("customers", text(form, R.id.et_description));
        type(form, R.id.et_name, "crm2");
        menu(form, R.id.action_bt_save);
        assertEquals(Arrays.asList("dbSalesDemo", "crm2"), Arrays.asList(names()));
    }
}
