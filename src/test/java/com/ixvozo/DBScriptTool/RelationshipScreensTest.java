/*
 * Robolectric tests of the relationship list and form on the sales demo database. Before each
 * test, salesDemo() seeds the demo and opens the list for database 1; close() closes the shared
 * helper after each test. Each test works the screens, then reads the stored relationship through
 * db. It also reads the SQL script from generator option 0 to see how each setting is rendered.
 */
package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ixvozo.DBScriptTool.file.DemoDatabase;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.generator.sql.SqlScriptGenerator;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixvozo.DBScriptTool.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Relationship list and form on the sales demo (relationship 1: category.id to product.category_id). */
@RunWith(RobolectricTestRunner.class)
public class RelationshipScreensTest {
    private final ScriptDatabaseHelper db = store();
    private RelationShipActivity list;

    @Before
    public void salesDemo() {
        new DemoDatabase(RuntimeEnvironment.getApplication()).createSalesDemo();
        list = open(RelationShipActivity.class, new Intent().putExtra("database_id", 1));
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    private static Spinner spinner(RelationShipFormActivity form, int id) {
        return form.findViewById(id);
    }

    /**
     * Selects the first item whose text matches. It throws instead of returning if none matches,
     * so a wrong label fails loudly rather than leaving the previous selection in place.
     */
    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /**
     * Script for database 1 from the SQL generator's option 0, the form in which foreign keys
     * appear.
     */
    private String sql() {
        return new SqlScriptGenerator(list, 1, 0).generate();
    }

    @Test
    public void theFormCreatesAndEditsWithBothFieldsTheTypeAndTheOnDeleteAndOnUpdateChoices() {
        // The counter shows the demo's single relationship.
        assertEquals("[ 1 ]", text(list, R.id.tv_counter));
        press(list, R.string.common_bt_add);
        RelationShipFormActivity form = follow(list, RelationShipFormActivity.class);
        assertEquals("dbSalesDemo", form.getSupportActionBar().getSubtitle());
        type(form, R.id.et_name, "brand_of_category");
        choose(spinner(form, R.id.sp_tablefield1), "category.name");
        choose(spinner(form, R.id.sp_tablefield2), "product.brand");
        spinner(form, R.id.sp_on_delete).setSelection(1);
        spinner(form, R.id.sp_on_update).setSelection(2);
        menu(form, R.id.action_bt_save);
        assertTrue(form.isFinishing());
        ScriptParameter saved = db.loadRelationship(2);
        assertEquals("brand_of_category", saved.getName());
        // category.name and product.brand are stored as field ids 2 and 10. The type stays 0,
        // because it was not changed.
        assertEquals(2, saved.getTableField1());
        assertEquals(10, saved.getTableField2());
        assertEquals(0, saved.getType());
        assertEquals(1, saved.getOnDelete());
        assertEquals(2, saved.getOnUpdate());
        assertEquals(1, saved.getDatabaseId());
        // The rendered clause shows on-delete choice 1 as CASCADE and on-update choice 2 as
        // RESTRICT. The constraint name is fk_ plus the relationship name, and the first field is
        // the referenced side.
        assertTrue(sql().contains("fk_brand_of_category FOREIGN KEY (`brand`) REFERENCES category(`name`) ON DELETE CASCADE ON UPDATE RESTRICT;"));

        // The counter reads 2 after the refresh menu action.
        menu(list, R.id.action_refresh_relationships);
        assertEquals("[ 2 ]", text(list, R.id.tv_counter));
        shadowOf((AdapterView<?>) list.findViewById(R.id.listview)).performItemClick(1);
        form = follow(list, RelationShipFormActivity.class);
        assertEquals("brand_of_category", text(form, R.id.et_name));
        assertEquals("category.name", spinner(form, R.id.sp_tablefield1).getSelectedItem());
        assertEquals("product.brand", spinner(form, R.id.sp_tablefield2).getSelectedItem());
        assertEquals(1, spinner(form, R.id.sp_on_delete).getSelectedItemPosition());
        assertEquals(2, spinner(form, R.id.sp_on_update).getSelectedItemPosition());
        // Type 3 renders the ALTER statement inside a comment. On-delete 2 gives RESTRICT, and
        // on-update 0 leaves out the ON UPDATE clause, as the expected text shows.
        spinner(form, R.id.sp_type_rel).setSelection(3);
        spinner(form, R.id.sp_on_delete).setSelection(2);
        spinner(form, R.id.sp_on_update).setSelection(0);
        menu(form, R.id.action_bt_save);
        // The edit updates the relationship in place, so the count stays at 2.
        assertEquals(2, db.listRelationshipsInDatabase(1).size());
        assertTrue(sql().contains("/*ALTER TABLE `product` ADD  CONSTRAINT fk_brand_of_category FOREIGN KEY (`brand`) REFERENCES category(`name`) ON DELETE RESTRICT;*/"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        press(list, R.string.common_bt_add);
        RelationShipFormActivity form = follow(list, RelationShipFormActivity.class);
        menu(form, R.id.action_bt_save);
        // The count check below confirms that the refused save stored nothing.
        assertRefused(form, R.id.et_name);
        assertEquals(1, db.listRelationships().size());
    }

    @Test
    public void deleteAfterConfirm() {
        // Delete waits for confirmation: the relationship is still stored until the positive
        // button is pressed.
        longPress((AdapterView<?>) list.findViewById(R.id.listview), 0, R.string.common_bt_delete);
        assertEquals(1, db.listRelationships().size());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.loadRelationship(1));
        assertEquals("[ 0 ]", text(list, R.id.tv_counter));
        // With the demo's only relationship gone, the script has no foreign key left.
        assertFalse(sql().contains("FOREIGN KEY"));
    }
}
