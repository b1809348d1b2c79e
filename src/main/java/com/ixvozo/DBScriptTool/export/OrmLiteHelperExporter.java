/*
 * Builds the source of an Android ORMLite OrmLiteSqliteOpenHelper subclass for one stored
 * database. generate() loads the database record through a new ScriptDatabaseHelper, writes a
 * banner, appends generateHelperSource() and closes the helper. generateHelperSource() reads the
 * table list once and passes it to small per-table emitters for imports, cached Dao fields,
 * createTable and dropTable calls, Dao resets in close(), and lazy Dao getters. Each emitter walks
 * the list in the same order, so the nth line of every section refers to the same table. The
 * package, log tag and database file name all come from the database name.
 */
package com.ixvozo.DBScriptTool.export;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

public class OrmLiteHelperExporter extends BaseGenerator {

    public OrmLiteHelperExporter(Context context, int databaseId) {
        super.init(context, databaseId);
    }


    private String generateImports(List<ScriptEntry> tables) {
        String result = "";
        for (ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            // Example: a database named shop and a label that capitalizes to Item give import
            // com.package.shop.model.Item;.
            result += "import com.package." + database.getName() + ".model." + className + ";" + newline;
        }
        return result;
    }

    /**
     * The table list is read once here and passed to six emitters, so every section is built from
     * one snapshot. Each emitter indents its lines to fit where they land: 12 spaces inside
     * onCreate's try, 20 inside the commented-out case block, 8 inside close(), and a tab for
     * fields.
     */
    private String generateHelperSource() {
        // get tables
        List<ScriptEntry> tables = dbHelper.listTablesInDatabase(databaseId);
        // The generated DATABASE_VERSION is 1, so onUpgrade only runs after the user raises it.
        // Its case 1 holds drop-and-recreate code that is commented out, so the catch takes
        // Exception: a catch of SQLException needs a call in the try that throws it. The switch
        // has no break, so case 1 falls through into case 2.
        String result = "package com.package." + database.getName() + ".helper;" + newline + newline +
                generateImports(tables) + newline +
                "import java.sql.SQLException;" + newline +
                "import android.content.Context;" + newline +
                "import android.database.sqlite.SQLiteDatabase;" + newline +
                "import android.util.Log;" + newline + newline +
                "import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;" + newline +
                "import com.j256.ormlite.dao.Dao;" + newline +
                "import com.j256.ormlite.support.ConnectionSource;" + newline +
                "import com.j256.ormlite.table.TableUtils;" + newline +
                "import java.security.NoSuchAlgorithmException;" + newline +
                "import java.util.logging.Level;" + newline +
                "import java.util.logging.Logger;" + newline +
                "//import java.util.Date;" + newline +
                "//import java.util.Locale;" + newline +
                "//import java.text.SimpleDateFormat;" + newline + newline + newline +
                "/**" + newline +
                " * Database helper class used to manage the creation and upgrading of your database." + newline +
                " * This class also provides the DAOs used by the app." + newline +
                " */" + newline +
                "public class  ORMLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {" + newline + newline +
                "    //Log file" + newline +
                "    public static final String LOG = \"" + database.getName() + ".log\";" + newline +
                "" + newline +
                "    //Database " + newline +
                "    private static final String DATABASE_NAME = \"" + database.getName() + ".db\";" + newline +
                "    private static final int DATABASE_VERSION = 1;" + newline + newline +
                "    Context context;" + newline + newline +
                "    //------------------------------------" + newline +
                "    // DAO" + newline +
                "    //------------------------------------" + newline +
                "" + newline +
                generateDaoFields(tables) + newline + newline +
                "    //------------------------------------" + newline +
                "    // CONSTRUCTOR" + newline +
                "    //------------------------------------" + newline +
                "" + newline +
                "    public ORMLiteDatabaseHelper(Context context) {" + newline +
                "        super(context, DATABASE_NAME, null, DATABASE_VERSION);" + newline + newline +
                "        this.context = context;" + newline +
                "    }" + newline + newline + newline +
                "    /**" + newline +
                "     * This is called when the database is first created. Usually you should call createTable statements" + newline +
                "     * here to create the tables that will store your data." + newline +
                "     */" + newline +
                "    @Override" + newline +
                "    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {" + newline +
                "        try {" + newline +
                "            Log.i(ORMLiteDatabaseHelper.class.getName(), \"onCreate\");" + newline + newline +
                createTableStatements(tables) + newline +
                "        } catch (SQLException e) {" + newline +
                "            Log.e(ORMLiteDatabaseHelper.class.getName(), \"create table failed\", e);" + newline +
                "            throw new RuntimeException(e);" + newline +
                "        }" + newline +
                "    }" + newline + newline + newline +
                "    /**" + newline +
                "     * This is called when your application (db) is upgraded and it has a higher version number." + newline +
                "     * This allows you to adjust the various data to match the new version number." + newline +
                "     */" + newline +
                "    @Override" + newline +
                "    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {" + newline +
                "        try {" + newline +
                "            Log.i(ORMLiteDatabaseHelper.class.getName(), \"onUpgrade\");" + newline + newline +
                "            switch (oldVersion) {" + newline + newline +
                "                case 1: // from v1 -> v2" + newline + newline +
                "                    /*" + newline +
                dropTableStatements(tables) + newline +
                "                    // after we drop the old tables, we create the new ones" + newline +
                "                    onCreate(db, connectionSource);" + newline +
                "                    */" + newline + newline +
                "                case 2: // from v2 -> v3" + newline + newline +
                "            }" + newline +
                "        } catch (Exception e) {" + newline +
                "            Log.e(ORMLiteDatabaseHelper.class.getName(), \"drop table failed\", e);" + newline +
                "            throw new RuntimeException(e);" + newline +
                "        }" + newline +
                "    }" + newline + newline + newline +
                "    /**" + newline +
                "    * Close the database connection and clear any cached DAOs." + newline +
                "    */" + newline +
                "    @Override" + newline +
                "    public void close() {" + newline +
                "        super.close();" + newline + newline +
                resetDaoStatements(tables) + newline +
                "    }" + newline + newline + newline +
                "    //-----------------------------" + newline +
                "    // Database Access Object (DAO)" + newline +
                "    //-----------------------------" + newline + newline +
                generateDaoGetters(tables) +
                "}" + newline;

        // The returned text has no header; generate() prepends the banner.
        return result;
    }


    private String generateDaoFields(List<ScriptEntry> tables) {
        String result = "";
        for (ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            String varName = AppUtils.toLowerCase(table.getLabel());

            // Each field is a Dao typed with Integer ids and named after the lowercased label plus
            // Dao, for example itemDao. It starts null and is filled by the matching getter.
            result += "\tprivate Dao<" + className + ", Integer> " + varName + "Dao = null;" + newline;
        }
        return result;
    }


    private String createTableStatements(List<ScriptEntry> tables) {
        String result = "";
        for (ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            // These calls land in onCreate's try block, whose catch handles SQLException, the
            // checked exception createTable declares. Tables are created in list order.
            result += "            TableUtils.createTable(connectionSource, " + className + ".class);" + newline;
        }
        return result;
    }

    private String dropTableStatements(List<ScriptEntry> tables) {
        String result = "";
        for (ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            // These calls are emitted inside a block comment in case 1 of onUpgrade. The true
            // argument is ORMLite's ignoreErrors flag, so a table that is missing would not stop
            // the remaining drops.
            result += "                    TableUtils.dropTable(connectionSource, " + className + ".class, true);" + newline;
        }
        return result;
    }

    private String resetDaoStatements(List<ScriptEntry> tables) {
        String result = "";
        for (ScriptEntry table : tables) {
            String varName = AppUtils.toLowerCase(table.getLabel());
            // close() calls super.close() first and then sets each cached Dao field to null, so a
            // later getter call asks getDao again rather than returning a Dao tied to the closed
            // connection.
            result += "        " + varName + "Dao = null;" + newline;
        }
        return result;
    }

    private String generateDaoGetters(List<ScriptEntry> tables) {
        String result = "";
        for (ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            String varName = AppUtils.toLowerCase(table.getLabel());

            // Example: a label giving Item and item emits getItemDao(), which calls
            // getDao(Item.class) on first use and returns the cached itemDao afterwards. It
            // declares SQLException, which is why java.sql.SQLException is imported.
            result += "    /**" + newline +
                    "     * Returns the Database Access Object (DAO) for our " + className + " class." + newline +
                    "     * It will create it or just give the cached value." + newline +
                    "     */" + newline +
                    "    public Dao<" + className + ", Integer> get" + className + "Dao() throws SQLException {" + newline +
                    "        if (" + varName + "Dao == null) {" + newline +
                    "            " + varName + "Dao = getDao(" + className + ".class);" + newline +
                    "        }" + newline + newline +
                    "        return " + varName + "Dao;" + newline +
                    "    }" + newline + newline + newline;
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
        // database must be set before generateHelperSource() runs, since it reads
        // database.getName() for the package, log tag and file name.
        database = dbHelper.loadDatabase(databaseId);

        // The banner carries the app name from string resources and the current date and time.
        String result = "/* " + newline +
                "*  " + context.getResources().getString(R.string.app_name) + newline +
                "* " + AppUtils.getCurrentDateTime() + newline +
                "* " + newline +
                "*  Android ORMLiteDatabaseHelper Java Class for " + database.getName() + " Database" + newline +
                "*/ " + newline;

        // generate and add the Source Code
        result += generateHelperSource();

        // close DB
        if (dbHelper != null)
            dbHelper.closeDatabase();

        // return results
        return result;
    }
}
