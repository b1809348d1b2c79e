/*
 * Builds one text script of insert, update and delete stored procedures for every table of a saved
 * database design, in the SQL dialect picked by dbType. generate opens a ScriptDatabaseHelper,
 * loads the database record, joins a header comment to the three procedure texts of each table,
 * then closes the helper. Each procedure builder asks getAutoIncrementColumn for the identifier
 * column. When one exists, the builder switches on dbType to a dialect template filled in by the
 * column helpers, which each query the helper again. The shared state is dbType plus the inherited
 * dbHelper and database, and generate must set both of those before any builder runs.
 */
package com.ixvozo.DBScriptTool.storedprocs;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

/**
 * generate and getDbTypeName are the public entry points; every private method returns a piece of
 * script text that its caller joins, and none of them writes to shared state.
 */
public class ScriptGenerator extends BaseGenerator  {
    
    // Database Type
    int dbType;
    
    /**
     * Creates a stored procedure generator for the given database and database type.
     */    
    public ScriptGenerator(Context context, int databaseId, int dbType) {
        // init gets the context and database id that generate reads later. dbType is the only
        // state this class adds, and it is stored with no range check, so a value outside the
        // DbType constants reaches every switch below.
        this.init(context, databaseId);
        
        // Every builder's switch and the type table in getColumnDefinition read this value when
        // generate runs, so the dialect is fixed for the whole script.
        this.dbType = dbType;
    }
    
    /**
     * @param tableId = Table identifier
     * @return Return field name first identifier field for specified table
     */

    private String getAutoIncrementColumn(int tableId) {
        // An empty string is the not-found marker, and each procedure builder tests
        // idField.equals("") to choose its notice comment. Example: auto-number fields Counter
        // (key flag 0) and Id (key flag 1) give "Id"; auto-number fields with no key flag of 1
        // give "".
        String result = "";

        // Only auto-number fields are searched, and among them the first primary key wins; later
        // ones are ignored.
        List<ScriptCommand> fields = this.dbHelper.listAutoNumericFields(tableId);

        // An empty list skips the loop and returns "" at once.
        if (!fields.isEmpty()) {

            for (ScriptCommand field : fields) {
                // IF Id Identifier exit.
                if (field.getPrimaryKey() == 1) {
                    // Only first value.
                    result = result + field.getLabel();
                    break;
                }
            }
        }
        return result;
    }


    private String createSequences(int tableId, String tableName) {
        String result = "";

        List<ScriptCommand> fields = this.dbHelper.listAutoNumericFields(tableId);

        // One sequence is written for every auto-number field, not only the identifier.
        for (ScriptCommand field : fields) {

            // result is empty only before the first sequence, so one newline comes before the
            // block; with no auto-number fields the method returns "" and adds nothing.
            if (result.equals("")) {
                result = result + newline;
            }
            String format = "/*";
            format = format + " CREATE SEQUENCE Seq_" + tableName + "_" + field.getLabel() + " INCREMENT BY 1 START WITH 1;";
            format = format + " */" + newline;

            result = result + format;
        }
        return result;
    }
    
    /**
     * @param tableId         table
     * @param include_id      include the identifier column
     * @param variablePrefix  prefix for variables
     */

    private String getColumnList(int tableId, String tableName, Boolean include_id, String variablePrefix) {
        // Column order follows listFieldsInTable. A column list and a value list built by two
        // calls line up only when both calls skip or keep the same fields. An empty field list
        // returns "" without trimming.
        String result = "";

        List<ScriptCommand> fields = this.dbHelper.listFieldsInTable(tableId);

        if (!fields.isEmpty()) {
            // Generate all columns
            for (ScriptCommand field : fields) {
                // The primary key is the identifier; it is written only when include_id is true,
                // while every other field is always written.
                if (field.getPrimaryKey() == 1) {
                    // With include_id false the key is skipped without a trace, so a table whose
                    // only field is the key yields "" and the builders write empty parentheses.
                    if (include_id) {
                        // Include table identifier
                        result = result + variablePrefix + field.getLabel() + ", ";
                    }
                } else {
                    // The prefix is put straight before the label, so prefix "@" gives "@Name",
                    // ":m" gives ":mName" and "" gives the bare column name "Name".
                    result = result + variablePrefix + field.getLabel() + ", ";
                }
            }
            // Drops the trailing ", ". Example with Id (primary key), Name and Age, include_id false
            // and prefix "m": "mName, mAge". If only an identifier was skipped the result stays
            // "".
            if (result.length() > 2) {
                result = result.substring(0, result.length() - 2);
            }
        }
        return result;
    }
    
    /**
     * Builds the "field=prefixfield" assignments for the non-identifier fields.
     */

    private String getUpdateAssignments(int tableId, String tableName, String varPrefix) {
        // Builds the SET clause that every update template uses, with the same prefix its
        // parameter list used, so each right side names a procedure parameter.
        String result = "";

        List<ScriptCommand> fields = this.dbHelper.listFieldsInTable(tableId);

        // With no fields at all the method returns "", and the update template then writes SET
        // with nothing after it.
        if (!fields.isEmpty()) {

            for (ScriptCommand field : fields) {
                // Only non-key fields become assignments; the identifier (primary key) is kept for the
                // WHERE clause. Example with prefix "m": "Name=mName, Age=mAge".
                if (field.getPrimaryKey() == 0) {

                    // Only a key flag of exactly 0 counts here, while getColumnList treats every
                    // flag other than 1 as a plain field, so a field with any other flag value
                    // appears in insert lists but not in update assignments.
                    result = result + field.getLabel() + "=" + varPrefix + field.getLabel() + ", ";
                }
            }
            // Trimming needs more than two characters, which means at least one assignment was
            // written.
            if (result.length() > 2) {
                result = result.substring(0, result.length() - 2);
            } else {
                // When fields exist but all are keys, the SET clause receives this marker so
                // the gap shows in the script; an empty field list returns "" without it.
                result = "/* ### Error: Please, Add more fields ### */";
            }
        }
        return result;
    }
    
    /**
     * Define the type fields
     */

    private String getColumnDefinitions(int tableId, String tableName, String variablePrefix, boolean keepTrailingComma) {
        // Joins one definition line per field, key included, in listFieldsInTable order; each line
        // comes from getColumnDefinition ending in a comma and a newline. Because the key is
        // included, the prefix plus the identifier exists as a parameter, and the update WHERE
        // clauses and the Firebird insert refer to it.
        List<ScriptCommand> fields = dbHelper.listFieldsInTable(tableId);
        String result = "";

        // With no fields the method returns "", and the builders then write only their OUT
        // parameters, or nothing, between the parentheses.
        if (!fields.isEmpty()) {
            for (ScriptCommand field : fields) {
                result = result + getColumnDefinition(field, tableName, variablePrefix);
            }
            // With keepTrailingComma false the last two characters are cut and a newline put back; the
            // two match a comma plus a one-character newline, e.g. "        mAge INT," then ends
            // without its comma. With true the comma stays so the caller can append its OUT
            // parameters.
            if ((result.length() > 2) && (!keepTrailingComma)) {
                result = result.substring(0, result.length() - 2);
                // Adding the newline back keeps the closing parenthesis that the builders append
                // on a line of its own.
                result += newline;
            }
        }
        return result;
    }
    
    /**
     * Define type and sizes in function of Data Base type
     */

    private String getColumnDefinition(ScriptCommand field, String tableName, String variablePrefix) {

        String format = "";
        String[] format_types = new String[0];

        // Each table holds 18 SQL types indexed by field.getType(), so the type must be 0 to 17
        // and one index must mean the same kind of column in all five tables. The cases are
        // the DbType constants; any other dbType leaves format_types
        // empty and the lookup throws ArrayIndexOutOfBoundsException.
        switch (dbType) {
            // MySQL uses native types with width tokens: (#) takes the whole-number size and ($)
            // the one-decimal size. Example: field Name, type index 8, size 50 and prefix m
            // becomes "        mName VARCHAR(50)," followed by a newline.
            case DbType.mysql:
                format = "        {p}{f}";
                format_types = new String[]{"INT UNSIGNED", 
                    "SMALLINT", "INTEGER(#)", "BIGINT", "DOUBLE($)", "DECIMAL($)", "NUMERIC($)", 
                    "TEXT(#)", "VARCHAR(#)", "CHAR(#)", 
                    "TINYINT(1)", "BIT(1)", 
                    "DATE", "TIME", "DATETIME", "TIMESTAMP", 
                    "BINARY(#)", "BLOB"};
                break;
            // PostgreSQL keeps a width only on NUMERIC, VARCHAR and CHAR; TEXT, MONEY, BYTEA and
            // the other entries carry no token, so the size of such a field never shows in the
            // script.
            case DbType.postgresql:
                format = "        {p}{f}";
                format_types = new String[]{"BIGSERIAL", 
                    "SMALLINT", "INTEGER", "BIGINT", "NUMERIC($)", "NUMERIC($)", "MONEY",
                    "TEXT", "VARCHAR(#)", "CHAR(#)",
                    "BOOLEAN", "BIT", 
                    "DATE", "TIME", "DATE", "TIMESTAMP",
                    "BYTEA", "BYTEA"};
                break;
            // Every Oracle entry is the same %TYPE anchor, so the parameter takes its type from
            // the table column, and field.getType() only has to be a valid index. Example with
            // table Person, prefix m and field Age: "        mAge Person.Age%TYPE,".
            case DbType.oracle:
                format = "        {p}{f}";
                format_types = new String[]{"{t}{f}%TYPE",
                    "{t}{f}%TYPE", "{t}{f}%TYPE", "{t}{f}%TYPE", "{t}{f}%TYPE", "{t}{f}%TYPE", "{t}{f}%TYPE", 
                    "{t}{f}%TYPE", "{t}{f}%TYPE", "{t}{f}%TYPE", 
                    "{t}{f}%TYPE", "{t}{f}%TYPE", 
                    "{t}{f}%TYPE", "{t}{f}%TYPE", "{t}{f}%TYPE", "{t}{f}%TYPE", 
                    "{t}{f}%TYPE", "{t}{f}%TYPE"};
                break;
            // Only NUMERIC, DECIMAL, VARCHAR and CHAR carry width tokens for SQL Server, and
            // BINARY is written without a length.
            case DbType.sqlServer:
                format = "        {p}{f}";
                format_types = new String[]{"INT", 
                    "TINYINT", "INT", "BIGINT", "NUMERIC($)", "DECIMAL($)", "MONEY", 
                    "TEXT", "VARCHAR(#)", "CHAR(#)", 
                    "BIT", "BIT", 
                    "DATE", "TIME", "DATETIME", "TIMESTAMP",
                    "BINARY", "BINARY"};
                break;
            // Firebird maps both indexes 7 and 8 to VARCHAR(#) and writes index 6 as the fixed
            // DECIMAL(18,4), which has no token, so the field size does not affect it.
            case DbType.firebird:
                format = "        {p}{f}";
                format_types = new String[]{"INTEGER", 
                    "SMALLINT", "INTEGER", "BIGINT", "NUMERIC($)", "DECIMAL($)", "DECIMAL(18,4)",
                    "VARCHAR(#)", "VARCHAR(#)", "CHAR(#)", 
                    "SMALLINT", "CHAR(1)",
                    "DATE", "TIME", "TIMESTAMP", "TIMESTAMP",
                    "BLOB", "BLOB"};
                break;
        }

        // Both widths stay empty when the size is zero or negative, so the tokens are later
        // replaced by nothing and VARCHAR(#) becomes a bare VARCHAR.
        String widthNumeric = "";
        String widthTotal = "";

        if (field.getSize() > 0.0) {
            // The whole-number width cuts off the fraction: a size of 10.7 gives "(10)".
            widthNumeric = "(" + String.valueOf((int) field.getSize())+")";
            // The decimal width is formatted with one fractional digit and its point turned into a
            // comma, so size 10.2 gives "(10,2)" and size 8 gives "(8,0)"; DECIMAL($) then reads
            // DECIMAL(10,2). %2.1f uses the default locale, and if that locale already writes a
            // comma, the replace leaves it as it is.
            widthTotal = String.format("(" + "%2.1f" + ")", field.getSize());
            widthTotal = widthTotal.replace(".", ",");
        }
        
        // Retrieve the type value/ ID
        format = format + " " + format_types[field.getType()];
        // The replacements run in a set order: width tokens first, then {t}, {p} and {f}. Example
        // for SQL Server with prefix @, field Price, type index 4 and size 10.2: "        {p}{f}
        // NUMERIC($)" becomes "        @Price NUMERIC(10,2)".
        format = format.replace("(#)", widthNumeric);          //  size of Field, EXAMPLE: (Type: VARCHAR(#)) 
        format = format.replace("($)", widthTotal);             //  size of Field, EXAMPLE: (Type: DECIMAL($))
        format = format.replace("{t}", tableName+".");  // Table Name
        format = format.replace("{p}", variablePrefix); // Variable Prefix
        format = format.replace("{f}", field.getLabel());   // Field Name
        // This second pass removes any token still in the text, such as one brought in by a table
        // name, prefix or field label put in above, so no placeholder reaches the script.
        format = format.replace("(#)", "");
        format = format.replace("($)", "");
        format = format.replace("{t}", "");
        format = format.replace("{p}", "");
        format = format.replace("{f}", "");
        // Every line ends in a comma and a newline; getColumnDefinitions trims the last one or
        // keeps it, depending on what follows the list.
        format = format + "," + newline;
        
        return format;
    }

    /**
     * Builds the insert stored procedure for a table.
     */

    private String buildInsertProcedure(ScriptEntry table) {
        // Reads the database name, table name and description once per table. idField decides
        // between a notice comment and a dialect template; the Oracle and Firebird templates also
        // put it into sequence or generator names and into the m<identifier> variable.
        String result = "";
        String dbName = database.getName();
        String tableName = table.getLabel();
        String tableDescription = table.getDescription();
        // getAutoIncrementColumn queries the helper, so each builder runs its own lookup and every
        // template then reuses the result.
        String idField = getAutoIncrementColumn(table.getId());

        // This branch does not look at dbType, so it produces the notice even when dbType matches
        // no case.
        if (idField.equals("")) {
            // No Ids fields exists. Without KeyIdentifier field.
                result = "/* " + newline
                                + "*  Stored Procedure for Insert - " + dbName + "." + tableName + newline
                                + "*  ### This feature requires an autonumeric (or equivalent) ID field with the primary key attribute enabled to function properly ### " + newline
                                + "*/ " + newline + newline + newline;
        } else {
            // A dbType outside the five constants matches no case and returns "", so the table
            // adds nothing for insert.
            switch (dbType) {
                // The parameters come from getColumnDefinitionsJoined with prefix m, so every
                // field becomes an IN parameter, and the trailing comma that is kept lets out_id
                // and error_msg follow. out_id starts at -1 and is then set from LAST_INSERT_ID(),
                // the auto-increment value made by the insert on this connection.
                case DbType.mysql:
                    // The column list here includes the identifier and VALUES opens with NULL, so
                    // the NULL lands on the identifier only while the primary key field is the first
                    // one returned by listFieldsInTable. DELIMITER // lets the semicolons inside
                    // the body pass through until END //, and DELIMITER ; restores the default
                    // afterwards. The continue handlers only set error, so execution reaches the
                    // IF error block that picks ROLLBACK or COMMIT.
                    result = "/* " + newline
                            + "*  Stored Procedure for Insert - " + dbName + "." + tableName + newline
                            + "*  " + tableDescription + newline
                            + "*/ " + newline
                            + "DROP PROCEDURE IF EXISTS SP_" + tableName + "_Insert; " + newline + newline
                            + "DELIMITER // " + newline
                            + "CREATE PROCEDURE SP_" + tableName + "_Insert" + newline
                            + "(" + newline
                            + getColumnDefinitionsJoined(table.getId(), tableName, "m")
                            + "        OUT out_id INT, " + newline
                            + "        OUT error_msg VARCHAR(500)" + newline
                            + ") " + newline
                            + "BEGIN " + newline
                            + newline
                            + "        /*" + newline
                            + "        DECLARE examplevar1 INT;" + newline
                            + "        DECLARE examplevar2 VARCHAR(100);" + newline
                            + "        */" + newline
                            + newline
                            + "        DECLARE error BOOLEAN DEFAULT FALSE;" + newline
                            + "        DECLARE CONTINUE HANDLER FOR SQLEXCEPTION SET error = TRUE; " + newline
                            + "        DECLARE CONTINUE HANDLER FOR `Constraint Violation` SET error = TRUE;" + newline
                            + newline
                            + "        SET error_msg = '';" + newline
                            + "        SET out_id = -1;" + newline
                            + newline
                            + "        START TRANSACTION;" + newline
                            + newline
                            + "        INSERT INTO " + tableName + "(" + getColumnList(table.getId(), tableName, true, "") + ") " + newline
                            + "                VALUES(NULL, " + getColumnList(table.getId(), tableName, false, "m") + ");" + newline
                            + newline
                            + "        SET out_id  = LAST_INSERT_ID(); " + newline
                            + newline
                            + "        IF error THEN " + newline
                            + "                ROLLBACK;" + newline
                            + "                SET error_msg = 'Error';" + newline
                            + "        ELSE" + newline
                            + "                COMMIT;    " + newline
                            + "        END IF;" + newline
                            + "END //" + newline
                            + "DELIMITER ;" + newline
                            + newline + newline + newline;
                    break;
                // The function body sits between $$ markers, so its single quotes need no
                // escaping. RETURNS int gives out_id back as the function result instead of
                // through OUT parameters, and the exception branch sets it to -1.
                case DbType.postgresql:
                    // The identifier is left out of the column list so the database fills it, and
                    // LASTVAL() reads the last sequence value handed out in the session.
                    // keepTrailingComma false drops the final comma because nothing follows the field
                    // parameters.
                    result = "/* " + newline
                            + "*  Stored Procedure for Insert - " + dbName + "." + tableName + newline
                            + "*  " + tableDescription + newline
                            + "*/ " + newline
                            + "CREATE OR REPLACE FUNCTION SP_" + tableName + "_Insert" + newline
                            + "(" + newline
                            + getColumnDefinitions(table.getId(), tableName, "m", false)
                            + ") RETURNS int AS $$ " + newline
                            + "DECLARE " + newline
                            + "        out_id int;" + newline
                            + "BEGIN " + newline
                            + newline
                            + "        BEGIN;" + newline
                            + newline
                            + "        INSERT INTO " + tableName + "(" + getColumnList(table.getId(), tableName, false, "") + ") " + newline
                            + "                VALUES(" + getColumnList(table.getId(), tableName, false, "m") + ");" + newline
                            + newline
                            + "        SET out_id = SELECT LASTVAL(); " + newline
                            + newline
                            + "        COMMIT; " + newline
                            + newline
                            + "        EXCEPTION WHEN OTHERS THEN" + newline
                            + "                SET out_id = -1;" + newline
                            + "                ROLLBACK;" + newline
                            + "        END;" + newline
                            + newline
                            + "        RETURN out_id;" + newline
                            + "END;" + newline
                            + "$$ LANGUAGE plpgsql;" + newline
                            + newline + newline + newline;
                    break;
                // The sequence text from createSequences comes first, then the procedure. The body
                // reads the next value of Seq_<table>_<identifier> into m_ID and inserts it by
                // name before the other columns. Example with key Id and fields Id, Name, Age:
                // INSERT INTO Person(Id, Name, Age) VALUES(m_ID, mName, mAge).
                case DbType.oracle:
                    // Since the CREATE SEQUENCE lines are written inside comments, the NEXTVAL
                    // call needs a sequence of that name to already exist. Any error sets m_MSG to
                    // 'Error' and m_ID to -1, then rolls back.
                    result = createSequences(table.getId(), tableName) + newline + newline
                            + "/* " + newline
                            + "*  Stored Procedure for Insert - " + dbName + "." + tableName + newline
                            + "*  " + tableDescription + newline
                            + "*/ " + newline
                            + "CREATE OR REPLACE PROCEDURE SP_" + tableName + "_Insert" + newline
                            + "(" + newline
                            + getColumnDefinitionsJoined(table.getId(), tableName, "m")
                            + "        m_ID OUT NUMBER, " + newline
                            + "        m_MSG OUT VARCHAR2" + newline
                            + ") IS " + newline
                            + "/*        mExampleField1 Table1.Field1%TYPE;        */" + newline
                            + "/*        mExampleField2 NUMBER;                    */" + newline
                            + "BEGIN " + newline
                            + "    m_MSG := ' ';" + newline
                            + newline
                            + "    SELECT Seq_" + tableName + "_" + idField + ".NEXTVAL INTO m_ID FROM DUAL;" + newline
                            + newline
                            + "    INSERT INTO " + tableName + "(" + idField + ", " + getColumnList(table.getId(), tableName, false, "") + ") " + newline
                            + "            VALUES(m_ID, " + getColumnList(table.getId(), tableName, false, "m") + ");" + newline
                            + newline
                            + "    COMMIT; " + newline
                            + newline
                            + "EXCEPTION " + newline
                            + "    WHEN OTHERS THEN" + newline
                            + "        m_MSG := 'Error';" + newline
                            + "        m_ID := -1;" + newline
                            + "        --DBMS_OUTPUT.PUT_LINE(m_MSG);" + newline
                            + "        ROLLBACK;" + newline
                            + "        --pause;" + newline
                            + "END; " + newline
                            + newline + newline + newline;
                    break;
                // GO ends a batch in SQL Server tools, and CREATE PROCEDURE has to start its own
                // batch, so the conditional DROP sits in the batch before it.
                case DbType.sqlServer:
                    // The key is left out of the INSERT columns, and SCOPE_IDENTITY() returns the
                    // identity value made in this scope. @err_val adds @@ERROR, and only a total
                    // of 0 commits; otherwise transaction t_Insert rolls back and @Out_Id becomes
                    // -1.
                    result = "/* " + newline
                            + "*  Stored Procedure for Insert - " + dbName + "." + tableName + newline
                            + "*  " + tableDescription + newline
                            + "*/ " + newline
                            + "IF EXISTS (SELECT * FROM sys.objects WHERE id = object_id(N'[dbo].[SP_" + tableName + "_Insert]') and OBJECTPROPERTY(id, N'IsProcedure') = 1) " + newline
                            + "    DROP PROCEDURE dbo.SP_" + tableName + "_Insert " + newline
                            + "GO" + newline
                            + newline
                            + "CREATE PROCEDURE dbo.SP_" + tableName + "_Insert" + newline
                            + "(" + newline
                            + getColumnDefinitionsJoined(table.getId(), tableName, "@")
                            + "        @Out_Id INT OUTPUT, " + newline
                            + "        @Error_msg VARCHAR(500) OUTPUT" + newline
                            + ") AS " + newline
                            + newline
                            + "DECLARE @err_val INT" + newline
                            + "SET @err_val = 0" + newline
                            + newline
                            + "SET @Out_Id = 0" + newline
                            + "SET @Error_msg = ''" + newline
                            + newline
                            + "BEGIN TRANSACTION t_Insert" + newline
                            + newline
                            + "        INSERT INTO " + tableName + " (" + getColumnList(table.getId(), tableName, false, "") + ")" + newline
                            + "                VALUES (" + getColumnList(table.getId(), tableName, false, "@") + ")" + newline
                            + newline
                            + "        SET @Out_Id = SCOPE_IDENTITY()" + newline
                            + newline
                            + "        SET @err_val = @err_val + @@ERROR" + newline
                            + newline
                            + "IF @err_val = 0" + newline
                            + "        COMMIT TRANSACTION t_Insert" + newline
                            + "ELSE " + newline
                            + "BEGIN " + newline
                            + "        ROLLBACK TRANSACTION t_Insert" + newline
                            + newline
                            + "        SET @Out_Id = -1" + newline
                            + "        SET @Error_msg = 'Error'" + newline
                            + "END " + newline
                            + "GO" + newline + newline + newline + newline;
                    break;
                // SET TERM ^ makes ^ the statement end, so the semicolons inside the body stay
                // part of CREATE PROCEDURE until END^, and SET TERM ; ^ sets the default back. The
                // commented generator and trigger text from buildGenerators comes first.
                case DbType.firebird:
                    // GEN_ID(GEN_<table>_<identifier>, 1) moves the generator on by one and stores
                    // the new value in the m<identifier> parameter, which exists because the
                    // parameter list includes the key. The VALUES list puts :m<identifier> first,
                    // so it lines up with the identifier column only when the key is the first
                    // field listed. WHEN ANY DO catches any error in the block and reports -1 with
                    // 'Error'.
                    result = buildGenerators(table.getId(), tableName) + newline + newline
                            + "/* " + newline
                            + "*  Stored Procedure for Insert - " + dbName + "." + tableName + newline
                            + "*  " + tableDescription + newline
                            + "*/ " + newline
                            + "SET TERM ^ ;" + newline
                            + "IF (EXISTS(select 1 from RDB$PROCEDURES where rdb$Procedure_name = 'SP_" + tableName + "_Insert')) THEN  " + newline
                            + "    execute statement 'drop procedure SP_" + tableName + "_Insert;';" + newline
                            + "END;" + newline
                            + newline
                            + "CREATE PROCEDURE SP_" + tableName + "_Insert" + newline
                            + "(" + newline
                            + getColumnDefinitions(table.getId(), tableName, "m", false)
                            + ") RETURNS (out_id INTEGER, error_msg VARCHAR(500))" + newline
                            + "AS " + newline
                            + "--DECLARE VARIABLE m_var3 int;" + newline
                            + "--DECLARE VARIABLE m_var4 int = 10;" + newline
                            + "--DECLARE VARIABLE m_var5 CHAR(8);" + newline
                            + "--DECLARE VARIABLE m_var6 SMALLINT;" + newline
                            + "BEGIN" + newline
                            + newline
                            + "        out_id = 0;" + newline
                            + "        error_msg = '';" + newline
                            + newline
                            + "        SELECT GEN_ID(GEN_" + tableName + "_" + idField + ", 1) FROM RDB$DATABASE INTO :m" + idField + ";" + newline
                            + newline
                            + "        INSERT INTO " + tableName + " (" + getColumnList(table.getId(), tableName, true, "") + ")" + newline
                            + "                VALUES (:m" + idField + ", " + getColumnList(table.getId(), tableName, false, ":m") + ")" + newline
                            + newline
                            + "        out_id = m" + idField + ";" + newline
                            + newline
                            + "        WHEN ANY DO " + newline
                            + "        BEGIN " + newline
                            + "                out_id = -1;" + newline
                            + "                error_msg = 'Error';" + newline
                            + "        END " + newline + newline
                            + "END^" + newline
                            + "SET TERM ; ^" + newline
                            + newline + newline + newline;
                    break;
            }
        }
        return result;
    }
    
    /**
     * Builds the (commented) Firebird generators and triggers for the identifier fields.
     */

    private String buildGenerators(int tableId, String tableName) {
        String result = "";
        
        // One commented generator and one commented trigger are written per auto-number field; the
        // trigger fills the field on insert only when it is NULL or 0.
        List<ScriptCommand> fields = this.dbHelper.listAutoNumericFields(tableId);

        for (ScriptCommand field : fields) {

            // The newline goes in only before the first field; an empty field list returns "".
            if (result.equals("")) {
                result = result + newline;
            }

            result = result + "/* CREATE GENERATOR Gen_" + tableName + "_" + field.getLabel() + "; */" + newline
                    + newline;

            result = result + "/*" + newline
                    + "SET TERM ^ ;" + newline
                    + "CREATE TRIGGER BI_" + tableName + " FOR " + tableName + newline
                    + "    ACTIVE BEFORE INSERT" + newline
                    + "AS" + newline
                    + "BEGIN" + newline
                    + "    IF (NEW." + field.getLabel() + " IS NULL) or (NEW." + field.getLabel() + " = 0) THEN" + newline
                    + "        NEW." + field.getLabel() + " = GEN_ID(Gen_" + tableName + "_" + field.getLabel() + ", 1);" + newline
                    + "END^" + newline
                    + "SET TERM ; ^" + newline
                    + "COMMIT;" + newline
                    + "*/" + newline
                    + newline;
        }
        return result;
    }
    
    /**
     * Column definitions keeping the trailing separator of the last line.
     */

    private String getColumnDefinitionsJoined(int tableId, String tableName, String variablePrefix) {
        // Called where OUT parameters follow the field list: the MySQL, Oracle and SQL Server
        // insert and update templates. PostgreSQL and Firebird call getColumnDefinitions with
        // false, because there the list is the last thing inside the parentheses.
        return getColumnDefinitions(tableId, tableName, variablePrefix, true);
    }

    /**
     * Builds the update stored procedure for a table.
     */
    private String buildUpdateProcedure(ScriptEntry table) {
        // Shaped like the insert builder: a notice comment without an identifier, empty text for
        // an unknown dbType, and otherwise one dialect template. Every template updates the
        // non-key columns from getUpdateAssignments and filters on the identifier, which it
        // compares with the parameter that the full field list makes for the key.
        String result = "";
        String dbName = database.getName();
        String tableName = table.getLabel();
        String tableDescription = table.getDescription();
        String idField = getAutoIncrementColumn(table.getId());

        if (idField.equals("")) {
            // No Ids fields exists. Without KeyIdentifier field.
                result = "/* " + newline
                                + "*  Stored Procedure for Update - " + dbName + "." + tableName + newline
                                + "*  ### This feature requires an autonumeric (or equivalent) ID field with the primary key attribute enabled to function properly ### " + newline
                                + "*/ " + newline + newline + newline;
        } else {
            // Only the identifier is checked before the switch. A table whose fields are all keys
            // still reaches a template, and its SET clause is then the error marker comment from
            // getUpdateAssignments.
            switch (dbType) {
                // Example with key Id, fields Name and Age: SET Name=mName, Age=mAge WHERE Id=mId.
                // The handlers, transaction and DELIMITER pair match the MySQL insert.
                case DbType.mysql:
                    // The WHERE clause compares the identifier with m<identifier>, a parameter
                    // that exists because getColumnDefinitions lists every field, the primary key included.
                    // out_id echoes the key passed in, not a count of changed rows.
                    result = "/* " + newline
                                + "*  Stored Procedure for Update - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "DROP PROCEDURE IF EXISTS SP_" + tableName + "_Update; " + newline
                                + newline
                                + "DELIMITER // " + newline
                                + "CREATE PROCEDURE SP_" + tableName + "_Update" + newline
                                + "(" + newline
                                + getColumnDefinitionsJoined(table.getId(), tableName, "m")
                                + "        OUT out_id INT, " + newline
                                + "        OUT error_msg VARCHAR(500)" + newline
                                + ") " + newline
                                + "BEGIN " + newline
                                + newline
                                + "        /*" + newline
                                + "        DECLARE examplevar1 INT;" + newline
                                + "        DECLARE examplevar2 VARCHAR(100);" + newline
                                + "        */" + newline
                                + newline
                                + "        DECLARE error BOOLEAN DEFAULT FALSE;" + newline
                                + "        DECLARE CONTINUE HANDLER FOR SQLEXCEPTION SET error = TRUE; " + newline
                                + "        DECLARE CONTINUE HANDLER FOR `Constraint Violation` SET error = TRUE;" + newline
                                + newline
                                + "        SET error_msg = '';" + newline
                                + "        SET out_id = -1;" + newline
                                + newline
                                + "        START TRANSACTION;" + newline
                                + newline
                                + "        UPDATE " + tableName + " " + newline
                                + "                SET " + getUpdateAssignments(table.getId(), tableName, "m") + newline
                                + "                WHERE " + idField + "=m" + idField + ";" + newline
                                + newline
                                + "        SET out_id = m" + idField + "; " + newline
                                + newline
                                + "        IF error THEN " + newline
                                + "                ROLLBACK;" + newline
                                + "                SET error_msg = 'Error';" + newline
                                + "        ELSE" + newline
                                + "                COMMIT;    " + newline
                                + "        END IF;" + newline
                                + "END //" + newline
                                + "DELIMITER ;" + newline
                                + newline
                                + newline
                                + newline;
                    break;
                // The parameters end without a trailing comma; the returned out_id repeats
                // m<identifier> on success and is -1 in the exception branch.
                case DbType.postgresql:
                    result = "/* " + newline
                                + "*  Stored Procedure for Update - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "CREATE OR REPLACE FUNCTION SP_" + tableName + "_Update " + newline
                                + "(" + newline
                                + getColumnDefinitions(table.getId(), tableName, "m", false)
                                + ") RETURNS int AS $$ " + newline
                                + "DECLARE " + newline
                                + "        out_id int;" + newline
                                + "BEGIN " + newline
                                + newline
                                + "        BEGIN;" + newline
                                + newline
                                + "        UPDATE " + tableName + " " + newline
                                + "                SET " + getUpdateAssignments(table.getId(), tableName, "m") + newline
                                + "                WHERE " + idField + "=m" + idField + ";" + newline
                                + newline
                                + "        SET out_id =  m" + idField + "; " + newline
                                + newline
                                + "        COMMIT; " + newline
                                + newline
                                + "        EXCEPTION WHEN OTHERS THEN" + newline
                                + "                SET out_id = -1;" + newline
                                + "                ROLLBACK;" + newline
                                + "        END;" + newline
                                + newline
                                + "        RETURN out_id;" + newline
                                + "END;" + newline
                                + "$$ LANGUAGE plpgsql;" + newline
                                + newline
                                + newline
                                + newline;
                    break;
                // getColumnDefinition anchors every parameter with %TYPE, so m<identifier> has the
                // key column's type. m_ID returns that value, or -1 with m_MSG set to 'Error'
                // after a rollback.
                case DbType.oracle:
                    result = "/* " + newline
                                + "*  Stored Procedure for Update - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "CREATE OR REPLACE PROCEDURE SP_" + tableName + "_Update " + newline
                                + "(" + newline
                                + getColumnDefinitionsJoined(table.getId(), tableName, "m")
                                + "        m_ID OUT NUMBER, " + newline
                                + "        m_MSG OUT VARCHAR2" + newline
                                + ") IS " + newline
                                + "/*      mExampleField1 Table1.Field1%TYPE; */" + newline
                                + "/*      mExampleField2 NUMBER; */" + newline
                                + "BEGIN " + newline
                                + "        m_MSG := ' ';" + newline
                                + newline
                                + "        UPDATE " + tableName + " " + newline
                                + "                SET " + getUpdateAssignments(table.getId(), tableName, "m") + newline
                                + "                WHERE " + idField + "=m" + idField + ";" + newline
                                + newline
                                + "        m_ID := m" + idField + ";" + newline
                                + newline
                                + "        COMMIT; " + newline
                                + newline
                                + "EXCEPTION " + newline
                                + "        WHEN OTHERS THEN" + newline
                                + "            m_MSG := 'Error';" + newline
                                + "            m_ID := -1;" + newline
                                + "            --DBMS_OUTPUT.PUT_LINE(m_MSG);" + newline
                                + "            ROLLBACK;" + newline
                                + "            --pause;" + newline
                                + "END; " + newline
                                + newline
                                + newline
                                + newline;
                    break;
                // Uses @ for both the parameters and the assignments, e.g. SET Name=@Name,
                // Age=@Age WHERE Id=@Id, with transaction t_Update and the same @err_val check and
                // GO batches as the insert.
                case DbType.sqlServer:
                    result = "/* " + newline
                                + "*  Stored Procedure for Update - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "IF EXISTS (SELECT * FROM sys.objects WHERE id = object_id(N'[dbo].[SP_" + tableName + "_Update]') and OBJECTPROPERTY(id, N'IsProcedure') = 1) " + newline
                                + "    DROP PROCEDURE dbo.SP_" + tableName + "_Update " + newline
                                + "GO" + newline
                                + newline
                                + "CREATE PROCEDURE dbo.SP_" + tableName + "_Update " + newline
                                + "(" + newline
                                + getColumnDefinitionsJoined(table.getId(), tableName, "@")
                                + "        @Out_Id INT OUTPUT, " + newline
                                + "        @Error_msg VARCHAR(500) OUTPUT" + newline
                                + ") AS " + newline
                                + newline
                                + "DECLARE @err_val INT" + newline
                                + "SET @err_val = 0" + newline
                                + newline
                                + "SET @Out_Id = 0" + newline
                                + "SET @Error_msg = ''" + newline
                                + newline
                                + "BEGIN TRANSACTION t_Update" + newline
                                + newline
                                + "        UPDATE " + tableName + newline
                                + "                SET " + getUpdateAssignments(table.getId(), tableName, "@") + newline
                                + "                 WHERE " + idField + "=@" + idField + newline
                                + newline
                                + "        SET @Out_Id = @" + idField + newline
                                + "        SET @err_val = @err_val + @@ERROR" + newline
                                + newline
                                + "IF @err_val = 0" + newline
                                + "        COMMIT TRANSACTION t_Update" + newline
                                + "ELSE " + newline
                                + "BEGIN " + newline
                                + "        ROLLBACK TRANSACTION t_Update" + newline
                                + newline
                                + "        SET @Out_Id = -1" + newline
                                + "        SET @Error_msg = 'Error'" + newline
                                + "END " + newline
                                + "GO" + newline
                                + newline
                                + newline
                                + newline;
                    break;
                // out_id gets the key before the UPDATE runs, and only the WHEN ANY handler
                // overwrites it with -1. The :m prefix writes the parameters in the colon form,
                // giving e.g. SET Name=:mName WHERE Id=:mId. Unlike the Firebird insert, no
                // generator text comes first.
                case DbType.firebird:
                    result = "/* " + newline
                                + "*  Stored Procedure for Update - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "SET TERM ^ ;" + newline
                                + "IF (EXISTS(select 1 from RDB$PROCEDURES where rdb$Procedure_name = 'SP_" + tableName + "_Update')) THEN  " + newline
                                + "    execute statement 'drop procedure SP_" + tableName + "_Update;';" + newline
                                + "END;" + newline
                                + newline
                                + "CREATE PROCEDURE SP_" + tableName + "_Update " + newline
                                + "(" + newline
                                + getColumnDefinitions(table.getId(), tableName, "m", false)
                                + ") RETURNS (out_id INTEGER, error_msg VARCHAR(500)) " + newline
                                + "AS " + newline
                                + "BEGIN" + newline
                                + newline
                                + "        out_id = m" + idField + ";" + newline
                                + "        error_msg = '';" + newline
                                + newline
                                + "        UPDATE " + tableName + " " + newline
                                + "                SET " + getUpdateAssignments(table.getId(), tableName, ":m") + newline
                                + "                WHERE " + idField + "=:m" + idField + ";" + newline
                                + newline
                                + "        WHEN ANY DO " + newline
                                + "        BEGIN " + newline
                                + "                out_id = -1;" + newline
                                + "                error_msg = 'Error';" + newline
                                + "        END " + newline
                                + newline
                                + "END^" + newline
                                + "SET TERM ; ^" + newline
                                + newline
                                + newline
                                + newline;
                    break;
            }
        }
        return result;
    }
    
    /**
     * Builds the header comment of the script.
     */

    private String getHeaderComment() {

        // The header opens the script and is the only part that does not depend on the tables. Its
        // variants differ only in the label after the type name (none, PLPGSQL, PL/SQL,
        // TRANSACT-SQL, PSQL) and in spacing. The app name comes from resources through the
        // context and the time from AppUtils.getCurrentDateTime, so two runs give different
        // headers. An unknown dbType returns "".
        String result = "";

        String dbName = database.getName();
        String dbDescription = database.getDescription();

        switch (dbType) {

            case DbType.mysql:
                result = "/*  " + newline
                        + "*  " + context.getResources().getString(R.string.app_name) + newline
                        + "*  " + DbType.typeName(dbType) + " - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + dbDescription + newline
                        + "*  " + newline
                        + "*  STORED PROCEDURES FOR " + dbName + " DATABASE" + newline
                        + "*/ " + newline
                        + newline + newline + newline;
                break;
            case DbType.postgresql:
                result = "/* " + newline
                        + "*  " + context.getResources().getString(R.string.app_name) + newline
                        + "*  " + DbType.typeName(dbType) + " (PLPGSQL) - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + dbDescription + newline
                        + "*  " + newline
                        + "*  STORED PROCEDURES FOR " + dbName + " DATABASE" + newline
                        + "*/ " + newline
                        + newline + newline + newline;
                break;
            case DbType.oracle:
                result = "/*  " + newline
                        + "*  " + context.getResources().getString(R.string.app_name) + newline
                        + "*  " + DbType.typeName(dbType) + " (PL/SQL) - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + dbDescription + newline
                        + "*  " + newline
                        + "*  STORED PROCEDURES FOR " + dbName + " DATABASE" + newline
                        + "*/" + newline
                        + newline + newline + newline;
                break;
            case DbType.sqlServer:
                result = "/* " + newline
                        + "*  " + context.getResources().getString(R.string.app_name) + newline
                        + "*  " + DbType.typeName(dbType) + " (TRANSACT-SQL) - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + dbDescription + newline
                        + "*  " + newline
                        + "*  STORED PROCEDURES FOR " + dbName + " DATABASE" + newline
                        + "*/" + newline
                        + newline + newline + newline;
                break;
            case DbType.firebird:
                result = "/* " + newline
                        + "*  " + context.getResources().getString(R.string.app_name) + newline
                        + "*  " + DbType.typeName(dbType) + " (PSQL) - " + AppUtils.getCurrentDateTime() + newline
                        + "*  " + dbDescription + newline
                        + "*  " + newline
                        + "*  STORED PROCEDURES FOR " + dbName + " DATABASE" + newline
                        + "*/" + newline
                        + newline + newline + newline;
                break;

        }
        return result;
    }
    
    /** 
     * Builds the delete stored procedure for a table.
     */

    private String buildDeleteProcedure(ScriptEntry table) {
        // Unlike insert and update, delete takes one id parameter in place of the field list, so
        // it reads no field definitions. The identifier is still required, and it only supplies
        // the column for the WHERE clause. On success the returned id is the value passed in,
        // whether or not a row matched.
        String result = "";
        String dbName = database.getName();
        String tableName = table.getLabel();
        String tableDescription = table.getDescription();
        String idField = getAutoIncrementColumn(table.getId());

        if (idField.equals("")) {
            // No Ids fields exists. Without KeyIdentifier field.
                result = "/* " + newline
                                + "*  Stored Procedure for Delete - " + dbName + "." + tableName + newline
                                + "*  ### This feature requires an autonumeric (or equivalent) ID field with the primary key attribute enabled to function properly ### " + newline
                                + "*/ " + newline + newline + newline;
        } else {
            // The id parameter's type depends on the dialect: int for MySQL and PostgreSQL, INT
            // for SQL Server, INTEGER for Firebird, and for Oracle the %TYPE of the identifier
            // column.
            switch (dbType) {
                case DbType.mysql:
                    // Uses the same handlers and transaction layout as the MySQL insert, with
                    // mID_DELETE as the only IN parameter; out_id takes its value unless an error
                    // only shows in error_msg.
                    result = "/* " + newline
                                + "*  Stored Procedure for Delete - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "DROP PROCEDURE IF EXISTS SP_" + tableName + "_Delete; " + newline
                                + newline
                                + "DELIMITER // " + newline
                                + "CREATE PROCEDURE SP_" + tableName + "_Delete " + newline
                                + "(" + newline
                                + "        mID_DELETE int, " + newline
                                + "        OUT out_id INT, " + newline
                                + "        OUT error_msg VARCHAR(500)" + newline
                                + ") " + newline
                                + "BEGIN " + newline
                                + newline
                                + "        /*" + newline
                                + "        DECLARE examplevar1 INT;" + newline
                                + "        DECLARE examplevar2 VARCHAR(100);" + newline
                                + "        */" + newline
                                + newline
                                + "        DECLARE error BOOLEAN DEFAULT FALSE;" + newline
                                + "        DECLARE CONTINUE HANDLER FOR SQLEXCEPTION SET error = TRUE; " + newline
                                + "        DECLARE CONTINUE HANDLER FOR `Constraint Violation` SET error = TRUE;" + newline
                                + newline
                                + "        SET error_msg = '';" + newline
                                + "        SET out_id = -1;" + newline
                                + newline
                                + "        START TRANSACTION;" + newline
                                + newline
                                + "        DELETE FROM " + tableName + " " + newline
                                + "                WHERE " + idField + "=mID_DELETE;" + newline
                                + newline
                                + "        SET out_id = mID_DELETE; " + newline
                                + newline
                                + "        IF error THEN " + newline
                                + "                ROLLBACK;" + newline
                                + "                SET error_msg = 'Error';" + newline
                                + "        ELSE" + newline
                                + "                COMMIT;    " + newline
                                + "        END IF;" + newline
                                + "END //" + newline
                                + "DELIMITER ;" + newline
                                + newline + newline + newline;
                    break;
                case DbType.postgresql:
                    // RETURNS int gives back mID_DELETE, or -1 when the exception branch runs.
                    result = "/* " + newline
                                + "*  Stored Procedure for Delete - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "CREATE OR REPLACE FUNCTION SP_" + tableName + "_Delete " + newline
                                + "(" + newline
                                + "        mID_DELETE int " + newline
                                + ") RETURNS int AS $$ " + newline
                                + "DECLARE " + newline
                                + "        out_id int;" + newline
                                + "BEGIN " + newline
                                + newline
                                + "        BEGIN;" + newline
                                + newline
                                + "        DELETE FROM " + tableName + " " + newline
                                + "                WHERE " + idField + "=mID_DELETE;" + newline
                                + newline
                                + "        SET out_id = mID_DELETE; " + newline
                                + newline
                                + "        COMMIT; " + newline
                                + newline
                                + "        EXCEPTION WHEN OTHERS THEN" + newline
                                + "            SET out_id = -1;" + newline
                                + "            ROLLBACK;" + newline
                                + "        END;" + newline
                                + newline
                                + "        RETURN out_id;" + newline
                                + "END;" + newline
                                + "$$ LANGUAGE plpgsql;" + newline
                                + newline
                                + newline
                                + newline;
                    break;
                case DbType.oracle:
                    // mID_DELETE is declared as <table>.<identifier>%TYPE, e.g. Person.Id%TYPE, so
                    // it has the key column's type even when that key is not numeric.
                    result = "/* " + newline
                                + "*  Stored Procedure for Delete - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "CREATE OR REPLACE PROCEDURE SP_" + tableName + "_Delete " + newline
                                + "(" + newline
                                + "        mID_DELETE " + tableName + "." + idField + "%TYPE, " + newline
                                + "        m_ID OUT NUMBER, " + newline
                                + "        m_MSG OUT VARCHAR2" + newline
                                + ") IS " + newline
                                + "BEGIN " + newline
                                + "        m_MSG := ' ';" + newline
                                + newline
                                + "        DELETE FROM " + tableName + " " + newline
                                + "                WHERE " + idField + "=mID_DELETE; " + newline
                                + newline
                                + "        m_ID := mID_DELETE;" + newline
                                + newline
                                + "        COMMIT; " + newline
                                + newline
                                + "EXCEPTION " + newline
                                + "    WHEN OTHERS THEN" + newline
                                + "        m_MSG := 'Error';" + newline
                                + "        m_ID := -1;" + newline
                                + "        --DBMS_OUTPUT.PUT_LINE(m_MSG);" + newline
                                + "        ROLLBACK;" + newline
                                + "        --pause;" + newline
                                + "END; " + newline
                                + newline
                                + newline;
                    break;
                // @Id_Delete is the only input; @Out_Id repeats it on commit and becomes -1 after
                // rolling back t_Delete, with the same @err_val rule and GO batches as the insert.
                case DbType.sqlServer:
                    result = "/* " + newline
                                + "*  Stored Procedure for Delete - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "IF EXISTS (SELECT * FROM sys.objects WHERE id = object_id(N'[dbo].[SP_" + tableName + "_Delete]') and OBJECTPROPERTY(id, N'IsProcedure') = 1) " + newline
                                + "    DROP PROCEDURE dbo.SP_" + tableName + "_Delete " + newline
                                + "GO" + newline
                                + newline
                                + "CREATE PROCEDURE dbo.SP_" + tableName + "_Delete " + newline
                                + "(" + newline
                                + "        @Id_Delete INT, " + newline
                                + "        @Out_Id INT OUTPUT, " + newline
                                + "        @Error_msg VARCHAR(500) OUTPUT" + newline
                                + ") AS " + newline
                                + newline
                                + "DECLARE @err_val INT" + newline
                                + "SET @err_val = 0" + newline
                                + newline
                                + "SET @Out_Id = 0" + newline
                                + "SET @Error_msg = ''" + newline
                                + newline
                                + "BEGIN TRANSACTION t_Delete" + newline
                                + newline
                                + "        DELETE FROM " + tableName + " " + newline
                                + "                WHERE " + idField + "=@Id_Delete" + newline
                                + newline
                                + "        SET @Out_Id = @Id_Delete" + newline
                                + "        SET @err_val = @err_val + @@ERROR" + newline
                                + newline
                                + "IF @err_val = 0" + newline
                                + "        COMMIT TRANSACTION t_Delete" + newline
                                + "ELSE " + newline
                                + "BEGIN " + newline
                                + "        ROLLBACK TRANSACTION t_Delete" + newline
                                + "        SET @Out_Id = -1" + newline
                                + "        SET @Error_msg = 'Error'" + newline
                                + "END " + newline
                                + "GO" + newline
                                + newline
                                + newline;
                    break;
                // out_id starts as the given id and error_msg as empty; WHEN ANY DO overwrites
                // them with -1 and 'Error'. :mID_DELETE is the colon form of the parameter inside
                // the DELETE.
                case DbType.firebird:
                    result = "/* " + newline
                                + "*  Stored Procedure for Delete - " + dbName + "." + tableName + newline
                                + "*  " + tableDescription + newline
                                + "*/ " + newline
                                + "SET TERM ^ ;" + newline
                                + "IF (EXISTS(select 1 from RDB$PROCEDURES where rdb$Procedure_name = 'SP_" + tableName + "_Delete')) THEN  " + newline
                                + "    execute statement 'drop procedure SP_" + tableName + "_Delete;';" + newline
                                + "END;" + newline
                                + newline
                                + "CREATE PROCEDURE SP_" + tableName + "_Delete " + newline
                                + "(" + newline
                                + "        mID_DELETE INTEGER " + newline
                                + ") RETURNS (out_id INTEGER, error_msg VARCHAR(500)) " + newline
                                + "AS " + newline
                                + "BEGIN" + newline
                                + newline
                                + "        out_id = mID_DELETE;" + newline
                                + "        error_msg = '';" + newline
                                + newline
                                + "        DELETE FROM " + tableName + " " + newline
                                + "                WHERE " + idField + "=:mID_DELETE; " + newline
                                + newline
                                + "        WHEN ANY DO " + newline
                                + "        BEGIN " + newline
                                + "                out_id = -1;" + newline
                                + "                error_msg = 'Error';" + newline
                                + "        END " + newline
                                + "END^" + newline
                                + "SET TERM ; ^" + newline
                                + newline
                                + newline
                                + newline;
                    break;
            }
        }
        return result;
    }
    
    /** 
     * Builds the insert, update and delete procedures of every table.
     */
    private String buildAllProcedures() {
        // Tables come in the order listTablesInDatabase returns them, and each one adds its
        // insert, update and delete text in that order. An empty table list returns "", and the
        // script is then only the header.
        String script = "";
        List<ScriptEntry> tables = dbHelper.listTablesInDatabase(this.databaseId);

        for (ScriptEntry table: tables) {

            // Build all SP for this table (Insert, Update, Delete).
            script = script + 
                    buildInsertProcedure(table) + 
                    buildUpdateProcedure(table) + 
                    buildDeleteProcedure(table);
            
            // Sleep
            try {
                // Waits 20 ms after each table, so n tables add at least n × 20 ms; 50 tables add
                // one second. An interrupt only ends the current wait, and the loop goes on.
                Thread.sleep(20);
            } catch (InterruptedException ignored) {}
        }
        return script;
    }

    /**
     * Generates the whole stored procedure script.
     */

    @Override
    public String generate() {

        // Open the database helper.
        dbHelper = new ScriptDatabaseHelper(context);

        // Get Database information.
        database = dbHelper.loadDatabase(databaseId);

        // dbHelper and database must be set before this line, since both the header and
        // every procedure read them.
        String script = getHeaderComment() + buildAllProcedures();

        // closeDatabase runs only after the whole script string is built, because the header and
        // every builder query dbHelper or database until then.
        if (dbHelper != null)
            dbHelper.closeDatabase();

        return script;
    }

    /**
     * @return the name of the database type
     */
    public String getDbTypeName() {

        // An out-of-range dbType gives "-type_db-" here instead of throwing.
        return DbType.typeName(dbType);
    }

    /**
     * The constants double as indexes into typeName's list, so both must keep the same
     * order.
     */
    public static class DbType {

        /**
         * Values 0 to 4 are the cases of every switch in this class. A new dialect needs a new
         * constant, a new name in typeName, and a case in every switch, including a full type
         * table of 18 entries in getColumnDefinition.
         */
        public static final int mysql = 0;
        public static final int postgresql = 1;
        public static final int oracle = 2;
        public static final int sqlServer = 3;
        public static final int firebird = 4;

        /**
         * Example: typeName(3) returns "SQL Server", and typeName(-1) or typeName(5) returns
         * "-type_db-". The list is built again on each call.
         */
        public static String typeName(int dbType) {
            String[] list = new String[] { "MySQL", "PostgreSQL", "Oracle", "SQL Server", "Firebird" };

            return ((dbType >= 0) && (dbType < list.length)) ? list[dbType] : "-type_db-";
        }
    }
}
