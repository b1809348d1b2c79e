/*
 * Builds the text of an iOS Localizable.strings file for one stored database. generate() loads the
 * database through a new ScriptDatabaseHelper, writes a comment header, appends
 * generateStringsFile() and closes the helper. That method writes app and database keys, then one
 * block per table from generateStringsEntry(), which also lists the table's fields.
 */
package com.ixvozo.DBScriptTool.export;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

public class LocalizableStringsExporter extends BaseGenerator {

    public LocalizableStringsExporter(Context context, int databaseId) {
        super.init(context, databaseId);
    }


    // A value inside its quotes: a backslash before \ and "
    private String escape(String value) {
        // String.valueOf turns a null description into the text null. Backslashes are doubled
        // first so the backslashes added before quotes are not doubled again: a"b\c becomes
        // a\"b\\c.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }


    /**
     * Keys are the lowercased table label plus a suffix. For example, a label that lowercases to
     * item gives item_table, item_table_description, and item_<field> for each field.
     */
    private String generateStringsEntry(ScriptEntry table) {
        String tableName = AppUtils.toLowerCase(table.getLabel());
        String className = AppUtils.capitalize(table.getLabel());
        String result = "/* --- " + className + " --- */\n" +
                "\"" + tableName + "_table\" = \"" + className + "\";\n" +
                "\"" + tableName + "_table_description\" = \"" + className + " :: " + escape(table.getDescription()) + "\";\n";

        // fields
        for (ScriptCommand field : dbHelper.listFieldsInTable(table.getId())) {
            String fieldName = AppUtils.toLowerCase(field.getLabel());
            result += "\"" + tableName + "_" + fieldName + "\" = \"" + AppUtils.capitalize(field.getLabel()) + "\";" +
                    (field.getDescription().length() > 0 ? "     /* " + field.getDescription() + " */" : "") + "\n";
        }

        return result;
    }


    private String generateStringsFile() {
        // Diacritics are stripped only for the package value; the other keys use the raw database
        // name.
        String appPackage = AppUtils.stripDiacritics(database.getName());

        String result = "\"app_name\" = \"" + AppUtils.capitalize(database.getName()) + "\";\n" +
                "\"app_package\" = \"com.package." + appPackage + "\";\n\n" +
                "\"database_name\" = \"" + database.getName() + ".db\";\n" +
                "\"database_description\" = \"" + escape(database.getDescription()) + "\";\n\n";

        List<ScriptEntry> tables = dbHelper.listTablesInDatabase(databaseId);
        for (ScriptEntry table : tables) {
            result += generateStringsEntry(table) + newline;

            // add a small delay
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }

        return result;
    }


    //------------------------------------------------------------------------
    // EXPORT
    //------------------------------------------------------------------------
    @Override
    public String generate() {
        // load database
        dbHelper = new ScriptDatabaseHelper(context);
        database = dbHelper.loadDatabase(databaseId);

        String result = "/* " + newline +
                " " + context.getResources().getString(R.string.app_name) + newline +
                " " + AppUtils.getCurrentDateTime() + newline +
                " " + newline +
                " iOS Localizable Strings file for " + database.getName() + " Database" + newline +
                "*/ " + newline;

        // generate and add the Source Code
        result += generateStringsFile();

        // close DB
        if (dbHelper != null)
            dbHelper.closeDatabase();

        // return results
        return result;
    }
}
