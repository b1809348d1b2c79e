/*
 * Builds a text SQL script for one stored database: a header comment, then a parameterized SELECT,
 * INSERT, UPDATE and DELETE for each of its tables. generate is the entry point; it creates the
 * helper and loads the database record that every other method reads through the inherited
 * dbHelper and database fields, so none of them can run before it. Each statement builder re-reads
 * the table's fields from the helper, uses the first field's label as the key column in WHERE and
 * ORDER BY, and takes literal defaults from each field's type. The dialect number given to the
 * constructor picks the header label, the statement terminator (a GO line or a semicolon) and some
 * default literals.
 */
package com.ixvozo.DBScriptTool.sqlgen;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

/**
 * Declares only the dialect; context, databaseId, dbHelper, database and newline are inherited
 * from BaseGenerator.
 */
public class SqlScriptBuilder extends BaseGenerator {
    /**
     * Header text is written for values 0 to 5; 3 ends statements with a GO line, while 0 and 2
     * change the INSERT form and 0 also changes default literals.
     */
    int dialect;

    /**
     * Only stores the arguments; dbHelper and database are assigned in generate, not here.
     */
    public SqlScriptBuilder(Context context, int databaseId, int sqlDialect) {
        super.init(context, databaseId);
        dialect = sqlDialect;
    }

    /**
     * Returns the label of the first stored field, whether or not it is a key, e.g. "id, name,
     * qty" splits to "id". For a table with no fields columnNames gives "", split yields one empty
     * element and "" is returned, which update and delete test for; the placeholder text survives
     * only if the lookup throws.
     */
    private String firstFieldName(int tableId) {
        String retv = "/* no fields */";
        try {
            String allFields = columnNames(tableId, "", true);
            String[] fields = allFields.split(",");
            if (fields.length > 0)
                retv = fields[0].trim();
        } catch (Exception e) {
        }
        return retv;
    }

    /**
     * Builds "label=default" pairs for non-key fields only, joined with ", ". A table with no
     * fields gives "". Fields present but all keys give an error comment in place of the SET
     * list.
     */
    private String columnAssignments(int tableId, String tableName) {
        String list = "";
        List<ScriptCommand> fields = dbHelper.listFieldsInTable(tableId);

        if (!fields.isEmpty()) {
            // Example: fields id (key), name (type 7) and qty (type 1) build "name='?', qty=0, "
            // and the trim below drops the final ", ".
            for (ScriptCommand field : fields) {
                if (field.getPrimaryKey() == 0)
                    list += field.getLabel() + "=" + defaultValue(field) + ", ";
            }
            // Each accepted field adds at least ", ", so a length of 2 or less means every field
            // was a key.
            if (list.length() > 2)
                list = list.substring(0, list.length() - 2);
            else
                list = "/* ### Error: Please, Add more fields ### */";
        }

        return list;
    }

    /**
     * all=true takes every field, false only non-key fields. An empty table returns "".
     */
    private String columnNames(int tableId, String tableName, Boolean all) {
        // Shares its loop, filter and field order with defaultValues, so with the same flag the
        // nth label matches the nth default.
        String list = "";
        List<ScriptCommand> fields = dbHelper.listFieldsInTable(tableId);

        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                if (all || field.getPrimaryKey() == 0)
                    list += field.getLabel() + ", ";
            }
            // Drops the trailing ", ", e.g. "id, name, qty, " becomes "id, name, qty"; an empty
            // table skips the loop and returns "".
            if (list.length() > 2)
                list = list.substring(0, list.length() - 2);
        }

        return list;
    }

    /**
     * field.getType() must be 0 to 17, the indexes of both arrays; any other value makes the array
     * access throw. The array is rebuilt on every call, so date and time defaults are read when
     * each field is written.
     */
    private String defaultValue(ScriptCommand field) {
        String[] defaultValues;
        switch (dialect) {
            case 0:
                // Dialect 0 writes NULL for type 0 and true for types 10 and 11, where the other
                // dialects write 0 and 1. Index 13 (TIME) keeps the date-time from its eleventh
                // character on.
                defaultValues = new String[]{"NULL", "0", "0", "0", "0.0", "0.0",
                        "0.0", "'?'", "'?'", "'?'", "true", "true", "'" + AppUtils.getCurrentDate() + "'",
                        "'" + AppUtils.getCurrentDateTime().substring(10) + "'", //.substring(10): the time only
                        "'" + AppUtils.getCurrentDateTime() + "'",
                        "'" + AppUtils.getCurrentDateTime() + "'",
                        "NULL", "NULL"};
                break;
            default:
                // Every dialect but 0 uses this table: 0 for type 0 and 1 for types 10 and 11.
                defaultValues = new String[]{"0", "0", "0", "0", "0.0", "0.0",
                        "0.0", "'?'", "'?'", "'?'", "1", "1", "'" + AppUtils.getCurrentDate() + "'",
                        "'" + AppUtils.getCurrentDateTime().substring(10) + "'",
                        "'" + AppUtils.getCurrentDateTime() + "'",
                        "'" + AppUtils.getCurrentDateTime() + "'",
                        "NULL", "NULL"};
        }


        return defaultValues[field.getType()];
    }

    /**
     * Selects every column and filters and sorts on the first field, e.g. "SELECT id, name FROM
     * Users WHERE id=? ORDER BY id ASC;".
     */
    private String selectStatement(ScriptEntry tab) {
        String retv = "";
        String name = database.getName();
        String tableName = tab.getLabel();
        String idFieldName = firstFieldName(tab.getId());

        switch (dialect) {
            // Dialect 3 drops the semicolon after ASC and puts a GO line after the statement.
            case 3:
                retv = "/* -----------------------------------"
                        + newline + "*  Select command - " + name + "." + tableName
                        + newline + "*/ " + newline + "SELECT "
                        + columnNames(tab.getId(), tableName, true) + " "
                        + newline + "        FROM " + tableName + " " + newline
                        + "        WHERE " + idFieldName + "=? " + newline
                        + "        ORDER BY " + idFieldName + " ASC" + newline
                        + "GO" + newline + newline + newline;
                break;
            default:
                retv = "/* -----------------------------------"
                        + newline + "*  Select command - " + name + "." + tableName
                        + newline + "*/ " + newline + "SELECT "
                        + columnNames(tab.getId(), tableName, true) + " "
                        + newline + "        FROM " + tableName + " " + newline
                        + "        WHERE " + idFieldName + "=? " + newline
                        + "        ORDER BY " + idFieldName + " ASC;" + newline
                        + newline + newline;
        }

        return retv;
    }

    /**
     * Example with all=false and fields id (key), name (type 7), qty (type 1): gives "'?', 0",
     * matching columnNames' "name, qty".
     */
    private String defaultValues(int tableId, String tableName, Boolean all) {
        String list = "";
        List<ScriptCommand> fields = dbHelper.listFieldsInTable(tableId);

        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                if (all || field.getPrimaryKey() == 0)
                    list += defaultValue(field) + ", ";
            }
            if (list.length() > 2)
                list = list.substring(0, list.length() - 2);
        }

        return list;
    }

    /**
     * The first field name is needed only by dialect 2, for the sequence name.
     */
    private String insertStatement(ScriptEntry tab) {
        String retv = "";
        String name = database.getName();
        String tableName = tab.getLabel();
        String idFieldName = firstFieldName(tab.getId());

        switch (dialect) {
            // Dialect 3 lists non-key fields only and ends with a GO line instead of a semicolon.
            case 3:
                retv = "/* " + newline + "*  Insert command - " + name + "."
                        + tableName + newline + "*/ " + newline
                        + "INSERT INTO " + tableName + "("
                        + columnNames(tab.getId(), tableName, false) + ") " + newline
                        + "            VALUES("
                        + defaultValues(tab.getId(), tableName, false) + ")" + newline
                        + "GO"
                        + newline + newline + newline;
                break;
            // Dialect 0 lists every field and a default for each, whatever its key flag.
            case 0:
                retv = "/* " + newline + "*  Insert command - " + name + "."
                        + tableName + newline + "*/ " + newline
                        + "INSERT INTO " + tableName + "("
                        + columnNames(tab.getId(), tableName, true) + ") " + newline
                        + "        VALUES("
                        + defaultValues(tab.getId(), tableName, true) + ");"
                        + newline + newline + newline;
                break;
            // The column list names every field, while VALUES holds the sequence value followed by
            // the non-key defaults only. The two line up only when the first field is the sole
            // field that is a primary key. The sequence name is built as Seq_<table>_<first field>,
            // e.g. Seq_Users_id.
            case 2:
                retv = "/* " + newline + "*  Insert command - " + name + "."
                        + tableName + newline + "*  (Uses a sequence) " + newline + "*/ " + newline
                        + "INSERT INTO " + tableName + "("
                        + columnNames(tab.getId(), tableName, true) + ") " + newline
                        + "            VALUES(Seq_" + tableName + "_"
                        + idFieldName + ".NEXTVAL, "
                        + defaultValues(tab.getId(), tableName, false) + ");"
                        + newline + newline + newline;
                break;
            // Other dialects pair the non-key columns with their non-key defaults and end with a
            // semicolon, e.g. "INSERT INTO Users(name, qty) VALUES('?', 0);".
            default:
                retv = "/* " + newline + "*  Insert command - " + name + "."
                        + tableName + newline + "*/ " + newline
                        + "INSERT INTO " + tableName + "("
                        + columnNames(tab.getId(), tableName, false) + ") " + newline
                        + "            VALUES("
                        + defaultValues(tab.getId(), tableName, false) + ");"
                        + newline + newline + newline;
        }

        return retv;
    }

    /**
     * Opens with the app name from resources, the dialect's display name and the current
     * date-time, then the description and database name. Dialects 1, 2 and 3 add the labels
     * PLPGSQL, PL/SQL and TRANSACT-SQL; any value outside 0 to 5 matches no case and gives "".
     */
    private String header() {
        String retv = "";
        String name = database.getName();
        String desc = database.getDescription();

        switch (dialect) {
            case 0:
                retv = "/* " + newline + "*  " + context.getResources().getString(R.string.app_name)
                        + newline + "*  " + DatabaseType.getDisplayName(dialect)
                        + " - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + desc + newline + "* "
                        + newline + "* SQL COMMANDS FOR "
                        + name + " DATABASE" + newline + "*/ " + newline
                        + newline + newline + newline;
                break;
            case 2:
                retv = "/* " + newline + "*  " + context.getResources().getString(R.string.app_name)
                        + newline + "*  " + DatabaseType.getDisplayName(dialect)
                        + " (PL/SQL) - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + desc + newline + "* "
                        + newline + "* SQL COMMANDS  FOR "
                        + name + " DATABASE" + newline + "*/" + newline
                        + newline + newline + newline;
                break;
            case 1:
                retv = "/* " + newline + "*  " + context.getResources().getString(R.string.app_name)
                        + newline + "*  " + DatabaseType.getDisplayName(dialect)
                        + " (PLPGSQL) - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + desc + newline + "* "
                        + newline + "* SQL COMMANDS  FOR "
                        + name + " DATABASE" + newline + "*/ " + newline
                        + newline + newline + newline;
                break;
            case 3:
                retv = "/* " + newline + "*  " + context.getResources().getString(R.string.app_name)
                        + newline + "*  " + DatabaseType.getDisplayName(dialect)
                        + " (TRANSACT-SQL) - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + desc + newline + "* "
                        + newline + "* SQL COMMANDS  FOR "
                        + name + " DATABASE" + newline + "*/" + newline
                        + newline + newline + newline;
                break;
            case 4:
                retv = "/* " + newline + "*  " + context.getResources().getString(R.string.app_name)
                        + newline + "*  " + DatabaseType.getDisplayName(dialect)
                        + " - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + desc + newline + "* "
                        + newline + "* SQL COMMANDS  FOR "
                        + name + " DATABASE" + newline + "*/ " + newline
                        + newline + newline + newline;
                break;
            case 5:
                retv = "/* " + newline + "*  " + context.getResources().getString(R.string.app_name)
                        + newline + "*  " + DatabaseType.getDisplayName(dialect)
                        + " - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + desc + newline + "* "
                        + newline + "* SQL COMMANDS  FOR "
                        + name + " DATABASE" + newline + "*/ " + newline
                        + newline + newline + newline;
                break;
        }

        return retv;
    }

    /**
     * Sets every non-key field to its type default and filters on the first field.
     */
    private String updateStatement(ScriptEntry tab) {
        String retv = "";
        String name = database.getName();
        String tableName = tab.getLabel();
        String idFieldName = firstFieldName(tab.getId());
        // "" means the table has no fields, so a comment block stands in for the statement.
        if (idFieldName.equals("")) {
            return "/* " + newline + "*  Update command - " + name + "."
                    + tableName + newline
                    + "*  ### This feature requires an autonumeric (or equivalent) ID field with the primary key attribute enabled to function properly ### "
                    + newline + "*/ " + newline + newline + newline;
        }
        switch (dialect) {
            // The default label is written first but is chosen only when no case matches, so
            // dialect 3 still reaches its own case below.
            default:
                retv = "/* " + newline + "*  Update command - " + name + "."
                        + tableName + newline + "*/ " + newline + "UPDATE "
                        + tableName + " " + newline + "        SET "
                        + columnAssignments(tab.getId(), tableName)
                        + newline + "        WHERE " + idFieldName + "=?;"
                        + newline + newline + newline;
                break;

            case 3:
                // Unlike the default form, no semicolon after "=?" and a GO line follows.
                retv = "/* " + newline + "*  Update command - " + name + "."
                        + tableName + newline + "*/ " + newline + "UPDATE "
                        + tableName + newline + "        SET "
                        + columnAssignments(tab.getId(), tableName)
                        + newline + "        WHERE " + idFieldName + "=?"
                        + newline + "GO" + newline + newline + newline;
                break;
        }

        return retv;
    }

    /**
     * Tables are listed with the databaseId given to the constructor, the same key generate uses
     * to load the database. Each table gets SELECT, INSERT, UPDATE and DELETE in that order.
     */
    private String generateScript() {
        String retv = "";
        // Tables come back in the helper's order and each adds four statement blocks to one
        // string.
        List<ScriptEntry> tables = dbHelper.listTablesInDatabase(databaseId);

        for (ScriptEntry entry : tables) {
            retv += selectStatement(entry);
            retv += insertStatement(entry);
            retv += updateStatement(entry);
            retv += deleteStatement(entry);

            try {
                // Pauses 20 ms after each table, so ten tables add at least 200 ms; an interrupt
                // is caught and the loop goes on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        } // for each table

        return retv;
    }

    /**
     * Follows the same layout as updateStatement, deleting by the first field.
     */
    private String deleteStatement(ScriptEntry tab) {
        String retv = "";
        String name = database.getName();
        String tableName = tab.getLabel();
        String idFieldName = firstFieldName(tab.getId());
        // An empty first-field name means no fields, so only a comment block is returned.
        if (idFieldName.equals("")) {
            return "/* " + newline + "*  Delete command - " + name + "."
                    + tableName + newline
                    + "*  ### This feature requires an autonumeric (or equivalent) ID field with the primary key attribute enabled to function properly ### "
                    + newline + "*/ " + newline + newline + newline;
        }
        switch (dialect) {
            default:
                retv = "/*" + newline + "*  Delete command - " + name + "."
                        + tableName + newline + "*/ " + newline
                        + "DELETE FROM " + tableName + " " + newline
                        + "        WHERE " + idFieldName + "=?;" + newline
                        + newline + newline;
                break;

            case 3:
                // Dialect 3 ends with a GO line instead of a semicolon.
                retv = "/*" + newline + "*  Delete command - " + name + "."
                        + tableName + newline + "*/ " + newline
                        + "DELETE FROM " + tableName + " " + newline
                        + "        WHERE " + idFieldName + "=?" + newline
                        + "GO" + newline + newline + newline;
                break;
        }

        return retv;
    }

    /**
     * Creates a new helper on each call, then builds the header and every table's statements
     * before closing the helper.
     */
    @Override
    public String generate() {
        dbHelper = new ScriptDatabaseHelper(context);
        // Must precede header, because header and each statement builder read the name and
        // description from this record.
        database = dbHelper.loadDatabase(databaseId);
        String retv = header();

        retv += generateScript();

        // The helper is closed only after generateScript has read all tables and fields.
        if (dbHelper != null)
            dbHelper.closeDatabase();

        return retv;
    }

    /**
     * Gives the same display name that header writes for this dialect.
     */
    public String dialectName() {
        return DatabaseType.getDisplayName(dialect);
    }
}
