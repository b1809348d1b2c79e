/*
 * Builds the source text of an Android SQLiteOpenHelper subclass named DatabaseHelper for one
 * stored database script and returns it as a single string. generate opens the script database and
 * loads the database record. It then calls buildHelperClass, which reads the table list and joins
 * imports, per-table constants and CREATE statements, the constructor and lifecycle methods, and
 * five data-access methods per table. Each table's fields are read twice: once by
 * buildTableConstants for the constants and once by buildAllMethods for the methods. Column type
 * numbers 0 to 17 pick the SQL template in buildColumnDefinition and the cursor getter in the get
 * builders, so those mappings must agree.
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
import java.util.Locale;

/**
 * Class for generating Android Java database helper classes
 */
public class DatabaseHelperGenerator extends BaseGenerator {

    /**
     * Hands the context and database id to BaseGenerator.init; generate and buildHelperClass later
     * read the inherited context and databaseId fields.
     */
    public DatabaseHelperGenerator(Context c, int databaseId) {
        super.init(c, databaseId);
    }

    /**
     * Returns one table's block for the generated class: a public TABLE_ constant, a private
     * FIELD_ constant per column, and a CREATE_TABLE_ constant whose value joins those FIELD_
     * constants with the column types.
     */
    private String buildTableConstants(ScriptEntry table) {

        String result = "";

        // The capitalized name appears only in the comment lines, while identifiers keep the raw
        // label, so table user gives TABLE_user, not TABLE_User.
        String name = AppUtils.capitalize(table.getLabel());

        String tableConstant = "    // " + name + " - Table name " + newLine +
                "    public static final String TABLE_" + table.getLabel() + " = \"" +
                table.getLabel() + "\";" + newLine + newLine;

        result += tableConstant;

        String columnConstants = "    // " + name + " - Column names" + newLine;

        // The order listFieldsInTable returns sets both the order of the FIELD_ constants and the
        // column order in the CREATE statement.
        List<ScriptCommand> fieldList = dbHelper.listFieldsInTable(table.getId());

        String columnDefinitions = "";

        for (ScriptCommand cmd : fieldList) {
            columnConstants += "    private static final String FIELD_" + table.getLabel() +
                    "_" + cmd.getLabel() +
                    " = " + "\"" + cmd.getLabel() + "\"" + ";" + newLine;
            // buildColumnDefinition may clear an unparsable numeric default on this cmd object as
            // a side effect.
            columnDefinitions += buildColumnDefinition(table, cmd);
        }

        // removing add operator on last line
        if (columnDefinitions.length() > 7) {
            // The 7 characters are the six of `, " + ` plus a one-character newLine. They are
            // replaced by ` " + ` so the last column has no trailing comma. For example,
            // `FIELD_t_id + " INTEGER PRIMARY KEY, " + ` becomes `FIELD_t_id + " INTEGER PRIMARY
            // KEY " + `. A table with no fields gets an empty column list.
            columnDefinitions = columnDefinitions.substring(0, columnDefinitions.length() - 7) + " \" + " + newLine;
        }

        result += columnConstants;

        result += newLine;

        // When the generated class evaluates it, table user with columns id (type 0) and name
        // (type 7, size 50) gives "CREATE TABLE user(id INTEGER PRIMARY KEY, name TEXT(50) )".
        String createStatement = "    // " + name + " - Table create statement" + newLine +
                "    private static final String CREATE_TABLE_" + table.getLabel() +
                " = \"CREATE TABLE \" + TABLE_" + table.getLabel() + " + " + newLine +
                "    \"(\" + " + newLine +
                columnDefinitions +
                "    \")\";" + newLine + newLine;

        result += createStatement;

        return result;

    }

    // Building each column
    private String buildColumnDefinition(ScriptEntry table, ScriptCommand cmd) {

        // Starts one generated concatenation line: the FIELD_ constant supplies the column name,
        // and the opening quote begins the type text, which the suffix appended at the end closes.
        String output = "        FIELD_" + table.getLabel() + "_" + cmd.getLabel() + " + \" ";

        // Placeholders: (#) whole length, ($) length with one decimal, {N} NOT NULL, {DF} bare
        // default, {DFS} quoted default, {ID} key clause. The index order must agree with the
        // type numbers in the cursor switches and in buildGetListMethod.
        String types[] = {
                "INTEGER PRIMARY KEY",
                "INTEGER" + "{DF}{N}",
                "INTEGER" + "(#)" + "{ID}{DF}{N}",
                "INTEGER" + "(#)" + "{ID}{DF}{N}",
                "REAL" + "($)" + "{DF}{N}",
                "REAL" + "($)" + "{DF}{N}",
                "REAL" + "($)" + "{DF}{N}",
                "TEXT" + "(#)" + "{DFS}{N}",
                "TEXT" + "(#)" + "{DFS}{N}",
                "TEXT" + "(#)" + "{DFS}{N}",
                "INTEGER" + "{DF}{N}",
                "INTEGER" + "{DF}{N}",
                "TEXT" + "(10)" + "{DFS}{N}",
                "TEXT" + "{DFS}{N}",
                "TEXT" + "{DFS}{N}",
                "TEXT" + "{DFS}{N}",
                "BLOB",
                "BLOB"
        };

        // numeric types: a default value that does not parse is dropped
        switch (cmd.getType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // getDefaultValue() must not be null here or below. Only the trimmed copy is parsed, and
                // a value that parses is still written untrimmed.
                if (!cmd.getDefaultValue().equals("")) {
                    String trimmed = cmd.getDefaultValue().trim();
                    try {
                        double dd = 0;
                        int ii = 0;

                        // Types for which ColumnTypes.isDecimal is true are parsed as double, and
                        // the rest as int; so "1.5" is kept on a decimal type but fails on an
                        // integer type and loses its default.
                        if (ColumnTypes.isDecimal(cmd.getType())) {
                            dd = Double.parseDouble(trimmed);
                        } else {
                            // Integer.parseInt also rejects values beyond the int range, so a
                            // default such as "3000000000" is dropped even on type 3.
                            ii = Integer.parseInt(trimmed);
                        }

                        double ttt = dd + ii;

                    } catch (Exception ex) {
                        // The cleared value stays on the cmd object after this method returns, and
                        // the empty default then gives no DEFAULT clause below.
                        cmd.setDefaultValue("");
                    }
                }
                break;
        }

        // The length is truncated to an int: a size of 10.7 gives "(10)". A size of zero or less
        // drops the clause.
        String length = (cmd.getSize() > 0) ? "(" + ((int)cmd.getSize()) + ")" : "";
        // Locale.ENGLISH fixes the separator as a dot, which is then turned into a comma: a size
        // of 10.2 gives "(10,2)".
        String decimalLength =  (cmd.getSize() > 0) ? "(" +
                String.format(Locale.ENGLISH, "%2.1f", cmd.getSize()) + ")" : "";
        // Only a flag of exactly 1 adds NOT NULL; any other value adds nothing.
        String notNull = (cmd.getNotNull() == 1) ? " NOT NULL" : "";
        // Templates with {DF} take the bare form and those with {DFS} the quoted one: a default of
        // 5 gives " DEFAULT 5", and abc gives " DEFAULT 'abc'". The templates for types 0, 16 and
        // 17 hold neither, so their defaults are never written.
        String bareDefault = (cmd.getDefaultValue().equals("")) ? "" : " DEFAULT " + cmd.getDefaultValue();
        String quotedDefault = (cmd.getDefaultValue().equals("")) ? "" : " DEFAULT '" + cmd.getDefaultValue() + "'";
        // The primary key flag only has an effect where a template holds {ID}, that is types 2 and 3. SQLite
        // has no IDENTITY: it numbers a key itself only as INTEGER PRIMARY KEY, as type 0.
        String pk = (cmd.getPrimaryKey() == 1) ? " PRIMARY KEY" : "";

        decimalLength = decimalLength.replace(".", ",");

        // A default of null in any letter case is written unquoted, so "NULL" on a text column
        // gives " DEFAULT NULL" rather than the string 'NULL'.
        quotedDefault = (AppUtils.toLowerCase(cmd.getDefaultValue()).equals("null")) ? " DEFAULT NULL" : quotedDefault;

        // The combined (#){ID} pattern must be replaced before (#) alone, or the length would
        // already be filled in. Example for type 2, size 11, no default, NOT NULL set: with the
        // key flag it becomes "INTEGER PRIMARY KEY NOT NULL", and without it "INTEGER(11) NOT
        // NULL". Type 4, size 10.2, default 3.5 gives "REAL(10,2) DEFAULT 3.5". The second run of
        // replacements clears any placeholder text still left, including such text inside a
        // substituted default. A type number outside 0 to 17 throws
        // ArrayIndexOutOfBoundsException.
        output = (output + types[cmd.getType()])
                // a key drops its length, which would stop SQLite from numbering it
                .replace("(#){ID}", pk.equals("") ? length : pk)
                .replace("(#)", length)
                .replace("($)", decimalLength)
                .replace("{N}", notNull)
                .replace("{DF}", bareDefault)
                .replace("{DFS}", quotedDefault)
                .replace("{PK}", pk)
                .replace("{ID}", pk)
                .replace("(#)", "")
                .replace("($)", "")
                .replace("{N}", "")
                .replace("{DF}", "")
                .replace("{DFS}", "")
                .replace("{PK}", "")
                .replace("{ID}", "");

        // Every definition ends with a comma and an open concatenation. buildTableConstants cuts
        // this suffix from the last one, so its length must stay in step with the 7 used there.
        output += ", \" + " + newLine;

        return output;
    }

    /**
     * Generates save<Name>, which puts every non-key column into ContentValues. If the model's key
     * getter returns more than zero, it updates the row with that key; otherwise it inserts and
     * returns the new row id. Key columns are emitted as commented-out put calls, so an update
     * never writes the key and an insert leaves it out.
     */
    private String buildSaveMethod(ScriptEntry table, List<ScriptCommand> fieldList) {

        String result = "";

        // Without a primary key field, the key column stays "id" and the getter is getId.
        String id = "id";
        String idGetter = "Id";

        String name = AppUtils.capitalize(table.getLabel());

        String statements = "";

        for (ScriptCommand cmd : fieldList) {

            String property = AppUtils.capitalize(cmd.getLabel());

            if (cmd.getPrimaryKey() == 1) {
                statements += "        //values.put(FIELD_" + table.getLabel() +
                        "_" + cmd.getLabel() + ", m" + name + ".get" + property + "());" + newLine;
                // If several fields are primary keys, the last one becomes the key.
                id = cmd.getLabel();
                idGetter = property;
            } else {
                statements += "        values.put(FIELD_" + table.getLabel() +
                        "_" + cmd.getLabel() + ", m" + name + ".get" + property + "());" + newLine;
            }

        }

        // For table user with key field id, the generated update reads db.update(TABLE_user,
        // values, FIELD_user_id + "=?", new String[] {String.valueOf(mUser.getId())}).
        String t = "    //------------------------------------" + newLine +
                "    // " + AppUtils.toUpperCase(table.getLabel()) + " - OPERATIONS" + newLine +
                "    //------------------------------------" + newLine + newLine +
                "    /*" + newLine +
                "     *  create or update a " + table.getLabel() + " row using an object (Model Class)" + newLine +
                "     */" + newLine +
                "    public long save" + name + "(" + name + " m" + name + ") { " + newLine + newLine +
                "        SQLiteDatabase db = this.getWritableDatabase();" + newLine + newLine +
                "        ContentValues values = new ContentValues();" + newLine +
                statements + newLine +
                "        long id = 0; " + newLine + newLine +
                "        if (m" + name + ".get" + idGetter + "() > 0) {    " + newLine + newLine +
                "            // updating row" + newLine +
                "            db.update(TABLE_" + table.getLabel() + ", values, FIELD_" +
                table.getLabel() + "_" + id + " + \"=?\", new String[] {String.valueOf(m" +
                name + ".get" + idGetter + "())});" + newLine + newLine +
                "            id = m" + name + ".get" + idGetter + "();" + newLine + newLine +
                "        } else {" + newLine + newLine +
                "            // inserting row" + newLine +
                "            id = db.insert(TABLE_" + table.getLabel() + ", null, values);" + newLine + newLine +
                "        }" + newLine + newLine +
                "        return id;" + newLine +
                "    }" + newLine + newLine;

        result += t;

        return result;
    }

    /**
     * Emits one import per table from com.package.<database name>.model, named by the capitalized
     * label, which is the same class name the generated method signatures use.
     */
    private String buildImportLines(List<ScriptEntry> tableList) {

        String result = "";

        for (ScriptEntry table : tableList) {

            String className = AppUtils.capitalize(table.getLabel());

            result += "import com.package." + database.getName() + ".model." + className + ";" + newLine;

        }

        return result;

    }

    /**
     * Generates delete<Name>(long id), which deletes by the key column and does nothing for ids of
     * zero or less.
     */
    private String buildDeleteMethod(ScriptEntry table, List<ScriptCommand> fieldList) {

        String result = "";

        String name = AppUtils.capitalize(table.getLabel());

        ScriptCommand cmd = dbHelper.loadPrimaryKeyField(table.getId());
        // The key column comes from loadPrimaryKeyField rather than from scanning the field list
        // as save and get do, and a null result falls back to id.
        String id = (cmd != null) ? cmd.getLabel() : "id";

        String t = "" +
                "    /*" + newLine +
                "     *  delete a " + table.getLabel() + " record by ID" + newLine +
                "     */" + newLine +
                "    public void delete" + name + "(long id) { " + newLine + newLine +
                "        if (id > 0) {    " + newLine + newLine +
                "            SQLiteDatabase db = this.getWritableDatabase();" + newLine + newLine +
                "            // deleting row" + newLine +
                "            db.delete(TABLE_" + table.getLabel() + ", FIELD_" +
                table.getLabel() + "_" + id + " + \"=?\", new String[] {String.valueOf(id)});" + newLine + newLine +
                "        }" + newLine + newLine +
                "    }" + newLine + newLine;

        result += t;

        return result;
    }

    /**
     * Emits one execSQL call per table in list order. Each names a CREATE_TABLE_ constant that
     * buildTableSections declares for the same list, so both must receive the same tables.
     */
    private String buildCreateTableCalls(List<ScriptEntry> tableList) {

        String result = "";

        for (ScriptEntry table : tableList) {

            String t = "        db.execSQL(CREATE_TABLE_" + table.getLabel() + ");" + newLine;

            result += t;

        }

        return result;

    }

    /**
     * Generates get<Name>(long id), which selects the row with the matching key and fills a new
     * model from the cursor. It returns null when no row matches or the cursor is null.
     */
    private String buildGetMethod(ScriptEntry table, List<ScriptCommand> fieldList) {

        String result = "";

        String name = AppUtils.capitalize(table.getLabel());
        String id = "id";

        String statements = "";

        for (ScriptCommand cmd : fieldList) {

            String property = AppUtils.capitalize(cmd.getLabel());

            String cursorType = "String";

            // As in save, the last primary key field names the WHERE column, defaulting to "id".
            if (cmd.getPrimaryKey() == 1) {
                id = cmd.getLabel();
            }

            // Picks the Cursor getter from the column type: type 3 gives getLong and type 1
            // getShort, while types 7 to 9, 12 to 15 and any unlisted number keep getString. The
            // generated setters must accept these value types.
            switch (cmd.getType()) {
                case 0:
                case 2:
                case 10:
                case 11: cursorType = "Int"; break;
                case 1: cursorType = "Short"; break;
                case 3: cursorType = "Long"; break;
                case 4:
                case 5:
                case 6: cursorType = "Double"; break;
                case 16:
                case 17: cursorType = "Blob"; break;
            }

            // For field name in table user this emits
            // mUser.setName(cur.getString(cur.getColumnIndex(FIELD_user_name))), so the model
            // needs a setter named set plus the capitalized label.
            statements += "                m" + name + ".set" + property + "(cur.get" + cursorType +
                    "(cur.getColumnIndex(FIELD_" + table.getLabel() +
                    "_" + cmd.getLabel() + ")));" + newLine;

        }

        // The numeric id is joined into the query text, so for key column id and an id of 5 the
        // SQL reads SELECT * FROM user WHERE id=5.
        String t = "" +
                "    /*" + newLine +
                "     *  getting a single " + name + " object by ID" + newLine +
                "     */" + newLine +
                "    public " + name + " get" + name + "(long id) { " + newLine + newLine +
                "        " + name + " m" + name + " = null;" + newLine + newLine +
                "        SQLiteDatabase db = this.getReadableDatabase();" + newLine + newLine +
                "        String selectQuery = \"SELECT * FROM \" + TABLE_" + table.getLabel() +
                " + \" WHERE \" + FIELD_" + table.getLabel() + "_" + id + " + \"=\" + id;" +
                newLine +
                "        //Log.i(LOG, selectQuery);" + newLine + newLine +
                "        Cursor cur = db.rawQuery(selectQuery, null);" + newLine + newLine +
                "        if (cur != null) {" + newLine +
                "            if (cur.moveToFirst()) {" + newLine + newLine +
                "                m" + name + " = new " + name + "();" + newLine +
                statements + newLine +
                "            }" + newLine +
                "            cur.close();" + newLine +
                "        }" + newLine + newLine +
                "        return m" + name + ";" + newLine +
                "    }" + newLine + newLine;

        result += t;

        return result;

    }

    /**
     * Joins the constant block of every table in list order, each followed by two blank lines.
     */
    private String buildTableSections(List<ScriptEntry> tableList) {

        String result = "";

        for (ScriptEntry table : tableList) {

            String t = buildTableConstants(table) + newLine + newLine;

            result += t;

        }

        return result;

    }

    // generating "get" methods without a string "where" clausule
    private String buildGetAllMethod(ScriptEntry table, List<ScriptCommand> fieldList) {

        String result = "";

        String name = AppUtils.capitalize(table.getLabel());

        String statements = "";

        for (ScriptCommand cmd : fieldList) {

            String property = AppUtils.capitalize(cmd.getLabel());

            String cursorType = "String";

            // This must match the type-to-getter switch in buildGetMethod, or get and getAll would
            // read the same column with different getters.
            switch (cmd.getType()) {
                case 0:
                case 2:
                case 10:
                case 11: cursorType = "Int"; break;
                case 1: cursorType = "Short"; break;
                case 3: cursorType = "Long"; break;
                case 4:
                case 5:
                case 6: cursorType = "Double"; break;
                case 16:
                case 17: cursorType = "Blob"; break;
            }

            statements += "                    m" + name + ".set" + property + "(cur.get" + cursorType +
                    "(cur.getColumnIndex(FIELD_" + table.getLabel() +
                    "_" + cmd.getLabel() + ")));" + newLine;

        }

        // The generated loop creates a new model per row. An empty table returns an empty list,
        // because moveToFirst is then false.
        String t = "" +
                "    /*" + newLine +
                "     *  getting all " + name + " objects" + newLine +
                "     */" + newLine +
                "    public List<" + name + "> getAll" + name + "() { " + newLine + newLine +
                "        List<" + name + "> list = new ArrayList<>();" + newLine + newLine +
                "        SQLiteDatabase db = this.getReadableDatabase();" + newLine + newLine +
                "        String selectQuery = \"SELECT * FROM \" + TABLE_" + table.getLabel() + ";" +
                newLine +
                "        //Log.i(LOG, selectQuery);" + newLine + newLine +
                "        Cursor cur = db.rawQuery(selectQuery, null);" + newLine + newLine +
                "        if (cur != null) {" + newLine +
                "            if (cur.moveToFirst()) {" + newLine +
                "                do {" + newLine + newLine +
                "                    " + name + " m" + name + " = new " + name + "();" + newLine +
                statements + newLine +
                "                    list.add(m" + name + "); // adding objects to the list" + newLine + newLine +
                "                } while (cur.moveToNext());" + newLine +
                "            }" + newLine +
                "            cur.close();" + newLine +
                "        }" + newLine + newLine +
                "        return list;" + newLine +
                "    }" + newLine + newLine;

        result += t;

        return result;

    }

    /**
     * For each table, the output order is save, delete, get, getAll and getList, each followed by
     * two blank lines.
     */
    private String buildAllMethods(List<ScriptEntry> tableList) {

        String result = "";

        for (ScriptEntry table : tableList) {

            // The fields are read once per table and the same list is passed to all five builders.
            List<ScriptCommand> fieldList = dbHelper.listFieldsInTable(table.getId());

            String s1 = buildSaveMethod(table, fieldList) + newLine + newLine;
            String s2 = buildDeleteMethod(table, fieldList) + newLine + newLine;
            String s3 = buildGetMethod(table, fieldList) + newLine + newLine;
            String s4 = buildGetAllMethod(table, fieldList) + newLine + newLine;
            String s5 = buildGetListMethod(table, fieldList) + newLine + newLine;

            String t = s1 + s2 + s3 + s4 + s5;

            result += t;

            // Pauses 20 ms per table; an interrupt ends the pause early and generation goes on
            // with the next table.
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {}

        }

        return result;

    }

    /**
     * Generates getList<Name>, which turns a list of models into one map per model for list views,
     * keyed as table_column, for example user_id.
     */
    private String buildGetListMethod(ScriptEntry table, List<ScriptCommand> fieldList) {

        String result = "";

        String name = AppUtils.capitalize(table.getLabel());

        String statements = "";

        for (ScriptCommand cmd : fieldList) {

            String property = AppUtils.capitalize(cmd.getLabel());

            switch (cmd.getType()) {
                // non-string values are converted to strings
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                case 11:
                case 16:
                case 17:
                    // For user.id this emits map.put("user_id", String.valueOf(mUser.getId())).
                    statements += "            map.put(" + "\"" + table.getLabel() + "_" + cmd.getLabel() + "\", " +
                        "String.valueOf(m" + name + ".get" + property + "())" + ");" + newLine;
                    break;
                // Types 7 to 9, 12 to 15 and any unlisted number put the getter result directly,
                // so that getter must return String for HashMap<String, String>.put to compile.
                default:
                    statements += "            map.put(" + "\"" + table.getLabel() + "_" + cmd.getLabel() + "\", " +
                            "m" + name + ".get" + property + "()" + ");" + newLine;
                    break;
            }

        }

        String t = "" +
                "    /*" + newLine +
                "     *  getting " + name  + " rows as mapped list for ListViews" + newLine +
                "     */" + newLine +
                "    public List<Map<String, String>> getList" + name  +
                "(List<" + name + "> list) { " + newLine + newLine +
                "        List<Map<String, String>> mArrayList = new ArrayList<>();" + newLine + newLine +
                "        for (" + name + " m" + name + " : list) {" + newLine + newLine +
                "            HashMap<String, String> map = new HashMap<>();" + newLine + newLine +
                statements + newLine +
                "            mArrayList.add(map);" + newLine +
                "        }" + newLine + newLine +
                "        return mArrayList;" + newLine +
                "    }" + newLine + newLine;

        result += t;

        return result;

    }

    /**
     * Assigns dbHelper and database before calling buildHelperClass, which reads both, and closes
     * the script database only after the whole text is built. The header comment holds the app
     * name from resources and the current date and time.
     */
    @Override
    public String generate() {

        dbHelper = new ScriptDatabaseHelper(context);

        database = dbHelper.loadDatabase(databaseId);

        String fileHeader = "/* " + newLine +
                "* " + context.getResources().getString(R.string.app_name) + newLine +
                "* " + AppUtils.getCurrentDateTime() + newLine +
                "* " + newLine +
                "* Android DatabaseHelper Java Class for " + database.getName() + " Database" +
                newLine +
                "*/ " + newLine;

        String fileBase = buildHelperClass();

        if (dbHelper != null) {
            dbHelper.closeDatabase();
        }

        return fileHeader + fileBase;
    }

    /**
     * Public, but relies on generate having set dbHelper and database; called at any other time it
     * uses whatever those fields then hold. Output order: package and imports, class head, table
     * constants, constructor and lifecycle methods, per-table methods, closing brace.
     */
    public String buildHelperClass() {

        List<ScriptEntry> tableList = dbHelper.listTablesInDatabase(databaseId);

        String importList = buildImportLines(tableList);

        // The generated package is com.package.<database name>.helper, and DATABASE_VERSION is
        // fixed at 1.
        String classStart = "" +
                "package com.package." + database.getName() + ".helper;" + newLine + newLine +
                importList + newLine +
                "import java.util.ArrayList;" + newLine +
                "import java.util.List;" + newLine +
                "import java.util.HashMap;" + newLine +
                "import java.util.Map;" + newLine +

                "//import java.util.Date;" + newLine +
                "//import java.util.Locale;" + newLine +
                "//import java.sql.*;" + newLine +
                "//import java.text.SimpleDateFormat;" + newLine + newLine +

                "import android.content.ContentValues;" + newLine +
                "import android.content.Context;" + newLine +
                "import android.database.Cursor;" + newLine +
                "import android.database.sqlite.SQLiteDatabase;" + newLine +
                "import android.database.sqlite.SQLiteOpenHelper;" + newLine +
                "//import android.util.Log;" + newLine + newLine + newLine +

                "public class DatabaseHelper extends SQLiteOpenHelper {" + newLine + newLine +
                "    Context context;" + newLine + newLine +
                "    //Log file" + newLine +
                "    public static final String LOG = \"" + database.getName() + ".log\";" + newLine + newLine +
                "    //Database " + newLine +
                "    private static final String DATABASE_NAME = \"" + database.getName() + ".db\";" + newLine +
                "    private static final int DATABASE_VERSION = 1;" + newLine +
                newLine +
                "    //------------------------------------" + newLine +
                "    // TABLES" + newLine +
                "    //------------------------------------" + newLine + newLine;

        String tables = buildTableSections(tableList);

        // The generated onUpgrade holds only empty case labels for old versions 1 and 2, so as
        // generated it runs no migration.
        String classValues =  "    //------------------------------------" + newLine +
                "    // CONSTRUCTORS" + newLine +
                "    //------------------------------------" + newLine + newLine +
                "    public DatabaseHelper(Context context) {" + newLine +
                "        super(context, DATABASE_NAME, null, DATABASE_VERSION);" + newLine +
                "        this.context = context;" + newLine +
                "    }" + newLine + newLine +
                "    @Override" + newLine +
                "    public void onCreate(SQLiteDatabase db) {" + newLine +
                "        // creating required tables" + newLine +
                buildCreateTableCalls(tableList) +
                "    }" + newLine + newLine +
                "    @Override" + newLine +
                "    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {" +
                newLine +
                "        switch (oldVersion) {" + newLine + newLine +
                "            case 1: // from v1 -> v2" + newLine + newLine +
                "            case 2: // from v2 -> v3" + newLine + newLine +
                "        }" + newLine +
                "    }" + newLine + newLine +
                "    // Closing database" + newLine +
                "    public void closeDB() {" + newLine +
                "        SQLiteDatabase db = this.getReadableDatabase();" + newLine + newLine +
                "        if (db != null && db.isOpen()) db.close();" + newLine +
                "    }" + newLine + newLine;

        String methods = buildAllMethods(tableList);

        String classEnd = "}" + newLine;

        classStart += tables + classValues + methods + classEnd;

        return classStart;

    }

}
