package com.ixvozo.DBScriptTool.generator;

import android.content.Context;

import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;

/**
 * Common state of the generators: the context, the stored database they read and the helper
 * that reads it. Each generator opens the helper in generate() and closes it when done.
 */
public abstract class BaseGenerator {

    protected Context context;
    protected int databaseId;
    protected ScriptDatabaseHelper dbHelper;
    protected DatabaseInfo database;

    protected String newline = GeneratorConstants.NEW_LINE;
    protected String newLine = GeneratorConstants.NEW_LINE;

    public BaseGenerator() {
    }

    public void init(Context context, int id) {
        this.context = context;
        this.databaseId = id;
    }

    // the generated text
    public abstract String generate();

    /**
     * SQL dialects, in the order of the type_database list.
     */
    public static class DatabaseType {
        private static final String[] NAMES = { "MySQL", "PostgreSQL", "Oracle", "SQL Server", "Firebird", "SQLite" };

        public static String getDisplayName(int dialect) {
            return (dialect >= 0 && dialect < NAMES.length) ? NAMES[dialect] : "";
        }
    }

    /**
     * Field type codes 0..17, in the order of the type_field list.
     */
    public static class ColumnTypes {
        private static final String[] NAMES = { "AutoNumeric", "SmallInt", "Integer", "BigInt", "Numeric",
                "Decimal", "Currency", "Text", "VarChar", "Char", "Boolean", "Bit", "Date", "Time", "DateTime",
                "TimeStamp", "Binary", "Blob" };

        public static String getTypeName(int type) {
            return (type >= 0 && type < NAMES.length) ? NAMES[type] : "";
        }

        // NUMERIC, DECIMAL, CURRENCY
        public static boolean isDecimal(int type) {
            return type >= 4 && type <= 6;
        }

        // DATE, DATETIME
        public static boolean isDate(int type) {
            return type == 12 || type == 14;
        }

        // TIME, TIMESTAMP
        public static boolean isTime(int type) {
            return type == 13 || type == 15;
        }
    }
}
