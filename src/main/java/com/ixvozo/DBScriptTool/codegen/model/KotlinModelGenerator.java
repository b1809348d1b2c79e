/*
 * Turns the tables of one stored database into the text of Kotlin data classes, one per table,
 * after a shared comment header. generate is the entry point: it opens a ScriptDatabaseHelper,
 * loads the database record for databaseId into the inherited fields, builds header() and then
 * allModels(), and closes the helper. allModels asks the helper for the tables, and modelClass
 * asks it for each table's fields, which properties turns into constructor properties through
 * kotlinType. The private methods read dbHelper and database, so they work only after generate has
 * set both.
 */
package com.ixvozo.DBScriptTool.codegen.model;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.Iterator;
import java.util.List;

public class KotlinModelGenerator extends BaseGenerator {


    /**
     * Only passes the context and id to the base init; generate, not this constructor, creates the
     * helper and loads the database record.
     */
    public KotlinModelGenerator(Context activity, int databaseId) {
        super.init(activity, databaseId);
    }


    //  ---------------------------------------------------------------------------
    //  Kotlin Data Class Private Methods
    //  ---------------------------------------------------------------------------

    private String kotlinType(ScriptCommand command) {
        //  indexed by the column's type code
        final String[] types = {
                "Int?", "Byte?", "Int?", "Long?",
                "Double?", "Double?", "Double?",
                "String?", "String?", "Char?",
                "Boolean?", "Boolean?",
                "java.sql.Date?", "java.sql.Time?",
                "java.sql.Timestamp?", "java.sql.Timestamp?",
                "ByteArray?", "java.sql.Blob?",
        };
        // The table has 18 entries for codes 0 through 17; any other code throws
        // ArrayIndexOutOfBoundsException instead of falling back to a default type.
        String kotlinType = types[command.getType()];

        // Not-null columns get the non-null form by dropping the '?', e.g. code 3 gives "Long?"
        // and then "Long".
        if (command.isNotNull()) { kotlinType = kotlinType.replace("?", ""); }

        return kotlinType;
    }


    /**
     * The class name is the capitalized table label, and the fields are looked up by the entry's
     * id.
     */
    private String modelClass(ScriptEntry entry) {
        // Relies on database and dbHelper having been set by generate; the database name goes into
        // the package line with its case unchanged.
        final String databaseName = database.getName();
        final String tableName = entry.getLabel();
        final String tableDesc = entry.getDescription();

        final String className = AppUtils.capitalize(tableName);
        // Fields come back in the helper's order, and that order becomes the order of the data
        // class's constructor properties.
        final List<ScriptCommand> fields = dbHelper.listFieldsInTable(entry.getId());

        // Build Class
        return "/* " + className + ".kt -------------------------------------*/" + newline +
               "package com.package." + databaseName + ".model "+ newline + newline +

               "//import java.util.*" + newline +
               "//import java.sql.*" + newline +
               "//import java.text.*" + newline + newline +

               "/* " + newline +
               "*  Kotlin - Model Class - " + databaseName + "." + tableName  + newline +
               "*  "  + tableDesc + newline +
               "*/ " + newline +
               "data class " + className + " (" + properties(fields) + newline +
               ")" + newline + newline + newline;
    }


    /**
     * Each field adds a newline, four spaces and "var label: Type,", so the trailing comma can be
     * cut once at the end. Fields id (code 0, not null) and name (code 7) give "\n    var id:
     * Int,\n    var name: String?". An empty list returns "", which leaves "data class X (\n)".
     */
    private String properties(List<ScriptCommand> fields) {
        String result = "";
        if (!fields.isEmpty()) {
            for (ScriptCommand cmd : fields) {
                result +=  newline + "    var " + cmd.getLabel() + ": " + kotlinType(cmd) + ",";
            }
            // Cutting one character removes only the last comma; the length check always passes
            // here because the list held at least one field.
            if (result.length() > 0) { result = result.substring(0, result.length() - 1); }
        }
        return result;
    }


    /**
     * Reads the app name from resources and stamps the current date and time, so the text records
     * when each run happened.
     */
    private String header() {
        final String databaseName = database.getName();
        return "/* " + newline +
               "*  " + context.getResources().getString(R.string.app_name) + newline +
               "*  Kotlin - " + AppUtils.getCurrentDateTime() + newline +
               "*  " + newline +
               "*  MODEL CLASSES FOR " + databaseName + " DATABASE" + newline +
               "*/ " + newline + newline + newline + newline;
    }


    /**
     * Indexed by the same 0..17 codes as kotlinType; not-null columns lose each '?' here too.
     */
    private String defaultValue(ScriptCommand command) {
        //  indexed by the column's type code
        final String[] defaults = {
                "Int? = 0", "Byte? = 0.toByte()", "Int? = 0", "Long? = 0L",
                "Double = 0.toDouble()", "Double = 0.toDouble()", "Double = 0.toDouble()",
                "String? = \"\"", "String? = \"\"", "Char = \"\".toChar()",
                "Boolean = false", "Boolean = false",
                "java.sql.Date? = null", "java.sql.Time? = null",
                "java.sql.Timestamp? = null", "java.sql.Timestamp? = null",
                "ByteArray? = null", "java.sql.Blob? = null",
        };
        String defaultValue = defaults[command.getType()];

        if (command.isNotNull()) { defaultValue = defaultValue.replace("?", ""); }

        return defaultValue;
    }



    private String allModels() {
        String result = "";
        // Tables are listed through the databaseId field rather than the loaded record, and each
        // class is appended in the order the helper returns them.
        final List<ScriptEntry> entries = dbHelper.listTablesInDatabase(databaseId);
        Iterator<ScriptEntry> iterator = entries.iterator();

        while (iterator.hasNext()) {
            result += modelClass(iterator.next());
            // Pauses 20 ms after each table, so 50 tables add about one second; an interrupt is
            // kept on the thread for the caller to see.
            try { Thread.sleep(20);
            } catch(InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        return result;
    }



    //  ---------------------------------------------------------------------------
    //  OVERRIDDEN Kotlin Class Generation
    //  ---------------------------------------------------------------------------


    @Override
    public String generate() {
        // A new helper is opened on every call and closed below, so no connection is held between
        // calls.
        dbHelper = new ScriptDatabaseHelper(context);
        database = dbHelper.loadDatabase(databaseId);

        // header() runs after loadDatabase because both it and modelClass read database.getName().
        final String result = header() + allModels();
        if (dbHelper != null) { dbHelper.closeDatabase(); }
        return result;
    }




    //  ---------------------------------------------------------------------------

}
