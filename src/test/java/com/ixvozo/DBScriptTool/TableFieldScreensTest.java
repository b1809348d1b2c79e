/*
 * Drives the table list, table form, field list, field form and field sort screens as a user
 * would, on a freshly built sales demo. Each test checks the store through ScriptDatabaseHelper
 * after acting on the screens, and some also generate SQL to see how a change reaches the script.
 * Ids asserted here (table 3, field 11) follow on from the demo's own ids. Started screens are
 * read from the intents their parent recorded and built with Ui.follow, so every step goes through
 * the same extras the app passes.
 */
package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.DemoDatabase;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.generator.sql.SqlScriptGenerator;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvozo.DBScriptTool.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Table and field screens on the sales demo (database 1; tables 1 category, 2 product; fields 1-2
 * of category, 3-10 of product; relationship 1 from category.id to product.category_id).
 */
@RunWith(RobolectricTestRunner.class)
public class TableFieldScreensTest {
    /**
     * One helper per test instance, closed after each test so no connection outlives it.
     */
    private final ScriptDatabaseHelper db = store();

    @Before
    public void salesDemo() {
        // Rebuilt before every test, so each test starts from the same tables, fields and
        // relationship.
        new DemoDatabase(RuntimeEnvironment.getApplication()).createSalesDemo();
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    private static TableActivity tables(long databaseId) {
        // The id is put as an int extra, so the long from saveDatabase is narrowed; the ids used
        // here are small.
        return open(TableActivity.class, new Intent().putExtra("database_id", (int) databaseId));
    }

    private static FieldActivity fields(int tableId) {
        return open(FieldActivity.class, new Intent().putExtra("table_id", tableId));
    }

    private static AdapterView<?> list(android.app.Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /**
     * Keeps the store's order, so the arrays compare field order as well as names.
     */
    private static String[] labels(List<ScriptCommand> fields) {
        List<String> labels = new ArrayList<>();
        for (ScriptCommand field : fields) labels.add(field.getLabel());
        return labels.toArray(new String[0]);
    }

    @Test
    public void quickAddCountsAndGivesTheAutoIdFieldNamedByTheSettingAndAnEmptyBoxOpensTheForm() {
        TableActivity tables = tables(1);
        // The demo's two tables, category and product.
        assertEquals("2", text(tables, R.id.tl_tv_counter));
        // With the pattern {table}_id, a table typed as Orders gets an auto id field named
        // orders_id, in lower case as asserted below.
        PreferenceManager.getDefaultSharedPreferences(tables).edit().putString(AppUtils.SETTINGS_AUTO_ID_NAME, "{table}_id").commit();
        type(tables, R.id.tl_et_name, "Orders");
        press(tables, R.string.common_bt_add);
        // The quick add is saved as table 3, after the demo's 1 and 2, with a timestamp
        // description matching DATE_TIME.
        ScriptEntry orders = db.loadTable(3);
        assertEquals("Orders", orders.getLabel());
        assertEquals(1, orders.getDatabaseId());
        assertTrue(orders.getDescription().matches(DATE_TIME));
        ScriptCommand id = db.listFieldsInTable(3).get(0);
        assertEquals("orders_id", id.getLabel());
        assertEquals(0, id.getType());
        assertEquals(1, id.getPrimaryKey());
        assertEquals("3", text(tables, R.id.tl_tv_counter));
        assertEquals(3, list(tables).getAdapter().getCount());

        // With the auto id setting off, the next quick add makes a table with no fields.
        PreferenceManager.getDefaultSharedPreferences(tables).edit().putBoolean(AppUtils.SETTINGS_AUTO_ID, false).commit();
        type(tables, R.id.tl_et_name, "notes");
        press(tables, R.string.common_bt_add);
        assertEquals("notes", db.loadTable(4).getLabel());
        assertTrue(db.listFieldsInTable(4).isEmpty());

        // The box was emptied by the last add, so the same button now opens the table form; id 0
        // marks a new table of database 1.
        press(tables, R.string.common_bt_add);
        Intent form = started(tables, TableFormActivity.class);
        assertEquals(0, form.getIntExtra("id", -1));
        assertEquals(1, form.getIntExtra("database_id", 0));
    }

    @Test
    public void tableFormCreatesEditsAndRefusesAnEmptyName() {
        TableActivity tables = tables(1);
        menu(tables, R.id.action_new_table);
        TableFormActivity form = follow(tables, TableFormActivity.class);
        // Saving with no name is refused and nothing is stored, so database 1 still has 2 tables.
        menu(form, R.id.action_bt_save);
        assertRefused(form, R.id.et_name);
        assertEquals(2, db.listTablesInDatabase(1).size());

        type(form, R.id.et_name, "invoice");
        // The trailing space is trimmed on save, giving "bills".
        type(form, R.id.et_description, "bills ");
        menu(form, R.id.action_bt_save);
        assertTrue(form.isFinishing());
        ScriptEntry invoice = db.loadTable(3);
        assertEquals("bills", invoice.getDescription());
        assertEquals(1, invoice.getDatabaseId());
        // A table made through the form also gets a single field named id, from the default auto
        // id name.
        assertEquals(Arrays.asList("id"), Arrays.asList(labels(db.listFieldsInTable(3))));

        // Row 0 is category; editing it renames it in place, with no new table and its 2 fields
        // kept.
        longPress(list(tables), 0, R.string.common_bt_edit);
        form = follow(tables, TableFormActivity.class);
        assertEquals("category", text(form, R.id.et_name));
        type(form, R.id.et_name, "categories");
        menu(form, R.id.action_bt_save);
        assertEquals("categories", db.loadTable(1).getLabel());
        assertEquals(3, db.listTablesInDatabase(1).size());
        assertEquals(2, db.listFieldsInTable(1).size());
    }

    @Test
    public void tableTapOpensItsFieldsAndDeleteTakesItsFieldsAndRelationshipsAfterConfirm() {
        TableActivity tables = tables(1);
        // Row 1 is product, so its fields screen gets table_id 2.
        shadowOf(list(tables)).performItemClick(1);
        assertEquals(2, started(tables, FieldActivity.class).getIntExtra("table_id", 0));

        // Delete only asks first: both tables are still stored until the positive button is
        // pressed.
        longPress(list(tables), 1, R.string.common_bt_delete);
        assertEquals(2, db.listTablesInDatabase(1).size());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.loadTable(2));
        // Only category's 2 fields remain, and relationship 1, which pointed at
        // product.category_id, goes with product.
        assertEquals(2, db.listAllFields().size());
        assertTrue(db.listRelationships().isEmpty());
        assertEquals("1", text(tables, R.id.tl_tv_counter));
    }

    @Test
    public void theToolbarOpensRelationshipsAndGeneratorsOnlyWhenTheDatabaseHasTables() {
        // A new database with no tables: the floating button is hidden and both menu items start
        // nothing.
        TableActivity none = tables(db.saveDatabase(new DatabaseInfo(0, "empty", "")));
        assertEquals(View.GONE, none.findViewById(R.id.fab).getVisibility());
        menu(none, R.id.action_relationships);
        menu(none, R.id.action_generators);
        assertNull(shadowOf(none).getNextStartedActivity());

        TableActivity tables = tables(1);
        menu(tables, R.id.action_relationships);
        assertEquals(1, started(tables, RelationShipActivity.class).getIntExtra("database_id", 0));
        menu(tables, R.id.action_generators);
        assertEquals(1, started(tables, GeneratorActivity.class).getIntExtra("database_id", 0));
        tables.findViewById(R.id.fab).performClick();
        // The floating button opens the generators too, subtitled with the demo database's name.
        assertEquals("dbSalesDemo", follow(tables, GeneratorActivity.class).getSupportActionBar().getSubtitle());
    }

    @Test
    public void fieldListShowsTheCounterAndEachTypeWithItsSizeAndIcon() {
        FieldActivity fields = fields(2);
        // The counter shows product's 8 fields (3 to 10) in brackets.
        assertEquals("[ 8 ]", text(fields, R.id.tv_counter));
        // Sizes are shown as stored doubles, so 100 reads "100.0" and a precision of 10 with scale
        // 2 reads "10.2".
        String[] types = {"AUTONUMERIC", "VARCHAR (100.0)", "INTEGER", "INTEGER", "CURRENCY (10.2)", "CURRENCY (10.2)", "BOOLEAN", "VARCHAR (100.0)"};
        int[] icons = {R.drawable.ic_action_accounts, R.drawable.ic_action_chat, R.drawable.ic_action_numbers_1_icon,
                R.drawable.ic_action_numbers_1_icon, R.drawable.ic_action_ecommerce_price_tag_icon,
                R.drawable.ic_action_ecommerce_price_tag_icon, R.drawable.ic_action_very_basic_checked_checkbox_icon, R.drawable.ic_action_chat};
        AdapterView<?> list = list(fields);
        for (int i = 0; i < types.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(types[i], ((TextView) row.findViewById(R.id.field_type)).getText().toString());
            // The type text is the failure message, naming the row whose icon is wrong;
            // getCreatedFromResId gives the drawable resource the icon was loaded from.
            assertEquals(types[i], icons[i], shadowOf(((ImageView) row.findViewById(R.id.field_image)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void fieldFormCreatesAndEditsAFieldOfAChosenType() {
        FieldActivity fields = fields(2);
        press(fields, R.string.common_bt_add);
        FieldFormActivity form = follow(fields, FieldFormActivity.class);
        Spinner type = form.findViewById(R.id.sp_typedata);
        String[] names = form.getResources().getStringArray(R.array.type_field);
        // The spinner lists all 18 type names from the type_field array, in order.
        assertEquals(18, type.getAdapter().getCount());
        for (int i = 0; i < 18; i++) assertEquals(names[i], type.getAdapter().getItem(i).toString());

        type(form, R.id.et_name, "weight");
        // Type position 5 with size 8.3 is written as DECIMAL(8,3): digits before the point are
        // the precision, after it the scale.
        type.setSelection(5);
        type(form, R.id.et_size, "8.3");
        type(form, R.id.et_defaultvalue, "0");
        ((CheckBox) form.findViewById(R.id.chk_notnull)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.chk_indexvalue)).setChecked(true);
        type(form, R.id.et_description, "kg");
        menu(form, R.id.action_bt_save);
        assertTrue(form.isFinishing());
        // The new field is id 11, after the demo's 10.
        ScriptCommand weight = db.loadField(11);
        assertEquals("weight", weight.getLabel());
        assertEquals(5, weight.getType());
        assertEquals(8.3, weight.getSize(), 0);
        assertEquals(2, weight.getTableId());
        assertEquals(1, weight.getIndexed());
        assertEquals(0, weight.getUnique());
        assertEquals("kg", weight.getDescription());
        String sql = new SqlScriptGenerator(form, 1, 0).generate();
        // The whole script is the failure message, so a mismatch shows what was generated.
        assertTrue(sql, sql.contains("`weight` DECIMAL(8,3) DEFAULT '0' NOT NULL"));
        // A checked index box gives an index named idx_ plus table and field name.
        assertTrue(sql, sql.contains("CREATE INDEX `idx_product_weight` ON `product` (`weight`);"));

        // The list is reloaded by hand, so the counter now reads 9.
        menu(fields, R.id.action_refresh_fields);
        assertEquals("[ 9 ]", text(fields, R.id.tv_counter));
        // The new field is the last row, position 8 of 9.
        longPress(list(fields), 8, R.string.common_bt_edit);
        form = follow(fields, FieldFormActivity.class);
        type = form.findViewById(R.id.sp_typedata);
        // The edit form reloads type 5, size 8.3 and the index flag from the store.
        assertEquals(5, type.getSelectedItemPosition());
        assertEquals("8.3", text(form, R.id.et_size));
        assertTrue(((CheckBox) form.findViewById(R.id.chk_indexvalue)).isChecked());
        type.setSelection(17);
        menu(form, R.id.action_bt_save);
        assertEquals(17, db.loadField(11).getType());
        // Saving an edit changes field 11 in place, so product keeps 9 fields.
        assertEquals(9, db.listFieldsInTable(2).size());
    }

    @Test
    public void fieldFormRefusesAnEmptyNameAndASizeOf0OnlyForASimpleType() {
        // Opened directly for table 2, without going through the field list.
        FieldFormActivity form = open(FieldFormActivity.class, new Intent().putExtra("table_id", 2).putExtra("subtitle", "dbSalesDemo.product"));
        menu(form, R.id.action_bt_save);
        assertRefused(form, R.id.et_name);

        type(form, R.id.et_name, "qty");
        ((Spinner) form.findViewById(R.id.sp_typedata)).setSelection(2);
        type(form, R.id.et_size, "0");
        menu(form, R.id.action_bt_save);
        assertRefused(form, R.id.et_size);
        assertNull(((EditText) form.findViewById(R.id.et_name)).getError());
        assertEquals(8, db.listFieldsInTable(2).size());

        ((Spinner) form.findViewById(R.id.sp_typedata)).setSelection(12);
        menu(form, R.id.action_bt_save);
        assertTrue(form.isFinishing());
        assertEquals(12, db.loadField(11).getType());
        assertEquals(0, db.loadField(11).getSize(), 0);
    }

    @Test
    public void fieldDeleteAfterConfirmTakesItsRelationships() {
        FieldActivity fields = fields(2);
        // Row 2 is field 5, product.category_id, the second end of relationship 1; nothing is
        // removed before the confirm.
        longPress(list(fields), 2, R.string.common_bt_delete);
        assertEquals(8, db.listFieldsInTable(2).size());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.loadField(5));
        assertTrue(db.listRelationships().isEmpty());
        // Deleting it removes relationship 1 as well, and the counter drops to 7.
        assertEquals("[ 7 ]", text(fields, R.id.tv_counter));
    }

    /** Drags the first row of the sort dialog by its handle below the second, a frame after each move. */
    private static void dragFirstRowDown() {
        // The RecyclerView inside the sort dialog; idling first lays out its rows so their
        // positions can be read.
        RecyclerView rows = dialog().findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper();
        View first = rows.getChildAt(0);
        View handle = first.findViewById(R.id.handle);
        // x is the centre of the drag handle in the list's coordinates, y the middle of the first
        // row.
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves of half a row each, reaching two rows below the start.
            rows.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 2f, 0));
            // Runs a few queued main-thread tasks after each move, so the drag reacts frame by
            // frame as on a device.
            for (int task = 0; task < 3; task++) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Releases two rows below the start, past the second row.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y + 2 * first.getHeight(), 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sortingMovesTheRelationshipsWithTheFieldsAndCancelChangesNothing() {
        // Category has fields id and name in that order, and relationship 1 starts at its id,
        // field 1.
        FieldActivity fields = fields(1);
        press(fields, R.string.common_bt_sort);
        dragFirstRowDown();
        // Cancel discards the drag: order and relationship stay as they were.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("id", "name"), Arrays.asList(labels(db.listFieldsInTable(1))));
        assertEquals(1, db.loadRelationship(1).getTableField1());

        press(fields, R.string.common_bt_sort);
        dragFirstRowDown();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("name", "id"), Arrays.asList(labels(db.listFieldsInTable(1))));
        ScriptParameter relationship = db.loadRelationship(1);
        // After the confirmed sort the id field is field 2, and the relationship now points at 2,
        // so it moved with the field; its other end stays at field 5.
        assertEquals(2, relationship.getTableField1());
        assertEquals(5, relationship.getTableField2());
        assertEquals("name", ((TextView) list(fields).getAdapter().getView(0, null, list(fields)).findViewById(R.id.field_name)).getText().toString());
        String sql = new SqlScriptGenerator(fields, 1, 0).generate();
        // The foreign key still names category's id, so the generated script is unchanged by the
        // sort.
        assertTrue(sql, sql.contains("FOREIGN KEY (`category_id`) REFERENCES category(`id`)"));
    }
}
