/*
 * Robolectric tests of ScriptDatabaseHelper on the app's own store: one saves fields with varied
 * flag patterns and reads each back through three lookups, the other deletes one of two demo
 * databases and counts what remains. JUnit builds a new instance for every test, so each test gets
 * a fresh helper, which close() releases afterwards.
 */
package com.ixvozo.DBScriptTool.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ScriptDatabaseHelper helper = new ScriptDatabaseHelper(context);

    @After
    public void close() {
        helper.closeDatabase();
    }

    @Test
    public void savedFieldReadsBackWithEveryAttribute() {
        int db = (int) helper.saveDatabase(new DatabaseInfo(0, "shop", ""));
        // The table is made without an id field, so listFieldsInTable(table).get(i) lines up with
        // the i-th field saved below.
        int table = (int) helper.saveTableWithOptionalIdField(new ScriptEntry(0, "item", "", db), false);
        // {primary key, unique, not null, index}: each flag has its own pattern over the three fields
        int[][] flags = {{1, 0, 1, 0}, {0, 1, 0, 1}, {1, 1, 0, 0}};
        for (int i = 0; i < flags.length; i++) {
            int[] f = flags[i];
            // The constructor takes the flags as primary key, not null, unique and then, after the
            // table id, index, which is why f[2] is passed before f[1]; row 1 {0,1,0,1} therefore
            // saves a field that is unique and indexed only.
            long id = helper.saveField(new ScriptCommand(0, "unit_price" + i, 5, 10.2, "a'b", f[0], f[2], f[1],
                    "the price", table, f[3]));
            // The display name of the new field must lead back to the same id within this
            // database.
            assertEquals(id, helper.findFieldIdByName(helper.getFieldDisplayName((int) id), db));
            // The single load and the table listing must give the same values; the listing is read
            // by position, so it must keep the order of saving.
            for (ScriptCommand read : new ScriptCommand[]{helper.loadField(id), helper.listFieldsInTable(table).get(i)}) {
                assertEquals("unit_price" + i, read.getLabel());
                assertEquals(5, read.getType());
                assertEquals(10.2, read.getSize(), 0);
                // stored escaped once; reading it back does not escape it again
                assertEquals("a''b", read.getDefaultValue());
                assertEquals("the price", read.getDescription());
                assertEquals(table, read.getTableId());
                // The message i tells which flag row failed.
                assertEquals(i + "", f[0], read.getPrimaryKey());
                assertEquals(i + "", f[1], read.getUnique());
                assertEquals(i + "", f[2], read.getNotNull());
                assertEquals(i + "", f[3], read.getIndexed());
            }
        }
    }

    @Test
    public void deletingADatabaseTakesItsTablesFieldsAndRelationships() {
        DemoDatabase demo = new DemoDatabase(context);
        // Two copies of the demo, so one can be deleted while the other must survive.
        demo.createSalesDemo();
        demo.createSalesDemo();
        int first = helper.listDatabases().get(0).getId();

        helper.deleteDatabase(first, true);

        assertNull(helper.loadDatabase(first));
        assertTrue(helper.listTablesInDatabase(first).isEmpty());
        assertEquals(1, helper.listDatabases().size());
        // One demo holds 10 fields and 1 relationship: of the 20 and 2 that both copies had before
        // the delete, only the surviving copy's are left.
        assertEquals(10, helper.listAllFields().size());
        assertEquals(1, helper.listRelationships().size());
    }
}
