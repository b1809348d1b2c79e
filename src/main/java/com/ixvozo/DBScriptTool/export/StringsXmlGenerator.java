package com.ixvozo.DBScriptTool.export;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

/**
 * Builds a strings.xml text with app, package and database strings, then a block of labels for
 * each table and its columns.
 */
public class StringsXmlGenerator extends BaseGenerator {


    public StringsXmlGenerator(Context context, int databaseId) {
        super.init(context, databaseId);
    }


    //  ---------------------------------------------------------------------------
    //  Resource.xml Private Methods
    //  ---------------------------------------------------------------------------


    // A value as Android reads it: & and < as entities, a backslash before \, ' and "
    private String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("&", "&amp;").replace("<", "&lt;")
                .replace("'", "\\'").replace("\"", "\\\"");
    }


    private String tableStrings(ScriptEntry entry) {
        final String tableName = AppUtils.toLowerCase(entry.getLabel());
        // Each table gets <table>_table holding the label and <table>_table_description
        // holding the detail; names are lowercased, values are not, and values are escaped.
        String result = "    <!-- " + AppUtils.capitalize(entry.getLabel()) + " -->" + newline +
                        "   <string name=\"" + tableName + "_table\">" + escape(entry.getLabel()) + "</string>" + newline +
                        "   <string name=\"" + tableName + "_table_description\">" + escape(entry.getDescription()) + "</string>" + newline;

        final List<ScriptCommand> fields = dbHelper.listFieldsInTable(entry.getId());
        for (ScriptCommand f : fields) {
            final String columnName = AppUtils.toLowerCase(f.getLabel());
            // The name <table>_<column> matches the @string references in LayoutXmlGenerator. The
            // value is the capitalized label with underscores turned into spaces, and a non-empty
            // description follows as an XML comment.
            result += "    <string name=\"" + tableName + "_" + columnName + "\">" +
                    escape(AppUtils.capitalize(f.getLabel()).replace("_", " ")) + "</string>" +
                    (f.getDescription().length() > 0 ? "     <!-- " + f.getDescription() + " -->" : "") + newline;
        }

        return result;
    }


    private String resourceFile(){
        // app_package lowercases the database name; database_name appends ".db", e.g. "Shop" gives
        // "Shop.db".
        String result = "<resources>" + newline + newline +
                        "   <string name=\"app_name\">" + escape(AppUtils.capitalize(database.getName())) + "</string>" + newline +
                        "   <string name=\"app_package\">com.package." + escape(AppUtils.toLowerCase(database.getName())) + "</string>" + newline + newline +
                        "   <string name=\"database_name\">" + escape(database.getName()) + ".db</string>" + newline +
                        "   <string name=\"database_description\">" + escape(database.getDescription()) + "</string>" + newline + newline;

        String tables = "";
        final List<ScriptEntry> entries = dbHelper.listTablesInDatabase(databaseId);

        for (ScriptEntry e : entries) {
                tables += tableStrings(e) + newline;
                // Pauses 20 ms after each table, so 50 tables add about one second; an interrupt
                // is kept on the thread for the caller to see and the loop goes on.
                try { Thread.sleep(20);
                } catch(InterruptedException ex) { Thread.currentThread().interrupt(); }
        }

        return result + tables + "</resources>";
    }


    //  ---------------------------------------------------------------------------
    //  OVERRIDDEN Generate Resource.xml File
    //  ---------------------------------------------------------------------------

    @Override
    public String generate() {
        // Both fields must be set before resourceFile(), which reads database and dbHelper.
        dbHelper = new ScriptDatabaseHelper(context);
        database = dbHelper.loadDatabase(databaseId);

        // The XML declaration must come first, before this comment.
        final String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + newline +
                              "<!-- " + newline +
                              "-  " + context.getResources().getString(R.string.app_name) + newline +
                              "- " + AppUtils.getCurrentDateTime() + newline +
                              "- " + newline +
                              "-  Android string.xml file for " + database.getName() + " Database" + newline +
                              "--> " + newline + newline;

        final String result = header + resourceFile();

        // Closed only after every table and field query has run.
        if (dbHelper != null) { dbHelper.closeDatabase(); }
        return result;
    }

    //  ---------------------------------------------------------------------------

}
