/*
 * Turns a stored database model into one SQL DDL script for one of six dialects. generate opens a
 * ScriptDatabaseHelper, loads the database record, and joins a database-creation block to one
 * CREATE TABLE block per table. Each table block combines column definitions, a primary key
 * clause, optional inline foreign keys and CREATE INDEX statements, plus sequences for Oracle or
 * generators for Firebird. The relations-together preference puts foreign keys either inside each
 * table body or in ALTER TABLE statements after the last table. Most builders query the inherited
 * dbHelper, which only generate assigns, so they depend on running inside generate.
 */
package com.ixvozo.DBScriptTool.generator.sql;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

import java.util.List;

/**
 * Besides generate assigning dbHelper and database, the builders only return text. Their one other
 * side effect on state is buildColumnDefinition clearing a field's numeric default that does not
 * parse.
 */
public class SqlScriptGenerator extends BaseGenerator {
    // 0 = MySQL, 1 = PostgreSQL, 2 = Oracle, 3 = SQL Server, 4 = Firebird/InterBase, 5 = SQLite
    int dialect = 0;

    // constructor
    public SqlScriptGenerator(Context context, int databaseId, int dialect) {
        // The builders later read context and databaseId, which init receives here.
        super.init(context, databaseId);
        // dialect must be 0 to 5, because every switch in this class handles only those values.
        // Any other value leaves buildColumnDefinition with an empty type array to index.
        this.dialect = dialect;
    }

    // retrieve the body of a table
    private String buildTableBody(int tableId, String tableName) {
        // Both strings stay empty for a table without fields, so the caller's CREATE TABLE gets an
        // empty body between its brackets.
        String sqlBody = "", sqlPrimary = "";
        // The fields that have isPrimaryKey set form the primary key. A composite key lists its
        // columns in the order they come from listFieldsInTable.
        List<ScriptCommand> fieldList = dbHelper.listFieldsInTable(tableId);
        // SQLite's type-0 template already contains "INTEGER PRIMARY KEY", so a table with a
        // type-0 field gets no table-level key clause. Counted once per table.
        boolean sqliteKeyClause = dialect == 5 && dbHelper.countAutoNumericFields(tableId) == 0;

        if (!fieldList.isEmpty()) {
            String sqlFields = "";

            for (ScriptCommand field : fieldList) {
                // Every column line, the last one included, is followed by a comma and newLine.
                // The final pair is cut after the loop.
                sqlFields += buildColumnDefinition(field) + "," + newLine;

                // Key column names are collected with a trailing comma each. MySQL quotes them
                // with backticks, and SQLite adds them only while sqliteKeyClause is true, so a
                // SQLite table with a type-0 field ends with an empty list and no key clause.
                if (field.isPrimaryKey())
                    switch (dialect) {
                        case 5:
                            if (sqliteKeyClause)
                                sqlPrimary += field.getLabel() + ",";
                            break;
                        case 0:
                            sqlPrimary += "`" + field.getLabel() + "`,";
                            break;
                        default:
                            sqlPrimary += field.getLabel() + ",";
                            break;
                    }
            }

            // Drops the last two characters, which are the comma and newLine while newLine is one
            // character, then adds one newLine back. For columns a and b, "a,⏎b,⏎" becomes
            // "a,⏎b⏎".
            sqlBody = sqlFields.substring(0, sqlFields.length() - 2) + newLine;

            if (!sqlPrimary.isEmpty()) {
                // Removes that final newLine so a comma can follow the last column ahead of the
                // key clause.
                sqlFields = sqlBody.substring(0, sqlBody.length() - 1);
                // Cuts the trailing comma, e.g. "`id`,`code`," becomes "`id`,`code`".
                sqlPrimary = sqlPrimary.substring(0, sqlPrimary.length() - 1);

                // The key clause becomes the last body line and ends with newLine, so the callers'
                // closing bracket starts on its own line.
                sqlBody = sqlFields + "," + newLine
                        + buildPrimaryKey(sqlPrimary, tableName) + newLine;
            }

            // add inline foreign key constraints
            if (!AppUtils.getRelationsTogether(context)) {
                // Runs only when foreign keys are not gathered at the end of the script. The
                // opposite preference value makes generate call buildForeignKeys instead.
                String sqlRelations = buildInlineForeignKeys(tableId, tableName);
                // The relations text is empty when no field of this table has a relationship. The
                // body then keeps its single trailing newLine. Each clause brings its own comma.
                if (!sqlRelations.isEmpty())
                    sqlBody = sqlBody.substring(0, sqlBody.length() - 1)
                            + sqlRelations + newLine;
            }
        }

        return sqlBody;
    }

    // retrieve the attributes of a column. Use the machine specific data type.
    private String buildColumnDefinition(ScriptCommand field) {
        // Each column line is indented four spaces and uses the label unquoted. MySQL replaces
        // this with a backticked label below.
        String sqlOutput = "    " + field.getLabel() + " ";
        String[] sqlTypes = new String[] {};

        // Data Type Conversion
        switch (dialect) {
            case 0: // MySQL
                // The encoding is lower-cased with hyphens removed, e.g. "UTF-8" becomes "utf8"
                // and selects utf8_general_ci. Any value other than utf8 or utf16 keeps
                // latin1_swedish_ci. buildCreateTable and buildDatabaseCreation repeat this
                // mapping, so the three stay consistent only if they are changed together.
                String sqlEncode = AppUtils.toLowerCase(AppUtils.getEncodeType(context)).replace("-", "");
                String sqlCollate = "latin1_swedish_ci";
                if (sqlEncode.equals("utf8")) sqlCollate = "utf8_general_ci";
                else if (sqlEncode.equals("utf16")) sqlCollate = "utf16_general_ci";
                sqlOutput = "    `" + field.getLabel() + "` ";
                // Each array holds 18 templates indexed by field.getType(), so all six dialects
                // share one type numbering and a type outside 0–17 throws. The placeholders are
                // (#) for length, ($) for precision and scale, {N} for NOT NULL, {DF} for the bare
                // default, {DFS} for the quoted default and {ID} for identity. MySQL puts the
                // default before NOT NULL, while most other dialects put it after.
                sqlTypes = new String[] {
                    "INT UNSIGNED NOT NULL AUTO_INCREMENT", "SMALLINT{DF}{N}", "INTEGER(#){DF}{N}",
                    "BIGINT{DF}{N}", "DOUBLE($){DF}{N}",
                    "DECIMAL($){DF}{N}", "NUMERIC($){DF}{N}", "TEXT(#){DFS}{N}",
                    "VARCHAR(#) COLLATE " + sqlCollate + "{DFS}{N}", "CHAR(#) COLLATE " + sqlCollate + "{DFS}{N}",
                    "TINYINT(1){DF}{N}", "BIT(1){DF}{N}",
                    "DATE{DFS}{N}", "TIME{DFS}{N}", "DATETIME{DFS}{N}", "TIMESTAMP{DFS}{N}",
                    "BINARY(#)", "BLOB"
                };
                break;
            case 1: // PostgreSQL
                // Type 0 becomes BIGSERIAL, which brings its own sequence, so this dialect gets no
                // separate sequence statements.
                sqlTypes = new String[] {
                        "BIGSERIAL NOT NULL", "SMALLINT{N}{DF}", "INTEGER{N}{DF}",
                        "BIGINT{N}{DF}", "NUMERIC($){N}{DF}",
                        "NUMERIC($){N}{DF}", "MONEY{N}{DF}", "TEXT{N}{DFS}",
                        "VARCHAR(#){N}{DFS}", "CHAR(#){N}{DFS}",
                        "BOOLEAN{N}{DF}", "BIT{N}{DF}",
                        "DATE{N}{DFS}", "TIME{N}{DFS}", "TIMESTAMP{N}{DFS}", "TIMESTAMP{N}{DFS}",
                        "BYTEA", "BYTEA"
                };
                break;
            case 2: // Oracle
                // Type 0 is a plain NUMBER column. Its numbering comes from the sequences that
                // buildCreateTable appends for Oracle only.
                sqlTypes = new String[] {
                        "NUMBER(#) NOT NULL", "SMALLINT{N}{DF}", "NUMBER(#){N}{DF}",
                        "NUMBER(#){N}{DF}", "NUMBER($){N}{DF}",
                        "DECIMAL($){N}{DF}", "NUMBER($){N}{DF}", "VARCHAR2(#){N}{DFS}",
                        "VARCHAR2(#){N}{DFS}", "CHAR(#){N}{DFS}",
                        "BOOLEAN{N}{DF}", "BOOLEAN{N}{DF}",
                        "DATE{N}{DFS}", "TIMESTAMP{N}{DFS}", "DATE{N}{DFS}", "TIMESTAMP{N}{DFS}",
                        "BFILE", "BLOB"
                };
                break;
            case 3: // SQL Server
                // {ID} expands to IDENTITY(1, 1) only for a primary key field, so a type-0 field
                // that is not a key stays a plain INT.
                sqlTypes = new String[] {
                        "INT {ID}", "TINYINT{N}{DF}", "INT{N}{DF}",
                        "BIGINT{N}{DF}", "NUMERIC($){N}{DF}",
                        "DECIMAL($){N}{DF}", "MONEY{N}{DF}", "TEXT{N}{DFS}",
                        "NVARCHAR(#){N}{DFS}", "CHAR(#){N}{DFS}",
                        "BIT{N}{DF}", "BIT{N}{DF}",
                        "DATE{N}{DFS}", "TIME{N}{DFS}", "DATETIME{N}{DFS}", "TIMESTAMP{N}{DFS}",
                        "BINARY", "BINARY"
                };
                break;
            case 4: // Firebird/InterBase
                // Types 10 and 11 have no {N}, so NOT NULL is never written for them. Type 0 is
                // numbered by the generators from buildGenerators.
                sqlTypes = new String[] {
                        "INTEGER NOT NULL", "SMALLINT{N}{DF}", "INTEGER{N}{DF}",
                        "BIGINT{N}{DF}", "NUMERIC($){N}{DF}",
                        "DECIMAL($){N}{DF}", "DECIMAL(18,4){N}{DF}", "VARCHAR(#){N}{DFS}",
                        "VARCHAR(#){N}{DFS}", "CHAR(#){N}{DFS}",
                        "SMALLINT{DF}", "CHAR(1){DF}",
                        "DATE {DFS}", "TIME {DFS}", "TIMESTAMP {DFS}", "TIMESTAMP {DFS}",
                        "BLOB", "BLOB"
                };
                break;
            case 5: // SQLite
                // Type 0 declares the key inline, and date and time types are stored as TEXT, with
                // DATE limited to TEXT(10).
                sqlTypes = new String[] {
                        "INTEGER PRIMARY KEY", "INTEGER{DF}{N}", "INTEGER(#){DF}{N}",
                        "INTEGER(#){DF}{N}", "REAL($){DF}{N}",
                        "REAL($){DF}{N}", "REAL($){DF}{N}", "TEXT(#){DFS}{N}",
                        "TEXT(#){DFS}{N}", "TEXT(#){DFS}{N}",
                        "INTEGER{DF}{N}", "INTEGER{DF}{N}",
                        "TEXT(10){DFS}{N}", "TEXT{DFS}{N}", "TEXT{DFS}{N}", "TEXT{DFS}{N}",
                        "BLOB", "BLOB"
                };
                break;
        }
        // numeric column types: drop a default value that is not a number
        switch (field.getType()) {
            // Cases 0 to 6 fall through to one check, and types 7 and above keep their default as
            // written.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // An empty default skips the parse check entirely.
                if (!field.getDefaultValue().equals("")) {
                    String number = field.getDefaultValue().toString().trim();
                    // Only whether parsing throws matters for the output. On success the stored
                    // text is written, not the parsed number.
                    try {
                        double dResult = 0;
                        int iResult = 0;

                        // Decimal types use Double.parseDouble and the rest use Integer.parseInt.
                        // So "12.5" survives on a decimal type but is cleared on an integer one,
                        // "abc" is cleared on either, and an integer above 2147483647 is cleared
                        // too.
                        if (ColumnTypes.isDecimal(field.getType()))
                            dResult = Double.parseDouble(number);
                        else iResult = Integer.parseInt(number);

                        dResult = dResult + iResult;
                    } catch (Exception ex) {
                        // This changes the passed field object itself, so any later use of that
                        // object sees the empty default.
                        field.setDefaultValue("");
                    }
                }
        } // end data conversion
        // Size 10.2 gives sqlSize "(10)" and, through "%2.1f", a precision of "10.2" that later
        // becomes "(10,2)". Size 10.25 rounds to "(10,3)" and size 8 gives "(8,0)", while 0 or
        // less leaves both empty. The format follows the default locale, so where the decimal
        // separator is already a comma, the later replace changes nothing.
        String sqlSize = "", sqlPrecision = "", sqlNull = "";
        // sqlDefault is the quoted form and sqlDefaultSpecial the bare one: default 5 gives "
        // DEFAULT '5'" and " DEFAULT 5". For MySQL the bare form is swapped for the quoted one
        // unless the default reads null in any case. A quoted default of null becomes " DEFAULT
        // NULL". Identity text is set for every key field but appears only where a template holds
        // {ID}.
        String sqlDefault = "", sqlDefaultSpecial = "", sqlPrimaryKey = "", sqlIdentity = "";

        // column length
        sqlSize = (field.getSize() > 0) ?
                "(" + String.valueOf((int)field.getSize()) + ")" : "";

        // numeric scale
        sqlPrecision = (field.getSize() > 0) ?
                "(" + String.format("%2.1f", field.getSize()) + ")" : "";

        // non-nullable column
        sqlNull = (field.isNotNull()) ? " NOT NULL" : "";

        // default values
        sqlDefault = (field.getDefaultValue() != null && !field.getDefaultValue().equals(""))
                ? " DEFAULT '" + field.getDefaultValue() + "'" : "";
        // It uses the same emptiness test as the quoted form, so both are empty together.
        sqlDefaultSpecial = (field.getDefaultValue() != null && !field.getDefaultValue().equals(""))
                ? " DEFAULT " + field.getDefaultValue() : "";

        // numeric default: quoted for MySQL only, except a null default
        sqlDefaultSpecial = (dialect == 0 && !AppUtils.toLowerCase(field.getDefaultValue()).equals("null"))
                ? sqlDefault : sqlDefaultSpecial;

        // primary column
        sqlPrimaryKey = (field.isPrimaryKey()) ? " PRIMARY KEY" : "";

        // identity attribute
        sqlIdentity = (field.isPrimaryKey()) ? " IDENTITY(1, 1)" : "";

        // numeric scale
        sqlPrecision = sqlPrecision.replace(".", ",");

        // text default value
        sqlDefault = (AppUtils.toLowerCase(field.getDefaultValue()).equals("null")) ?
                " DEFAULT NULL" : sqlDefault;

        // build the column definition
        sqlOutput += sqlTypes[field.getType()];
        // The length is the integer part of the size, e.g. 10.2 gives "(10)". A size of 0 or
        // less removes the brackets altogether.
        sqlOutput = sqlOutput.replace("(#)", sqlSize);
        // Turns ($) into the comma-separated precision, such as "(10,2)", or removes it when the
        // size is 0 or less.
        sqlOutput = sqlOutput.replace("($)", sqlPrecision);
        // The template decides whether NOT NULL lands before or after the default.
        sqlOutput = sqlOutput.replace("{N}", sqlNull);
        // The {DF} pattern includes its closing brace, so this replace leaves {DFS} alone.
        sqlOutput = sqlOutput.replace("{DF}", sqlDefaultSpecial);
        sqlOutput = sqlOutput.replace("{DFS}", sqlDefault);
        sqlOutput = sqlOutput.replace("{PK}", sqlPrimaryKey);
        sqlOutput = sqlOutput.replace("{ID}", sqlIdentity);

        // clear the remaining bits and pieces
        sqlOutput = sqlOutput.replace("(#)", "");
        sqlOutput = sqlOutput.replace("($)", "");
        sqlOutput = sqlOutput.replace("{N}", "");
        sqlOutput = sqlOutput.replace("{DF}", "");
        sqlOutput = sqlOutput.replace("{DFS}", "");
        sqlOutput = sqlOutput.replace("{PK}", "");
        sqlOutput = sqlOutput.replace("{ID}", "");

        // For example, MySQL with utf8, a type-8 field named name of size 50, not null with
        // default x, gives "    `name` VARCHAR(50) COLLATE utf8_general_ci DEFAULT 'x' NOT NULL".
        return sqlOutput;
    }

    // returns the body of the CREATE TABLE statement
    private String buildCreateTable(ScriptEntry table) {
        // sqlDrop stays empty unless the drop-table preference is set, so each branch writes its
        // drop statement only on request.
        String sqlDrop = "";
        String sqlName = table.getLabel();
        String sqlDescription = table.getDescription();
        String sqlCollate = "", sqlEncode = "", sqlTable = "", sqlCreate = "";

        switch (dialect) {
            case 0: // MySQL
                sqlEncode = AppUtils.toLowerCase(AppUtils.getEncodeType(context)).replace("-", "");
                sqlCollate = "latin1_swedish_ci";

                if (sqlEncode.equals("utf8")) {
                    sqlEncode = "utf8";
                    sqlCollate = "utf8_general_ci";
                } else if (sqlEncode.equals("utf16")) {
                    sqlEncode = "utf16";
                    sqlCollate = "utf16_general_ci";
                } else sqlEncode = "latin1";

                // A table with any auto-numbered field gets AUTO_INCREMENT=1 in its table options.
                int autoNumericCount = dbHelper.countAutoNumericFields(table.getId());

                sqlTable += "/* " + newLine
                        + "*  " + sqlName + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop = "DROP TABLE IF EXISTS `" + sqlName + "`;" + newLine;
                // The body ends with newLine, so the closing bracket and engine options start a
                // new line. Indexes follow the statement, and three newLines separate one table
                // from the next.
                sqlCreate = "CREATE TABLE IF NOT EXISTS `" + sqlName + "` ("
                        + newLine + buildTableBody(table.getId(), sqlName)
                        + ") ENGINE=InnoDB  DEFAULT CHARSET=" + sqlEncode
                        + " COLLATE=" + sqlCollate
                        + ((autoNumericCount > 0) ? " AUTO_INCREMENT=1 " : "") + ";" + newLine
                        + buildIndexes(table.getId(), sqlName) + newLine + newLine + newLine;
                sqlTable += sqlDrop + sqlCreate;
                break;
            case 1: // PostgreSQL
                sqlTable += "/* " + newLine
                        + "*  " + sqlName + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop = "DROP TABLE " + sqlName + ";" + newLine;
                sqlCreate = "CREATE TABLE " + sqlName + " (" + newLine
                        + buildTableBody(table.getId(), sqlName)
                        + ");" + newLine + buildIndexes(table.getId(), sqlName) + newLine + newLine + newLine;
                sqlTable += sqlDrop + sqlCreate;
                break;
            case 2: // Oracle
                sqlTable += "/* " + newLine
                        + "*  " + sqlName + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop = "DROP TABLE " + sqlName + ";" + newLine;
                // Oracle alone appends sequences after its indexes, one for each auto-numbered
                // field.
                sqlCreate = "CREATE TABLE " + sqlName + " (" + newLine
                        + buildTableBody(table.getId(), sqlName)
                        + ");" + newLine + buildIndexes(table.getId(), sqlName)
                        + buildSequences(table.getId(), sqlName) + newLine + newLine + newLine;
                sqlTable += sqlDrop + sqlCreate;
                break;
            case 3: // SQL Server
                sqlTable += "/* " + newLine
                        + "*  " + sqlName + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop = "IF EXISTS (SELECT * FROM sys.objects WHERE name = '" + sqlName + "') " + newLine
                            + "   DROP TABLE dbo." + sqlName + "; " + newLine
                            + "GO" + newLine + newLine;
                // The IF NOT EXISTS guard is written only together with the drop block.
                if (AppUtils.getUseDropTable(context))
                    sqlCreate += "IF NOT EXISTS (SELECT * FROM sys.objects WHERE name = '" + sqlName + "') " + newLine;
                // GO after the statement makes the following index statements run as their own
                // batch.
                sqlCreate += "CREATE TABLE dbo." + sqlName + " (" + newLine
                        + buildTableBody(table.getId(), sqlName)
                        + "); " + newLine + "GO" + newLine + buildIndexes(table.getId(), sqlName) + newLine + newLine
                        + newLine;
                sqlTable += sqlDrop + sqlCreate;
                break;
            case 4: // Firebird/InterBase
                // SET TERM changes the statement terminator to ^. This keeps the semicolons inside
                // EXECUTE BLOCK from ending it early, and the terminator is switched back after
                // the generators. Every statement in between ends with ^.
                sqlTable += "/* " + newLine
                        + "*  " + sqlName + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine
                        +  "SET TERM ^ ;" + newLine + newLine;
                // Each of the four drop pieces checks the same preference, so they appear all
                // together or not at all. The table is dropped only if rdb$relations lists it. The
                // SET TERM lines are written either way.
                if (AppUtils.getUseDropTable(context))
                    sqlDrop = "EXECUTE BLOCK AS BEGIN" + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop += "IF (exists(select 1 from rdb$relations where rdb$relation_name = '" + sqlName + "')) THEN " + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop += "    execute statement 'drop table " + sqlName + ";';" + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop += "END^" + newLine + newLine;
                // Indexes and generators come before the SET TERM that restores the semicolon, so
                // they end with ^ as well.
                sqlCreate = "CREATE TABLE " + sqlName + " (" + newLine
                        + buildTableBody(table.getId(), sqlName)
                        + ")^" + newLine + buildIndexes(table.getId(), sqlName) + newLine
                        + buildGenerators(table.getId(), sqlName) + newLine;
                sqlCreate += "SET TERM ; ^" + newLine + newLine + newLine;
                sqlTable += sqlDrop + sqlCreate;
                break;
            case 5: // SQLite
                sqlCreate += "/* " + newLine
                        + "*  " + sqlName + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine;
                if (AppUtils.getUseDropTable(context))
                    sqlDrop = "DROP TABLE IF EXISTS " + sqlName + ";" + newLine;
                // The variable roles are swapped here: the comment header is gathered in
                // sqlCreate, and the result is copied back so the method returns sqlTable like
                // the other branches.
                sqlTable = "CREATE TABLE " + sqlName + " (" + newLine
                        + buildTableBody(table.getId(), sqlName)
                        + ");" + newLine + buildIndexes(table.getId(), sqlName) + newLine + newLine + newLine;
                sqlCreate += sqlDrop + sqlTable;
                sqlTable = sqlCreate; // reuse existing variables
                break;
        }

        return sqlTable;
    }

    // returns an expression for the primary key(s)
    private String buildPrimaryKey(String keyColumns, String tableName) {
        // For example, keys "id,code" for table orders give " PRIMARY KEY (id,code)" for
        // PostgreSQL and " CONSTRAINT PK_orders PRIMARY KEY (id,code)" for Oracle, SQL Server and
        // Firebird. The leading space is the indent of that body line.
        String sqlPrimary = "";

        // MySQL, PostgreSQL and SQLite get an unnamed key, and the rest a constraint named PK_
        // followed by the table name.
        switch (dialect) {
            case 5:
            case 0:
            case 1:
                sqlPrimary = " PRIMARY KEY (" + keyColumns + ")";
                break;
            default:
                sqlPrimary = " CONSTRAINT PK_" + tableName + " PRIMARY KEY (" + keyColumns + ")";
        }

        return sqlPrimary;
    }

    // returns the body of the CREATE INDEX statements
    private String buildIndexes(int tableId, String tblName) {
        // Returns empty when no field is indexed or unique. Otherwise a leading newLine separates
        // the first index from the CREATE TABLE statement.
        String sqlIndex = "";

        List<ScriptCommand> fieldList = dbHelper.listFieldsInTable(tableId);

        for (ScriptCommand field : fieldList) {
            // Fields that are neither indexed nor marked by isUnique get no index. A field
            // marked by isUnique gets a UNIQUE index.
            if (!field.isIndexed() && !field.isUnique()) continue;

            if (sqlIndex.equals(""))
                sqlIndex += newLine;

            // A field that is both indexed and unique gets a single UNIQUE index, not two.
            String sqlUnique = field.isUnique() ? "UNIQUE " : "";

            switch (dialect) {
                // Index names follow idx_<table>_<field>, e.g. idx_orders_code, and MySQL quotes
                // every name with backticks.
                case 0:
                    sqlIndex += "CREATE " + sqlUnique
                            + "INDEX `idx_" + tblName + "_" + field.getLabel() + "` ON `" + tblName + "` (" + "`" + field.getLabel()
                            + "`);" + newLine;
                    break;
                // SQL Server follows each index with GO so it runs as a separate batch.
                case 3:
                    sqlIndex += "CREATE " + sqlUnique
                            + "INDEX idx_" + tblName + "_" + field.getLabel() + " ON " + tblName + " (" + field.getLabel()
                            + ");" + newLine + "GO" + newLine;
                    break;
                default:
                    // Firebird's indexes stand between its SET TERM lines, so they end with ^.
                    sqlIndex += "CREATE " + sqlUnique
                            + "INDEX idx_" + tblName + "_" + field.getLabel() + " ON " + tblName + " (" + field.getLabel()
                            + ")" + (dialect == 4 ? "^" : ";") + newLine;
                    break;
            }
        }

        return sqlIndex;
    }

    // retrieves the body of the CREATE DATABASE statement
    private String buildDatabaseCreation() {
        // Every branch starts with the same comment header: the app name, the dialect's display
        // name, the current date and time, and the description. Only the statements after it
        // differ.
        String sqlDatabase = "";
        String sqlName = database.getName();
        String sqlDescription = database.getDescription();
        String sqlCollate = "", sqlEncode = "";

        switch (dialect) {
            case 0: // MySQL
                // This is the same encoding-to-collation mapping as in buildColumnDefinition, so
                // anything but utf8 or utf16 falls back to latin1.
                sqlEncode = AppUtils.toLowerCase(AppUtils.getEncodeType(context)).replace("-", "");
                sqlCollate = "latin1_swedish_ci";

                if (sqlEncode.equals("utf8")) {
                    sqlEncode = "utf8";
                    sqlCollate = "utf8_general_ci";
                } else if (sqlEncode.equals("utf16")) {
                    sqlEncode = "utf16";
                    sqlCollate = "utf16_general_ci";
                } else sqlEncode = "latin1";

                sqlDatabase = "/* " + newLine
                        + "*  " + context.getResources().getString(R.string.app_name) + newLine
                        + "*  " + DatabaseType.getDisplayName(dialect) + " - " + AppUtils.getCurrentDateTime() + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine
                        + "CREATE DATABASE IF NOT EXISTS `" + sqlName + "`" + newLine
                        + "    DEFAULT CHARACTER SET " + sqlEncode + newLine
                        + "    DEFAULT COLLATE " + sqlCollate + ";" + newLine + newLine
                        + "USE `" + sqlName + "`;" + newLine + newLine + newLine + newLine;
                break;
            case 1: // PostgreSQL
                // PostgreSQL, Oracle and Firebird take the encoding with hyphens removed but its
                // case as returned, e.g. "UTF-8" becomes "UTF8".
                sqlDatabase = "/* " + newLine
                        + "*  " + context.getResources().getString(R.string.app_name) + newLine
                        + "*  " + DatabaseType.getDisplayName(dialect) + " - " + AppUtils.getCurrentDateTime() + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine
                        + "CREATE DATABASE " + sqlName + newLine
                        + "   WITH ENCODING='" + AppUtils.getEncodeType(context).replace("-", "") + "'" + newLine
                        + "   OWNER=postgres" + newLine
                        + "   CONNECTION LIMIT=30" + newLine
                        + "   TABLESPACE=pg_default;" + newLine + newLine + newLine + newLine;
                break;
            case 2: // Oracle
                sqlDatabase = "/* " + newLine
                        + "*  " + context.getResources().getString(R.string.app_name) + newLine
                        + "*  " + DatabaseType.getDisplayName(dialect) + " - " + AppUtils.getCurrentDateTime() + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine
                        + "CREATE DATABASE " + sqlName + newLine
                        + "   LOGFILE  " + sqlName + ".log" + newLine
                        + "   NATIONAL CHARACTER SET " + AppUtils.getEncodeType(context).replace("-", "") + newLine
                        + "   DATAFILE " + sqlName + ".dbf" + newLine
                        + "   AUTOEXTEND ON MAXSIZE 500MB;"
                        + newLine + newLine + newLine + newLine;
                break;
            case 3: // SQL Server
                // File names come from the database name, so shop gives shop.mdf and shop_log.ldf.
                // GO ends the batch before USE switches to the new database.
                sqlDatabase = "/* " + newLine
                        + "*  " + context.getResources().getString(R.string.app_name) + newLine
                        + "*  " + DatabaseType.getDisplayName(dialect) + " - " + AppUtils.getCurrentDateTime() + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine
                        + "CREATE DATABASE " + sqlName + newLine
                        + " ON PRIMARY " + newLine
                        + " ( " + newLine
                        + "     NAME='" + sqlName + "', " + newLine
                        + "     FILENAME='" + sqlName + ".mdf', " + newLine
                        + "     SIZE=3048, " + newLine
                        + "     MAXSIZE=UNLIMITED, " + newLine
                        + "     FILEGROWTH=1024KB " + newLine
                        + " ) " + newLine
                        + " LOG ON " + newLine
                        + " ( " + newLine
                        + "     NAME='" + sqlName + "_log', " + newLine
                        + "     FILENAME='" + sqlName + "_log.ldf', " + newLine
                        + "     SIZE=1024KB, " + newLine
                        + "     MAXSIZE=2048KB, " + newLine
                        + "     FILEGROWTH=10% " + newLine
                        + " ) " + newLine + newLine
                        + "GO " + newLine + newLine
                        + "USE " + sqlName + ";" + newLine + newLine + newLine + newLine;
                break;
            case 4: // Firebird/InterBase
                // The database file is named after the database with .fdb, and CONNECT opens it so
                // the table statements that follow run inside it.
                sqlDatabase = "/* " + newLine
                        + "*  " + context.getResources().getString(R.string.app_name) + newLine
                        + "*  " + DatabaseType.getDisplayName(dialect) + " - " + AppUtils.getCurrentDateTime() + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine
                        + "CREATE DATABASE '" + sqlName + ".fdb'" + newLine
                        + "   USER 'SYSDBA' PASSWORD ''" + newLine
                        + "   PAGE_SIZE 4096" + newLine
                        + "   DEFAULT CHARACTER SET " + AppUtils.getEncodeType(context).replace("-", "") + ";"
                        + newLine + newLine
                        + "CONNECT '" + sqlName + ".fdb';" + newLine + newLine + newLine + newLine;
                break;
            case 5: // SQLite
                sqlDatabase = "/* " + newLine
                        + "*  " + context.getResources().getString(R.string.app_name) + newLine
                        + "*  " + DatabaseType.getDisplayName(dialect) + " - " + AppUtils.getCurrentDateTime() + newLine
                        + "*  " + sqlDescription + newLine
                        + "*/ " + newLine
                        + "-- sqlite3 " + sqlName + ".db" + newLine + newLine
                        + "/* " + newLine + "PRAGMA foreign_keys=ON; " + newLine
                        + ".help " + newLine + ".databases " + newLine + "*/ "
                        + newLine + newLine + newLine + newLine;
                break;
        }

        return sqlDatabase;
    }

    // retrieve the body of the CREATE SEQUENCE statements
    private  String buildSequences(int tableId, String tblName) {
        // For example, table orders with auto-numbered field id gives "CREATE SEQUENCE
        // Seq_orders_id INCREMENT BY 1 START WITH 1;". The result is empty when the table has no
        // such field.
        String sqlSequence = "";

        List<ScriptCommand> fieldList = dbHelper.listAutoNumericFields(tableId);

        for (ScriptCommand field : fieldList) {
            if (sqlSequence.equals(""))
                sqlSequence += newLine;

            sqlSequence += "CREATE SEQUENCE Seq_" + tblName + "_" + field.getLabel()
                    + " INCREMENT BY 1 START WITH 1;" + newLine;
        }

        return sqlSequence;
    }

    // retrieve the body of the CREATE TABLE statements
    private String buildTables() {
        List<ScriptEntry> tableList = dbHelper.listTablesInDatabase(databaseId);
        String sqlTable = "";

        for (ScriptEntry table : tableList) {
            // Each table's block from buildCreateTable is appended in the order
            // listTablesInDatabase returns.
            sqlTable += buildCreateTable(table);

            try {
                // Pauses the calling thread 20 ms per table. An interruption only cuts this pause
                // short, and the loop goes on.
                Thread.sleep(20);
            } catch (InterruptedException interruptED) {}
        }

        return sqlTable;
    }

    // retrieves the body of the CREATE GENERATOR statements
    private String buildGenerators(int tableId, String tblName) {
        // Empty when the table has no auto-numbered field. Otherwise a newLine precedes the first
        // generator.
        String sqlGenerator = "";

        // One generator per type-0 field. The insert trigger is emitted inside a comment, so only
        // the generator and COMMIT take effect. Both end with ^, the terminator SET TERM set.
        List<ScriptCommand> fieldList = dbHelper.listAutoNumericFields(tableId);

        for (ScriptCommand field : fieldList) {
            if (sqlGenerator.equals(""))
                sqlGenerator += newLine;

            // For example, table orders with field id gives "CREATE GENERATOR Gen_orders_id^", and
            // the commented trigger calls GEN_ID(Gen_orders_id, 1).
            sqlGenerator += "CREATE GENERATOR Gen_" + tblName + "_" + field.getLabel() + "^" + newLine + newLine;
            sqlGenerator += "/*" + newLine + "CREATE TRIGGER BI_" + tblName + " FOR " + tblName + newLine
                    + "    ACTIVE BEFORE INSERT" + newLine + "AS" + newLine + "BEGIN" + newLine
                    + "    IF (NEW." + field.getLabel() + " IS NULL) or (NEW." + field.getLabel() + " = 0) THEN" + newLine
                    + "        NEW." + field.getLabel() + " = GEN_ID(Gen_" + tblName + "_" + field.getLabel() + ", 1);" + newLine
                    + "END" + newLine + "*/" + newLine + "COMMIT^" + newLine;
        }

        return sqlGenerator;
    }

    // returns the ALTER TABLE statements that add the foreign keys
    private String buildForeignKeys() {
        // Walks every table, each of its fields and each relationship listed for that field, and
        // writes one ALTER TABLE per relationship with that field as the referencing column.
        String sqlRelation = "";
        String sqlTicks = "";

        // Only MySQL quotes names, and even then the referenced table name is left unquoted.
        if (dialect == 0) {
            sqlTicks = "`";
        }

        List<ScriptEntry> tableList = dbHelper.listTablesInDatabase(databaseId);

        if (!tableList.isEmpty()) {
            for (ScriptEntry table : tableList) {
                int tableId = table.getId();
                String tableName = table.getLabel();
                List<ScriptCommand> fieldList = dbHelper.listFieldsInTable(tableId);

                if (!fieldList.isEmpty()) {
                    for (ScriptCommand field : fieldList) {
                        String fieldName = field.getLabel();
                        // Relationships are fetched by field id, and a field without any is
                        // skipped by the check below.
                        List<ScriptParameter> relationList = dbHelper.listRelationshipsToField(field.getId());

                        if (!relationList.isEmpty()) {
                            for (ScriptParameter relationship : relationList) {
                                // The referenced column is loaded by getTableField1, and its table by
                                // that column's getTableId.
                                ScriptCommand fieldPrimary = dbHelper.loadField(relationship.getTableField1());
                                ScriptEntry tablePrimary = dbHelper.loadTable(fieldPrimary.getTableId());
                                String fieldPrimaryName = fieldPrimary.getLabel();
                                String tablePrimaryName = tablePrimary.getLabel();
                                // Type 3 wraps the whole statement in a block comment, so it is
                                // kept but not run. For onDelete and onUpdate, 1 means CASCADE, 2
                                // means RESTRICT, and other values add nothing; SQLite gets no
                                // constraint name. Example: "ALTER TABLE `orders` ADD  CONSTRAINT
                                // fk_cust FOREIGN KEY (`customer_id`) REFERENCES customers(`id`)
                                // ON DELETE CASCADE;".
                                sqlRelation +=
                                        (relationship.getType() == 3 ? "/*" : "")
                                        + "ALTER TABLE " + sqlTicks + tableName + sqlTicks
                                        + " ADD "
                                        + (dialect == 5 ? "" : " CONSTRAINT fk_" + relationship.getName())
                                        + " FOREIGN KEY (" + sqlTicks + fieldName + sqlTicks + ") REFERENCES " + tablePrimaryName
                                        + "(" + sqlTicks + fieldPrimaryName + sqlTicks + ")"
                                        + (relationship.getOnDelete() == 1 ? " ON DELETE CASCADE" :
                                        (relationship.getOnDelete() == 2 ? " ON DELETE RESTRICT" : ""))
                                        + (relationship.getOnUpdate() == 1 ? " ON UPDATE CASCADE" :
                                        (relationship.getOnUpdate() == 2 ? " ON UPDATE RESTRICT" : ""))
                                        + ";" + (relationship.getType() == 3 ? "*/" : "") + newLine;
                            }
                        }
                    }
                }

                // This is the same 20 ms per-table pause as in buildTables.
                try { Thread.sleep(20); } catch (InterruptedException interruptED) {}
            }
        }

        return sqlRelation;
    }

    // retrieve the body of an inline relationship
    private String buildInlineForeignKeys(int tableId, String tblName) {
        // Uses the same walk and clause rules as buildForeignKeys, limited to one table, and
        // produces clauses meant to sit inside the CREATE TABLE brackets.
        String sqlRelation = "";
        String sqlTicks = "";

        if (dialect == 0) {
            sqlTicks = "`";
        }

        List<ScriptCommand> fieldList = dbHelper.listFieldsInTable(tableId);

        if (!fieldList.isEmpty()) {
            for (ScriptCommand field : fieldList) {
                String fieldName = field.getLabel();
                List<ScriptParameter> relationList = dbHelper.listRelationshipsToField(field.getId());

                // An example clause is a comma, newLine, then "CONSTRAINT fk_cust FOREIGN KEY
                // (customer_id) REFERENCES customers(id)" with no indent. It carries no closing
                // newLine, because buildTableBody adds that.
                for (ScriptParameter relationship : relationList) {
                    ScriptCommand fieldPrimary = dbHelper.loadField(relationship.getTableField1());
                    ScriptEntry tablePrimary = dbHelper.loadTable(fieldPrimary.getTableId());
                    String fieldPrimaryName = fieldPrimary.getLabel();
                    String tablePrimaryName = tablePrimary.getLabel();

                    // Each clause starts with a comma and newLine so clauses can be joined. A
                    // disabled clause puts that comma inside its comment as well.
                    sqlRelation += (relationship.getType() == 3 ? "/*" : "") + "," + newLine
                            + (dialect == 5 ? "" : "CONSTRAINT fk_" + relationship.getName())
                            + " FOREIGN KEY (" + sqlTicks + fieldName + sqlTicks + ") REFERENCES " + tablePrimaryName
                            + "(" + sqlTicks + fieldPrimaryName + sqlTicks + ")"
                            + (relationship.getOnDelete() == 1 ? " ON DELETE CASCADE" :
                            (relationship.getOnDelete() == 2 ? " ON DELETE RESTRICT" : ""))
                            + (relationship.getOnUpdate() == 1 ? " ON UPDATE CASCADE" :
                            (relationship.getOnUpdate() == 2 ? " ON UPDATE RESTRICT" : ""))
                            + (relationship.getType() == 3 ? "*/" : "");
                }

                // Pauses 10 ms only after fields that had relationships.
                if (relationList.size() > 0) {
                    try { Thread.sleep(10); } catch (InterruptedException interruptED) {}
                }
            }
        }

        // An empty result stays empty, so buildTableBody adds nothing.
        return sqlRelation;
    }

    // generate the script
    @Override
    public String generate() {
        // A new helper is opened on each call and closed at the end, so generate can run more than
        // once. The builders below use this helper.
        dbHelper = new ScriptDatabaseHelper(context);
        // buildDatabaseCreation reads the name and description from this record, so the load must
        // come before it.
        database = dbHelper.loadDatabase(databaseId);

        // The database block comes first, then the table blocks in list order.
        String sqlScript = buildDatabaseCreation() + buildTables();

        // With the preference on, buildTableBody wrote no inline keys, and all ALTER TABLE
        // statements follow the last CREATE TABLE in the script.
        if (AppUtils.getRelationsTogether(context)) {
            String sqlRelation = buildForeignKeys();

            sqlScript += newLine + sqlRelation;
        }

        // close the database
        if (dbHelper != null)
            dbHelper.closeDatabase();

        // Returns the whole script as text; nothing is written to storage here.
        return sqlScript;
    }

    // retrieve the name of this dialect
    public String getDialectName() {
        // This is the same display name that buildDatabaseCreation writes into the script header.
        return DatabaseType.getDisplayName(dialect);
    }
}
