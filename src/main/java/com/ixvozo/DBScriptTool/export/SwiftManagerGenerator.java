/*
 * Builds the text of a set of Swift source files for iOS that use the SQLite.swift library to
 * reach the tables of one stored database. generate is the entry point: it opens a
 * ScriptDatabaseHelper, loads the database by its id and lists its tables, then joins a header, a
 * SQLiteHelper singleton class, a ModelManagerProtocol and one Manager class per table into one
 * string. The per-table builders all receive the same column list, fetched once per table, and
 * each one scans it for the primary key on its own. The builders read the inherited dbHelper and
 * database fields, so they only work after generate has set them, and the helper is closed once
 * every builder has run.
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

/**
 * Keeps no fields of its own; the builders share state through the inherited context, databaseId,
 * dbHelper, database and newLine fields.
 */
public class SwiftManagerGenerator extends BaseGenerator {

    /**
     * The database id is stored through init; generate reads it back as databaseId to load
     * the database and list its tables.
     */
    public SwiftManagerGenerator(final Context context,
                                 final int database_id) {
        super();

        super.init(context,
                database_id);
    }


    /**
     * Builds one Manager class for a table: the class name comes from AppUtils.capitalize of the
     * label and TABLE_NAME from AppUtils.toLowerCase of it. The column list is fetched here once
     * and handed to every sub-builder. The property declarations come first because every later
     * method refers to the static Expression names they declare.
     */
    private String buildModelManager(final ScriptEntry entry) {
        String   buffer         = "";
        String   className      = AppUtils.capitalize(entry.getLabel());
        String   tableName      = AppUtils.toLowerCase(entry.getLabel());
        String   out_         = "";
        // Fields are looked up by the table's id.
        List<ScriptCommand> columnList = dbHelper.listFieldsInTable(entry.getId());

        // The class conforms to the protocol emitted by buildManagerProtocol: TABLE_NAME and table
        // meet its static requirements, and countAll comes from the protocol extension, so no
        // count method is generated here.
        out_ = "/* ----- " + className + "Manager.swift ----- */" + newLine
                + "import Foundation" + newLine
                + "import SQLite" + newLine  + newLine
                + newLine
                + "class " + className + "Manager : ModelManagerProtocol {" + newLine
                + newLine
                + "    static let TABLE_NAME = \"" + tableName + "\"" + newLine
                + "    static let table = Table(TABLE_NAME)" + newLine
                + newLine
                + buildPropertyDeclarations(entry, columnList)
                + buildCreateTable(entry, columnList)
                + buildSaveMethod(entry, columnList)
                + buildDeleteMethod(entry, columnList)
                + buildFindByIdMethod(entry, columnList)
                + buildFindAllMethod(entry, columnList)
                + "}" + newLine + newLine + newLine;

        // buffer starts empty, so the result is exactly out_.
        buffer += out_;

        return (buffer);
    }


    /**
     * Declares one static Expression per column, named after the column label. createTable, save,
     * delete, findByID and findAll refer to these names in the generated Swift. An empty column
     * list yields an empty string with no trailing blank lines.
     */
    private String buildPropertyDeclarations(final ScriptEntry entry,
                                             final List<ScriptCommand> columnList) {
        String buffer = "";
        // Swift type for each column type index
        String[]    COLUMN_TYPE_NAMES = {"Int64", "Int64", "Int64", "Int64", "Double", "Double", "Double", "String",
                "String", "String", "Int64", "Int64", "String", "String", "String", "String", "SQLite.Blob",
                "SQLite.Blob"};
        String      columnType  = "";
        String      out_      = "";

        if (columnList.size() > 0) {
            for (final ScriptCommand command : columnList) {
                // getType is used directly as an index into the 18-entry table, so a type outside
                // 0 to 17 throws ArrayIndexOutOfBoundsException and the whole generate call fails.
                // For example, a column labelled age whose entry holds Int64 produces static let
                // age = Expression<Int64>("age").
                columnType = COLUMN_TYPE_NAMES[command.getType()];
                // These lines end with a literal "\n", not with the inherited newLine value.
                out_ += "    static let " + command.getLabel() + " = Expression<" + columnType  + ">(\"" + command.getLabel() + "\")\n";
            }

            buffer += out_ + "\n\n";
        }

        return (buffer);
    }


    /**
     * Emits the SQLiteHelper singleton. In Swift, getConnectionPath lazily calls
     * prepareConnectionPath, which builds the documents-folder path, copies a bundled database
     * file there if one exists, and otherwise creates every table through the managers. The Java
     * side reads the inherited database for its name, and the tables list decides what
     * createTables contains.
     */
    private String buildSQLiteHelper(final List<ScriptEntry> tables) {
        String buffer = "";
        String  out_  = "";

        out_ = "/* ----- SQLiteHelper.swift ----- */" + newLine
                + "import Foundation" + newLine
                + "import SQLite" + newLine + newLine
                + newLine
                + "class SQLiteHelper {" + newLine
                + newLine
                + "    let databaseName = \"" + database.getName() + ".db\"" + newLine
                + "    var databasePath : String = \"\"" + newLine
                + newLine
                + "    private var isConnectionPathPrepared = false" + newLine
                + newLine
                + "    //------------------" + newLine
                + "    // Singleton" + newLine
                + "    //------------------" + newLine
                + newLine
                + "    static let sharedInstance = SQLiteHelper()" + newLine
                + newLine
                + "    private init() {}" + newLine
                + newLine
                + "    static func getInstance() -> SQLiteHelper {" + newLine
                + "        return SQLiteHelper.sharedInstance" + newLine
                + "    }" + newLine
                + newLine
                + "    //------------------" + newLine
                + newLine
                + "    func getConnectionPath() -> String {" + newLine
                + "        if !isConnectionPathPrepared {" + newLine
                + "            prepareConnectionPath()" + newLine
                + "        }" + newLine
                + "       return databasePath" + newLine
                + "    }" + newLine
                + newLine
                + newLine
                ;

        // In the generated code, isConnectionPathPrepared is set to true before the copy and
        // create steps. That order matters because createTables only acts when the flag is already
        // true.
        out_ +="    @discardableResult" + newLine
                + "    func prepareConnectionPath() -> Bool {" + newLine
                + "        if !isConnectionPathPrepared {" + newLine
                + newLine
                + "            let resPath = Bundle.main.resourcePath! +  \"/\" + databaseName\n\n"
                + "            databasePath = NSSearchPathForDirectoriesInDomains(" + newLine
                + "                .documentDirectory, FileManager.SearchPathDomainMask.userDomainMask, true)[0] as String\n\n"
                + "            databasePath += \"/\" + databaseName" + newLine
                + "            print(\"Path to database: \\(databasePath)\\n\")\n\n"
                + "            isConnectionPathPrepared = true\n\n"
                ;

        // The copy runs only when the documents file is missing and the bundled file exists. After
        // a successful copy the file exists, so the creation block that follows is skipped.
        out_ +="            // Copy the preloaded db (if exist)" + newLine
                + "            if (!FileManager.default.fileExists(atPath: databasePath) &&" + newLine
                + "                FileManager.default.fileExists(atPath: resPath)) {" + newLine + newLine
                + "                do {" + newLine + newLine
                + "                    try FileManager.default.copyItem(atPath: resPath, toPath: databasePath)" + newLine + newLine
                + "                } catch let error as NSError {" + newLine + newLine
                + "                    print(\"Cannot copy the file (db)! / \\(error.description)\\n\")" + newLine + newLine
                + "                }" + newLine
                + "            }" + newLine + newLine
                ;

        // Tables are created only when neither an earlier run nor the copy has produced the file.
        // If the copy failed, this branch still runs and builds empty tables.
        out_ +="            // Create db if it doesn't exist" + newLine
                + "            if (!FileManager.default.fileExists(atPath: databasePath)) {" + newLine + newLine
                + "                print(\"creating Database & Tables\\n\")" + newLine
                + "                createTables()" + newLine
                + "                print(\"Ok..\\n\")" + newLine
                + "            }" + newLine
                + "        }" + newLine + newLine
                + "        return isConnectionPathPrepared" + newLine
                + "    }" + newLine + newLine
                + newLine
                ;

        out_ +="    func createTables() {" + newLine
                + "        if isConnectionPathPrepared {" + newLine
                ;

        // Adds one createTable call per table, in list order. An empty table list leaves the if
        // block empty.
        for (final ScriptEntry table : tables) {
            String className = AppUtils.capitalize(table.getLabel());
            out_ +="            " + className + "Manager.createTable(databasePath)" + newLine;
        }

        out_ +="        }" + newLine
                + "    }" + newLine + newLine
                ;

        out_ +="}" + newLine
                + newLine
                + newLine
                ;

        buffer += out_;

        return (buffer);
    }


    /**
     * Emits fixed text that uses no table data. associatedtype T lets each manager bind its own
     * Model type. The extension's default countAll uses the conforming type's static table and
     * TABLE_NAME, and returns 0 when opening or counting throws.
     */
    private String buildManagerProtocol() {
        String buffer = "";
        String out_ = "";

        out_ = "/* ----- ModelManagerProtocol.swift ----- */"  + newLine
                + "import Foundation"  + newLine
                + "import SQLite"  + newLine
                + newLine
                + newLine
                + "protocol ModelManagerProtocol {"  + newLine
                + newLine
                + "    associatedtype T"  + newLine
                + newLine
                + "    static var TABLE_NAME : String { get }"  + newLine
                + "    static var table : Table { get }"  + newLine
                + newLine
                + "    //static var id : Expression<Int64> { get }"  + newLine
                + newLine
                + "    static func createTable(_ databasePath: String) -> Bool"  + newLine
                + newLine
                + "    static func save(_ model: T) -> Int64"  + newLine
                + "    static func delete(_ delete_id: Int64) -> Bool"  + newLine
                + newLine
                + "    static func findByID(_ model_id: Int64) -> T?"  + newLine
                + "    static func findAll() -> [T]"  + newLine
                + newLine
                + "    static func countAll() -> Int" + newLine
                + newLine
                + "}"  + newLine
                + newLine
                + "extension ModelManagerProtocol {" + newLine
                + newLine
                + "    static func countAll() -> Int {" + newLine
                + newLine
                + "        var count = 0" + newLine
                + newLine
                + "        do {" + newLine
                + newLine
                + "            let databasePath = SQLiteHelper.getInstance().getConnectionPath()" + newLine
                + "            let db : Connection = try Connection(databasePath)" + newLine
                + newLine
                +  "            count = try db.scalar( table.count )" + newLine
                + newLine
                + "            print(\"Counting rows [\\(TABLE_NAME)]\\n\")" + newLine
                + newLine
                + "        } catch let error as NSError {" + newLine
                + "           print(\"Error counting rows [\\(TABLE_NAME)] - \\(error.description)\\n\")" + newLine
                + "        }" + newLine
                + newLine
                +  "        return count" + newLine
                + "    }" + newLine
                + newLine
                + "}" + newLine
                + newLine
                + newLine
                ;

        buffer += out_;

        return (buffer);
    }


    /**
     * Builds the createTable method. Each t.column line names a static Expression from
     * buildPropertyDeclarations. With ifNotExists: true, repeated calls leave an existing table
     * alone. The generated method returns true on success and false when an error is caught; an
     * empty column list yields a create block with no columns.
     */
    private String buildCreateTable(final ScriptEntry entry,
                                    final List<ScriptCommand> columnList) {
        String buffer = "";
        String out_   = "";
        String  columns = "";

        if (columnList.size() > 0) {
            for (final ScriptCommand command : columnList) {
                // A key column becomes the primary key. Otherwise a unique column
                // becomes unique. A column never gets both.
                String props = (command.isPrimaryKey() ? ", primaryKey: true" : (command.isUnique() ? ", unique: true" : ""));

                // For example, a key column id gives t.column(id, primaryKey: true), and a unique
                // column email gives t.column(email, unique: true).
                columns += "                t.column(" + command.getLabel() + props + ")\n";
            }
        }

        out_   = "    @discardableResult" + newLine
                + "    static func createTable(_ databasePath: String) -> Bool {" + newLine
                + newLine
                + "        do {" + newLine
                + newLine
                + "            let db : Connection = try Connection(databasePath)" + newLine
                + newLine
                +  "            try db.run( table.create(ifNotExists: true) { t in" + newLine
                +  columns
                + "            })" + newLine
                + newLine
                + "            print(\"Creating table [\\(TABLE_NAME)]\\n\")" + newLine
                + newLine
                + "            return true" + newLine
                + newLine
                + "        } catch let error as NSError {" + newLine
                + "            print(\"Error creating table [\\(TABLE_NAME)] - \\(error.description)\\n\")" + newLine
                + "        }" + newLine
                + newLine
                +  "        return false" + newLine
                + "    }" + newLine
                + newLine
                + newLine
                ;

        buffer += out_;

        return (buffer);
    }


    /**
     * Calls buildModelManager once per table, so dbHelper is queried for fields once per table,
     * and separates the classes with three newLine values each.
     */
    private String buildModelManagers(final List<ScriptEntry> tables) {
        String buffer = "";

        for (final ScriptEntry table : tables) {
            String text = buildModelManager(table);

            buffer += text + newLine + newLine + newLine;
        }

        return (buffer);
    }


    /**
     * Builds the save method. The same assignments text is placed in both the update and the
     * insert branch. In Swift, a key greater than 0 updates the row whose key matches and returns
     * that key; otherwise it inserts and returns the new rowid. It returns -1 when an error is
     * caught.
     */
    private String buildSaveMethod(final ScriptEntry entry,
                                   final List<ScriptCommand> columnList) {
        String buffer = "";
        String  entryName   = AppUtils.capitalize(entry.getLabel());
        String  assignments = "";
        String  out_      = "";
        String  keyColumn = "id";

        if (columnList.size() > 0) {
            boolean     first   = true;

            for (final ScriptCommand command : columnList) {
                // The separator goes before every item except the first, so nothing trails the
                // last assignment. For example, columns id (key) then name give "//id <-
                // model.id," and then "name <- model.name".
                if (!first) {
                    assignments += ",\n";
                }

                // If several columns are primary keys, the last one becomes the key; if none is, the
                // key stays "id".
                if (command.isPrimaryKey())
                    keyColumn = command.getLabel();

                // The "//" turns the key assignment into a Swift comment, so neither the update
                // nor the insert writes the key column. The comma added before the next item then
                // also falls inside that comment.
                String commentOut = (command.isPrimaryKey() ? "//" : "");
                // Date and time columns that are nullable get a trailing Swift force-unwrap "!"
                // on the model value.
                assignments += "                   " + commentOut + command.getLabel() + " <- model." + command.getLabel()
                        + (((BaseGenerator.ColumnTypes.isDate(command.getType()) || BaseGenerator.ColumnTypes.isTime(command.getType())) && command.isNullable() ? "!" : ""));
                first  = false;
            }

            // Ends the assignment list with a newline so the closing parenthesis line starts on
            // its own line.
            assignments += "\n";
        }

        out_ =  "    @discardableResult" + newLine
                + "    static func save(_ model: " + entryName + "Model) -> Int64 {" + newLine
                + newLine
                + "        do {" + newLine
                + newLine
                + "            let databasePath = SQLiteHelper.getInstance().getConnectionPath()" + newLine
                + "            let db : Connection = try Connection(databasePath)" + newLine
                + newLine
                +  "            if model." + keyColumn + " > 0 {" + newLine
                + newLine
                +  "                let query = table.filter(" + keyColumn + " == model." + keyColumn + ")" + newLine
                + newLine
                + "                try db.run( query.update(" + newLine
                + assignments
                + "                ) )" + newLine
                + newLine
                + "                print(\"Updating row - [\\(TABLE_NAME)]\\n\")" + newLine
                + newLine
                + "                return model." + keyColumn + newLine
                + newLine
                + "            } else {" + newLine
                + newLine
                +  "                let insert = table.insert(" + newLine
                + assignments
                + "                )" + newLine
                + newLine
                +  "                let rowid = try db.run( insert )" + newLine
                + newLine
                + "                print(\"Inserting row - [\\(TABLE_NAME)]\\n\")" + newLine
                + newLine
                + "                //return db.lastInsertRowid!" + newLine
                + "                return rowid" + newLine
                + newLine
                + "            }" + newLine
                + newLine
                + "        } catch let error as NSError {" + newLine
                + "            print(\"Error saving [\\(TABLE_NAME)] - \\(error.description)\\n\")" + newLine
                + "        }" + newLine
                + newLine
                +  "        return -1" + newLine
                + "    }" + newLine
                + newLine
                + newLine
                ;

        buffer += out_;

        return (buffer);
    }


    /**
     * Uses the same key rule as save: the last primary-key column, or "id" by default. The
     * generated delete filters on that key and returns true only when at least one row was
     * removed; it returns false when nothing matched or an error was caught.
     */
    private String buildDeleteMethod(final ScriptEntry entry,
                                     final List<ScriptCommand> columnList) {
        String buffer = "";
        String  out_  = "";
        String  keyColumn = "id";

        if (columnList.size() > 0) {
            for (final ScriptCommand command : columnList) {
                if (command.isPrimaryKey())
                    keyColumn = command.getLabel();
            }
        }

        out_    = "    @discardableResult" + newLine
                + "    static func delete(_ delete_id: Int64) -> Bool {" + newLine
                + newLine
                + "        do {" + newLine
                + newLine
                + "            let databasePath = SQLiteHelper.getInstance().getConnectionPath()" + newLine
                + "            let db : Connection = try Connection(databasePath)" + newLine
                + newLine
                + "            let query = table.filter(" + keyColumn + " == delete_id)" + newLine
                + newLine
                + "            let count = try db.run( query.delete() )" + newLine
                + newLine
                + "            print(\"Deleting row - [\\(TABLE_NAME)]\\n\")" + newLine
                + newLine
                + "            return (count > 0)" + newLine
                + newLine
                + "        } catch let error as NSError {" + newLine
                + "            print(\"Error deleting - [\\(TABLE_NAME)] - \\(error.description)\\n\")" + newLine
                + "        }" + newLine
                + newLine
                + "        return false" + newLine
                + "    }" + newLine
                + newLine
                + newLine
                ;

        buffer += out_;

        return (buffer);
    }


    /**
     * Builds findByID. Each column becomes an initializer argument label: row[label], and the
     * query filters on the key column chosen by the same last-primary-key rule. The generated loop
     * overwrites model for each matching row, so the last match is returned; it returns nil when
     * nothing matches or an error is caught.
     */
    private String buildFindByIdMethod(final ScriptEntry entry,
                                       final List<ScriptCommand> columnList) {
        String buffer = "";
        String  out_     = "";
        String  entryName   = AppUtils.capitalize(entry.getLabel());
        String columns    = "";
        String  keyColumn  = "id";

        if (columnList.size() > 0) {
            boolean first = true;

            for (final ScriptCommand command : columnList) {
                if (command.isPrimaryKey())
                    keyColumn = command.getLabel();

                if (!first) {
                    columns += ",\n";
                }

                // For example, a column name gives "name: row[name]". The argument labels are the
                // column labels, in list order, and the Model initializer is called with them.
                columns += "                   " + command.getLabel() + ": row[" + command.getLabel() + "]";

                first = false;
            }

            columns += "\n";
        }

        out_    = "    static func findByID(_ model_id: Int64) -> " + entryName + "Model? {" + newLine + newLine
                +  "        var model: " + entryName + "Model? = nil" + newLine + newLine
                + "        do {" + newLine
                + newLine
                + "            let databasePath = SQLiteHelper.getInstance().getConnectionPath()" + newLine
                + "            let db : Connection = try Connection(databasePath)" + newLine
                + newLine
                + "            let query = table.filter(" + keyColumn  + " == model_id)" + newLine
                + newLine
                + "            for row in try db.prepare( query ) {" + newLine
                + newLine
                + "                model = " + entryName + "Model(" + newLine
                +  columns
                + "                )" + newLine
                + "            }" + newLine
                + newLine
                + "            print(\"Performing Query (by ID) - [\\(TABLE_NAME)]\\n\")" + newLine
                + newLine
                + "        } catch let error as NSError {" + newLine
                + "            print(\"Error finding by ID - [\\(TABLE_NAME)] - \\(error.description)\\n\")" + newLine
                + "        }" + newLine
                + newLine
                + "        return model" + newLine
                + "    }" + newLine
                + newLine
                + newLine
                ;

        buffer += out_;

        return (buffer);
    }


    /**
     * Builds findAll with the same argument list as findByID but no key filter. It prepares the
     * whole table, appends one model per row in the order returned, and returns whatever was
     * collected, or an empty array if the error happens before any row.
     */
    private String buildFindAllMethod(final ScriptEntry entry,
                                      final List<ScriptCommand> columnList) {
        String  buffer = "";
        String  out_     = "";
        String  entryName   = AppUtils.capitalize(entry.getLabel());
        String columns    = "";

        if (columnList.size() > 0) {
            boolean first = true;

            for (final ScriptCommand command : columnList) {
                if (!first) {
                    columns += ",\n";
                }

                columns += "                   " + command.getLabel() + ": row[" + command.getLabel() + "]";

                first = false;
            }

            columns += "\n";
        }

        out_    = "   static func findAll() -> [" + entryName + "Model] {" + newLine + newLine
                + "       var models = [" + entryName + "Model]()" + newLine
                + newLine
                + "       do {" + newLine
                + newLine
                + "           let databasePath = SQLiteHelper.getInstance().getConnectionPath()" + newLine
                + "           let db : Connection = try Connection(databasePath)" + newLine
                + newLine
                + "           for row in try db.prepare( table ) {" + newLine
                + newLine
                + "               let model = " + entryName + "Model(" + newLine
                +  columns
                + "               )" + newLine
                + "               models.append(model)" + newLine
                + "           }" + newLine
                + newLine
                + "           print(\"Performing Query - [\\(TABLE_NAME)]\\n\")" + newLine
                + newLine
                + "       } catch let error as NSError {" + newLine
                + "           print(\"Error finding All - [\\(TABLE_NAME)] - \\(error.description)\\n\")" + newLine
                + "       }" + newLine
                + newLine
                + "       return models" + newLine
                + "   }" + newLine
                + newLine
                + newLine
                ;

        buffer += out_;

        return (buffer);
    }


    /**
     * Sets up the shared fields, runs the builders, then closes the helper. It can run again
     * because each call creates a new helper and reloads the database.
     */
    @Override
    public String generate() {
        String buffer = "";

        // These inherited fields must be set before any builder runs, because buildModelManager
        // queries dbHelper and buildSQLiteHelper reads the database name.
        dbHelper  = new ScriptDatabaseHelper(context);
        database           = dbHelper.loadDatabase(databaseId);
        // The header holds the app_name string resource and the value of
        // AppUtils.getCurrentDateTime. Its text differs on each run even when the database is
        // unchanged.
        String header       = "/* " + newLine
                + " " + context.getResources().getString(R.string.app_name) + newLine
                + " " + AppUtils.getCurrentDateTime() + newLine
                + "* " + newLine
                + "* iOS SQLite.swift Manager Classes for " + database.getName() + " Database" + newLine
                + "*/ " + newLine + newLine;

        // The same list feeds both buildSQLiteHelper and buildModelManagers, so createTables calls
        // a createTable on each Manager class generated below it.
        final List<ScriptEntry> tables                = dbHelper.listTablesInDatabase(databaseId);
        String                  sqliteHelper            = buildSQLiteHelper(tables);
        String                  managerProtocol         = buildManagerProtocol();
        String                  modelManagerStatements  = buildModelManagers(tables);

        // The sections come in a fixed order: header, SQLiteHelper, protocol, then the Manager
        // classes.
        buffer += header + sqliteHelper + managerProtocol + modelManagerStatements;

        // Closing has to come after buildModelManagers, because each Manager still queries
        // dbHelper for its fields.
        if (dbHelper != null) {
            dbHelper.closeDatabase();
        }

        return (buffer);
    }

}
