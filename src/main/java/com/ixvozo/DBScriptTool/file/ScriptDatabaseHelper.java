/*
 * Stores the design of user-defined databases (databases, their tables, the fields of each table
 * and relationships between two fields) in four SQLite tables managed through an Android
 * SQLiteOpenHelper. Each save method inserts a row when the model's id is not positive and
 * otherwise updates that row by id. Load and list methods rebuild model objects from the same
 * columns, and the to…Maps methods turn lists into string maps. Rows link only by integer ids:
 * table.database_id, field.table_id, and relationship tablefield1/tablefield2 pointing at field
 * ids. The schema declares no foreign keys, so recursive deletes walk from database to tables to
 * fields to relationships in code, while onCreate builds the current schema and onUpgrade migrates
 * older files step by step.
 */
package com.ixvozo.DBScriptTool.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvozo.DBScriptTool.model.DatabaseInfo;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;
import com.ixvozo.DBScriptTool.model.ScriptParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set by the constructor and passed to AppUtils when saveTable reads the auto-id setting and
     * when the auto key field is named.
     */
    Context context;

	/**
	 * Schema versions that onUpgrade can start from; each is a case label in its switch, and the
	 * cases fall through so an older file passes every later step.
	 */
	private static final int OLD_VERSION_0 = 0;
	private static final int OLD_VERSION_1 = 1;
	private static final int OLD_VERSION_2 = 2;
	private static final int OLD_VERSION_3 = 3;

	public static final String DATABASE_NAME = "DBScriptTool.db";
	public static final String TABLE_DATABASE = "tbl_database";
	public static final String TABLE_TABLE = "tbl_table";
	public static final String TABLE_FIELD = "tbl_field";
	public static final String TABLE_RELATIONSHIP = "tbl_relationship";
	/**
	 * Current schema version; raising it makes SQLiteOpenHelper call onUpgrade with the older
	 * stored value, so each raise needs a matching case in onUpgrade's switch.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * The names id, name and description repeat across tables, so each table reads them through
	 * its own constant group.
	 */
	private static final String DATABASE_ID = "id";
	private static final String DATABASE_NAME_COLUMN = "name";
	private static final String DATABASE_DESCRIPTION = "description";
	private static final String TABLE_ID = "id";
	private static final String TABLE_NAME = "name";
	private static final String TABLE_DESCRIPTION = "description";
	private static final String TABLE_DATABASE_ID = "database_id";
	private static final String FIELD_ID = "id";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_TYPE_DATA = "type_data";
	private static final String FIELD_SIZE = "size";
	private static final String FIELD_DEFAULT_VALUE = "defaultvalue";
	private static final String FIELD_PRIMARY_KEY = "primary_key";
	private static final String FIELD_UNIQUE_VALUE = "unique_value";
	private static final String FIELD_NOT_NULL = "not_null";
	private static final String FIELD_DESCRIPTION = "description";
	private static final String FIELD_TABLE_ID = "table_id";
	private static final String FIELD_INDEX_VALUE = "index_value";
	private static final String RELATIONSHIP_ID = "id";
	private static final String REL_NAME = "name";
	private static final String REL_TABLEFIELD1 = "tablefield1";
	private static final String REL_TABLEFIELD2 = "tablefield2";
	private static final String REL_TYPE = "type_rel";
	private static final String REL_ON_DELETE = "on_delete";
	private static final String REL_ON_UPDATE = "on_update";
	private static final String REL_DATABASE_ID = "database_id";
	/**
	 * Column names from the relationship table before version 2; only the version-1 migration
	 * reads them, as source columns copied into on_delete and on_update.
	 */
	private static final String ON_DELETE_CASCADE_VALUE = "on_delete_cascade";
	private static final String ON_UPDATE_CASCADE_VALUE = "on_update_cascade";

	/**
	 * Each id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert and db.insert returns it;
	 * the save methods hand that back as the new id.
	 */
	private static final String CREATE_DATABASE_TABLE_SQL = "CREATE TABLE " +
			TABLE_DATABASE + "(" + 
			DATABASE_ID + " INTEGER PRIMARY KEY, " +
			DATABASE_NAME_COLUMN + " TEXT, " +
			DATABASE_DESCRIPTION + " TEXT)";

	/**
	 * database_id holds the id of the owning tbl_database row; nothing in the schema enforces that
	 * it exists.
	 */
	private static final String CREATE_TABLE_TABLE_SQL = "CREATE TABLE " +
			TABLE_TABLE + "(" +
			TABLE_ID + " INTEGER PRIMARY KEY, " +
			TABLE_NAME + " TEXT, " +
			TABLE_DESCRIPTION + " TEXT, " +
			TABLE_DATABASE_ID + " INTEGER)";

	/**
	 * size is REAL and read back with getDouble; the flag columns primary_key, unique_value,
	 * not_null and index_value are INTEGER and compared with 0 or 1 in the queries below.
	 */
	private static final String CREATE_FIELD_TABLE_SQL = "CREATE TABLE " +
			TABLE_FIELD + "(" +
			FIELD_ID + " INTEGER PRIMARY KEY, " +
			FIELD_NAME + " TEXT, " +
			FIELD_TYPE_DATA + " INTEGER, " +
			FIELD_SIZE + " REAL, " +
			FIELD_DEFAULT_VALUE + " TEXT, " +
			FIELD_PRIMARY_KEY + " INTEGER, " +
			FIELD_UNIQUE_VALUE + " INTEGER, " +
			FIELD_NOT_NULL + " INTEGER, " +
			FIELD_DESCRIPTION + " TEXT, " +
			FIELD_TABLE_ID + " INTEGER, " +
			FIELD_INDEX_VALUE + " INTEGER)";

	/**
	 * tablefield1 and tablefield2 hold field ids, not table ids; the display methods resolve each
	 * to its table through the field's table_id.
	 */
	private static final String CREATE_RELATIONSHIP_TABLE_SQL = "CREATE TABLE " +
			TABLE_RELATIONSHIP + "(" +
			RELATIONSHIP_ID + " INTEGER PRIMARY KEY, " +
			REL_NAME + " TEXT, " +
			REL_TABLEFIELD1 + " INTEGER, " +
			REL_TABLEFIELD2 + " INTEGER, " +
			REL_TYPE + " INTEGER, " +
			REL_ON_DELETE + " INTEGER, " +
			REL_ON_UPDATE + " INTEGER, " +
			REL_DATABASE_ID + " INTEGER)";
	
	/**
	 * Constructor
	 * @param context
	 */
	public ScriptDatabaseHelper(Context context) {
		// The database file is opened or created lazily on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
	}
	
	/**
	 * Returns 0 when the query yields no row. tableName is spliced into the SQL text unchanged, so
	 * it must be a real table name such as TABLE_FIELD.
	 */
	public int countRows(String tableName) {
    	SQLiteDatabase db = getReadableDatabase();
    	String sql = "SELECT COUNT(*) FROM " + tableName;
    	Cursor cursor = db.rawQuery(sql, null);
    	int num = 0;
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
    			num = cursor.getInt(0);
    		}
		}
		cursor.close();
		return num;
    }
	
	/**
	 * Loads every field of the database joined with its table as "table.field" and compares in
	 * Java with equals, so the match is exact and case-sensitive. For "orders.id" it returns that
	 * field's id, the first match if several rows share the name, or -1 when none matches.
	 */
	public int findFieldIdByName(String name, long databaseid) {
    	SQLiteDatabase db = getReadableDatabase();
    	int fieldid = -1;
    	String sql = "SELECT f.id,  t.name || '.' || f.name FROM "
				+ TABLE_TABLE +" t, "+ TABLE_FIELD +" f WHERE t.id=f.table_id "
				+ " and t.database_id=" + databaseid;
    	Cursor cursor = db.rawQuery(sql,null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String qualifiedName = cursor.getString(1);
					if (name.equals(qualifiedName)) {
						fieldid = id;
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fieldid;
	}

	/**
	 * A positive id updates name and description and returns that id even if no row matched;
	 * otherwise insert returns the new row id, or -1 if the insert fails.
	 */
	public long saveDatabase(DatabaseInfo info) {
		long id = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DATABASE_NAME_COLUMN, info.getName());
		values.put(DATABASE_DESCRIPTION, info.getDescription());
		if (info.getId() > 0) { // if database already exists, just update details
			db.update(TABLE_DATABASE, values, DATABASE_ID + "=?", new String[] { String.valueOf(info.getId()) });
			id = info.getId();
		} else {
			id = db.insert(TABLE_DATABASE, null, values);
		}
		return id;
	}

	/**
	 * Column pairing is label→name, type→type_data, size→size, defaultValue→defaultvalue,
	 * primaryKey→primary_key, unique→unique_value, notNull→not_null, description→description, tableId→table_id,
	 * indexed→index_value. The load and list methods read them back in the same pairing. A positive
	 * getId() updates that row and returns the same id even if no row matched. Otherwise a new
	 * row is inserted and its id, or -1 on failure, is returned.
	 */
	public long saveField(ScriptCommand cmd){
		long id = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_NAME, cmd.getLabel());
		values.put(FIELD_TYPE_DATA, cmd.getType());
		values.put(FIELD_SIZE, cmd.getSize());
		values.put(FIELD_DEFAULT_VALUE, cmd.getDefaultValue());
		values.put(FIELD_PRIMARY_KEY, cmd.getPrimaryKey());
		values.put(FIELD_UNIQUE_VALUE, cmd.getUnique());
		values.put(FIELD_NOT_NULL, cmd.getNotNull());
		values.put(FIELD_DESCRIPTION, cmd.getDescription());
		values.put(FIELD_TABLE_ID, cmd.getTableId());
		values.put(FIELD_INDEX_VALUE, cmd.getIndexed());
		if (cmd.getId() > 0) { // if field already exists, just update details
			db.update(TABLE_FIELD, values, FIELD_ID + "=?", new String[] { String.valueOf(cmd.getId()) });
			id = cmd.getId();
		} else {
			id = db.insert(TABLE_FIELD, null, values);
		}
		return id;
	}

	/**
	 * Column pairing is name→name, tableField1→tablefield1, tableField2→tablefield2, type→type_rel,
	 * onDelete→on_delete, onUpdate→on_update, databaseId→database_id. A positive id updates and is returned as
	 * given. Otherwise a new row is inserted and its id, or -1, is returned.
	 */
	public long saveRelationship(ScriptParameter info){
		long id = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(REL_NAME, info.getName());
		values.put(REL_TABLEFIELD1, info.getTableField1());
		values.put(REL_TABLEFIELD2, info.getTableField2());
		values.put(REL_TYPE, info.getType());
		values.put(REL_ON_DELETE, info.getOnDelete());
		values.put(REL_ON_UPDATE, info.getOnUpdate());
		values.put(REL_DATABASE_ID, info.getDatabaseId());
		if (info.getId() > 0) { // if relationship already exists, just update details
			db.update(TABLE_RELATIONSHIP, values, RELATIONSHIP_ID + "=?", new String[] { String.valueOf(info.getId()) });
			id = info.getId();
		} else {
			id = db.insert(TABLE_RELATIONSHIP, null, values);
		}
		return id;
	}

	/**
	 * Same as saveTableWithOptionalIdField, with the key-field flag taken from
	 * AppUtils.getAutoCreateId(context).
	 */
	public long saveTable(ScriptEntry info){
		return saveTableWithOptionalIdField(info, AppUtils.getAutoCreateId(context));
	}

	/**
	 * Column pairing is id→id, label→name, description→description, databaseId→database_id. A positive
	 * getId() updates that row. Otherwise a new row is inserted.
	 */
	public long saveTableWithOptionalIdField(ScriptEntry info, Boolean createKeyField){
		long id = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_NAME, info.getLabel());
		values.put(TABLE_DESCRIPTION, info.getDescription());
		values.put(TABLE_DATABASE_ID, info.getDatabaseId());
		// The update path rewrites database_id as well, so a table moves to another database by id
		// alone; its fields follow through their table_id.
		if (info.getId() > 0) { // if table already exists, just update details
			db.update(TABLE_TABLE, values, TABLE_ID + "=?", new String[] { String.valueOf(info.getId()) });
			id = info.getId();
		} else {
			id = db.insert(TABLE_TABLE, null, values);
			// The auto key field is made only for a newly inserted row, never on update, and only
			// when the insert succeeded; a failed insert returns -1 and skips it.
			if (id > 0 && createKeyField){
				ScriptCommand cmd = new ScriptCommand();
				cmd.setLabel(AppUtils.buildAutoIdName(context, info.getLabel()));
				cmd.setDescription("auto generated ID field");
				// Type 0 is the value that listAutoNumericFields and countAutoNumericFields filter
				// on, so this field is counted by them; primary_key 1 also makes it what
				// loadPrimaryKeyField finds for the new table.
				cmd.setType(0);
				cmd.setSize(10.0);
				cmd.setDefaultValue("");
				cmd.setPrimaryKey(1); // primary key
				cmd.setUnique(0); // not unique
				cmd.setNotNull(1); // not null
				cmd.setTableId((int)id);
				// The new field's id is discarded; the method still returns the table id.
				saveField(cmd);
			}
		}
		return id;
	}

	/**
	 * Returns null when no row has that id; otherwise the single matching row, since id is the
	 * primary key.
	 */
	public DatabaseInfo loadDatabase(long id){
		DatabaseInfo info = null;
		String sql = "SELECT * FROM " + TABLE_DATABASE + " WHERE " + DATABASE_ID + "=" + id;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = new DatabaseInfo();
				info.setId(cursor.getInt(cursor.getColumnIndex(DATABASE_ID)));
				info.setName(cursor.getString(cursor.getColumnIndex(DATABASE_NAME_COLUMN)));
				info.setDescription(cursor.getString(cursor.getColumnIndex(DATABASE_DESCRIPTION)));
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * Empty string when the field row or its table row is missing; otherwise "table.field" as
	 * built by getQualifiedFieldName.
	 */
	public String getFieldDisplayName(int id){
		ScriptCommand cmd = loadField(id);
		String disp = "";
		if (cmd != null) {
			disp = getQualifiedFieldName(cmd);
		}
		return disp;
	}

	/**
	 * Each map uses the keys database_id, database_name and database_description, with the id as
	 * text; the list keeps the input order.
	 */
	public List<Map<String, String>> toDatabaseMaps(List<DatabaseInfo> list){
		List<Map<String, String>> dbs = new ArrayList<Map<String, String>>();
		for (DatabaseInfo db : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("database_id", String.valueOf(db.getId()));
			map.put("database_name", db.getName());
			map.put("database_description", db.getDescription());
			dbs.add(map);
		}
		return dbs;
	}

	/**
	 * Close the database connection if open
	 */
	public void closeDatabase() {
		// getReadableDatabase opens the connection if it is closed, so this closes whatever it
		// returns; the next get call on this helper opens a fresh one.
		SQLiteDatabase db = getReadableDatabase();
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * With recursive set, each table of the database goes through deleteTable with recursion
	 * first, removing its fields and every relationship touching them, then the database row goes.
	 * Without it only the database row is removed. Ids of 0 or below do nothing.
	 */
	public void deleteDatabase(long id, boolean recursive){
		if (id > 0) {
			SQLiteDatabase db = getWritableDatabase();
			if (recursive) {
				List<ScriptEntry> list = listTablesInDatabase(id);
				for (ScriptEntry t : list) {
					deleteTable(t.getId(), true);
				}
			}
			db.delete(TABLE_DATABASE, DATABASE_ID + "=?", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Returns null when no table row has that id; database_id is copied so callers can find the
	 * owning database.
	 */
	public ScriptEntry loadTable(long id){
		ScriptEntry info = null;
		String sql = "SELECT * FROM " + TABLE_TABLE + " WHERE " + TABLE_ID + "=" + id;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = new ScriptEntry();
				info.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
				info.setLabel(cursor.getString(cursor.getColumnIndex(TABLE_NAME)));
				info.setDescription(cursor.getString(cursor.getColumnIndex(TABLE_DESCRIPTION)));
				info.setDatabaseId(cursor.getInt(cursor.getColumnIndex(TABLE_DATABASE_ID)));
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * Same SQL as findFieldIdByName, returned as text for a caller to run; column 0 is the field
	 * id and column 1 the "table.field" name.
	 */
	public String buildFieldLookupQuery(int databaseid) {
		return("SELECT f.id,  t.name || '.' || f.name FROM "
				+ TABLE_TABLE +" t, "+ TABLE_FIELD +" f WHERE t.id=f.table_id "
				+ " and t.database_id=" + databaseid);
	}

	/**
	 * Empty string for a null field or one whose table_id names no table row; otherwise the labels
	 * are joined by a dot, so "orders" and "id" give "orders.id".
	 */
	public String getQualifiedFieldName(ScriptCommand info){
		String fieldName = "";
		if (info != null) {
			int tableId = info.getTableId();
			ScriptEntry table = loadTable(tableId);
			if (table != null) {
				fieldName = table.getLabel() + '.' + info.getLabel();
			}
		}
		return fieldName;
	}

	/**
	 * Rows come in whatever order SQLite returns, as there is no ORDER BY; an empty table yields
	 * an empty list, not null.
	 */
	public List<DatabaseInfo> listDatabases() {
		List<DatabaseInfo> list = new ArrayList<DatabaseInfo>();
		String sql = "SELECT * FROM " + TABLE_DATABASE;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					DatabaseInfo info = new DatabaseInfo();
					info.setId(cursor.getInt(cursor.getColumnIndex(DATABASE_ID)));
					info.setName(cursor.getString(cursor.getColumnIndex(DATABASE_NAME_COLUMN)));
					info.setDescription(cursor.getString(cursor.getColumnIndex(DATABASE_DESCRIPTION)));
					list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Keys as set here: field_image holds the type code and field_type holds the size as text, so
	 * type 0 and size 10.0 give "0" and "10.0".
	 */
	public List<Map<String, String>> toFieldMaps(List<ScriptCommand> list){
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (ScriptCommand field : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("field_id", String.valueOf(field.getId()));
			map.put("field_name", field.getLabel());
			map.put("field_image", String.valueOf(field.getType()));
			map.put("field_type", String.valueOf(field.getSize()));
			maps.add(map);
		}
		return maps;
	}

	/**
	 * Recursive mode deletes each field of the table through deleteField with recursion first, so
	 * relationships on those fields go too; ids of 0 or below do nothing.
	 */
	public void deleteTable(long id, boolean recursive){
		if (id > 0){
			SQLiteDatabase db = getWritableDatabase();
			if (recursive){
				List<ScriptCommand> list = listFieldsInTable(id);
				for (ScriptCommand f : list){
					deleteField(f.getId(), true);
				}
			}
			db.delete(TABLE_TABLE, TABLE_ID + "=?", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Result order is the table of tableField1, that field, the table of tableField2, then that
	 * field; a null relationship gives four empty strings. Both field ids and their tables must
	 * exist, since each loaded value is read directly.
	 */
	public String[] getRelationshipFieldNames(ScriptParameter rel) {
		String[] res = {"","","",""};
		if (rel != null) {
			ScriptCommand f1 = loadField(rel.getTableField1());
			ScriptEntry t1 = loadTable(f1.getTableId());
			ScriptCommand f2 = loadField(rel.getTableField2());
			ScriptEntry t2 = loadTable(f2.getTableId());
			res = new String[]{t1.getLabel(), f1.getLabel(), t2.getLabel(), f2.getLabel()};
		}
		return res;
	}

	/**
	 * tableId 0 drops the WHERE clause in listFieldsInTable, so every field of every table comes
	 * back sorted by id, with the comment taken from a new ScriptEntry rather than a loaded row.
	 */
	public List<ScriptCommand> listAllFields(){
		return listFieldsInTable(0);
	}

	/**
	 * Empty list when the database has no tables; each entry carries id, label, description and
	 * database_id.
	 */
	public List<ScriptEntry> listTablesInDatabase(long databaseId){
		List<ScriptEntry> list = new ArrayList<ScriptEntry>();
		String sql = "SELECT * FROM " + TABLE_TABLE + " WHERE " + TABLE_DATABASE_ID + "=" + databaseId;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ScriptEntry info = new ScriptEntry();
					info.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
					info.setLabel(cursor.getString(cursor.getColumnIndex(TABLE_NAME)));
					info.setDescription(cursor.getString(cursor.getColumnIndex(TABLE_DESCRIPTION)));
					info.setDatabaseId(cursor.getInt(cursor.getColumnIndex(TABLE_DATABASE_ID)));
					list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Only id and name go into each map, under relationship_id and relationship_name.
	 */
	public List<Map<String, String>> toRelationshipMaps(List<ScriptParameter> list){
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (ScriptParameter rel : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("relationship_id", String.valueOf(rel.getId()));
			map.put("relationship_name", rel.getName());
			maps.add(map);
		}
		return maps;
	}

	/**
	 * With recursive set, relationships naming this field on either side are removed before the
	 * field row; ids of 0 or below do nothing.
	 */
	public void deleteField(long id, boolean recursive){
		if (id > 0) {
			SQLiteDatabase db = getWritableDatabase();
			if (recursive) {
				deleteRelationshipsForField(id);
			}
			db.delete(TABLE_FIELD, FIELD_ID + "=?", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Returns null for an unknown id; the comment is left unset here, unlike the list methods,
	 * which fill it with the table label.
	 */
	public ScriptCommand loadField(long id){
		ScriptCommand info = null;
		String sql = "SELECT * FROM " + TABLE_FIELD + " WHERE " + FIELD_ID + "=" + id;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = new ScriptCommand();
				info.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
				info.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
				info.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE_DATA)));
				info.setSize(cursor.getDouble(cursor.getColumnIndex(FIELD_SIZE)));
				info.setDefaultValue(cursor.getString(cursor.getColumnIndex(FIELD_DEFAULT_VALUE)));
				info.setPrimaryKey(cursor.getInt(cursor.getColumnIndex(FIELD_PRIMARY_KEY)));
				info.setUnique(cursor.getInt(cursor.getColumnIndex(FIELD_UNIQUE_VALUE)));
				info.setNotNull(cursor.getInt(cursor.getColumnIndex(FIELD_NOT_NULL)));
				info.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
				info.setTableId(cursor.getInt(cursor.getColumnIndex(FIELD_TABLE_ID)));
				info.setIndexed(cursor.getInt(cursor.getColumnIndex(FIELD_INDEX_VALUE)));
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * Covers the relationships of every database; listRelationshipsInDatabase narrows this by
	 * database_id.
	 */
	public List<ScriptParameter> listRelationships() {
		List<ScriptParameter> rels = new ArrayList<ScriptParameter>();
		String sql = "SELECT * FROM " + TABLE_RELATIONSHIP;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ScriptParameter info = new ScriptParameter();
					info.setId(cursor.getInt(cursor.getColumnIndex(RELATIONSHIP_ID)));
					info.setName(cursor.getString(cursor.getColumnIndex(REL_NAME)));
					info.setTableField1(cursor.getInt(cursor.getColumnIndex(REL_TABLEFIELD1)));
					info.setTableField2(cursor.getInt(cursor.getColumnIndex(REL_TABLEFIELD2)));
					info.setType(cursor.getInt(cursor.getColumnIndex(REL_TYPE)));
					info.setOnDelete(cursor.getInt(cursor.getColumnIndex(REL_ON_DELETE)));
					info.setOnUpdate(cursor.getInt(cursor.getColumnIndex(REL_ON_UPDATE)));
					info.setDatabaseId(cursor.getInt(cursor.getColumnIndex(REL_DATABASE_ID)));
					rels.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return rels;
	}

	/**
	 * A positive tableId filters by table_id and loads that table once, so every returned field
	 * gets the table label as its comment; that table row must exist whenever fields match. Any
	 * other value lists all fields.
	 */
	public List<ScriptCommand> listFieldsInTable(long tableId){
		List<ScriptCommand> list = new ArrayList<ScriptCommand>();
		ScriptEntry table = new ScriptEntry();
		String expression = "";
		if (tableId > 0){
			table = loadTable(tableId);
			expression = " WHERE " + FIELD_TABLE_ID + "=" + String.valueOf(tableId);
		}
		String sql = "SELECT * FROM " + TABLE_FIELD + expression + " ORDER BY " + FIELD_ID + " ASC;";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ScriptCommand info = new ScriptCommand();
					info.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
					info.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
					info.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE_DATA)));
					info.setSize(cursor.getDouble(cursor.getColumnIndex(FIELD_SIZE)));
					info.setDefaultValue(cursor.getString(cursor.getColumnIndex(FIELD_DEFAULT_VALUE)));
					info.setPrimaryKey(cursor.getInt(cursor.getColumnIndex(FIELD_PRIMARY_KEY)));
					info.setUnique(cursor.getInt(cursor.getColumnIndex(FIELD_UNIQUE_VALUE)));
					info.setNotNull(cursor.getInt(cursor.getColumnIndex(FIELD_NOT_NULL)));
					info.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
					info.setTableId(cursor.getInt(cursor.getColumnIndex(FIELD_TABLE_ID)));
					info.setIndexed(cursor.getInt(cursor.getColumnIndex(FIELD_INDEX_VALUE)));
					info.setComment(table.getLabel());
					list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Fields of the table with type_data 0, each given the table label as comment; loadTable runs
	 * first, so the table row must exist when any field matches.
	 */
	public List<ScriptCommand> listAutoNumericFields(long tableId){
		List<ScriptCommand> list = new ArrayList<ScriptCommand>();
		ScriptEntry table = loadTable(tableId);
		String sql = "SELECT * " +
					 " FROM " + TABLE_FIELD +
				 	 " WHERE " + FIELD_TYPE_DATA + "=0 AND " +
					 FIELD_TABLE_ID + "=" + tableId;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ScriptCommand info = new ScriptCommand();
					info.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
					info.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
					info.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE_DATA)));
					info.setSize(cursor.getDouble(cursor.getColumnIndex(FIELD_SIZE)));
					info.setDefaultValue(cursor.getString(cursor.getColumnIndex(FIELD_DEFAULT_VALUE)));
					info.setPrimaryKey(cursor.getInt(cursor.getColumnIndex(FIELD_PRIMARY_KEY)));
					info.setUnique(cursor.getInt(cursor.getColumnIndex(FIELD_UNIQUE_VALUE)));
					info.setNotNull(cursor.getInt(cursor.getColumnIndex(FIELD_NOT_NULL)));
					info.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
					info.setTableId(cursor.getInt(cursor.getColumnIndex(FIELD_TABLE_ID)));
					info.setIndexed(cursor.getInt(cursor.getColumnIndex(FIELD_INDEX_VALUE)));
					info.setComment(table.getLabel());
					list.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Uses the same filter as listAutoNumericFields but needs no table row.
	 */
	public int countAutoNumericFields(long tableId){
		int count = 0;
		String sql = "SELECT count(*) " +
				" FROM " + TABLE_FIELD +
				" WHERE " + FIELD_TYPE_DATA + "=0 AND " +
				FIELD_TABLE_ID + "=" + tableId;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()){
				// count(*) always yields one row, so count stays 0 only when no field matches.
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns the first row with primary_key 1 in that table, or null; with no ORDER BY, the query
	 * does not fix which one comes back when there are several. The comment is then set to the
	 * table label, which needs the table row to exist.
	 */
	public ScriptCommand loadPrimaryKeyField(long tableId){
    	ScriptCommand info = null;
		String sql = "SELECT * FROM " + TABLE_FIELD + " WHERE " + FIELD_PRIMARY_KEY + "=1 AND " + FIELD_TABLE_ID + "=" + tableId;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = new ScriptCommand();
				info.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
				info.setLabel(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
				info.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE_DATA)));
				info.setSize(cursor.getDouble(cursor.getColumnIndex(FIELD_SIZE)));
				info.setDefaultValue(cursor.getString(cursor.getColumnIndex(FIELD_DEFAULT_VALUE)));
				info.setPrimaryKey(cursor.getInt(cursor.getColumnIndex(FIELD_PRIMARY_KEY)));
				info.setUnique(cursor.getInt(cursor.getColumnIndex(FIELD_UNIQUE_VALUE)));
				info.setNotNull(cursor.getInt(cursor.getColumnIndex(FIELD_NOT_NULL)));
				info.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
				info.setTableId(cursor.getInt(cursor.getColumnIndex(FIELD_TABLE_ID)));
				info.setIndexed(cursor.getInt(cursor.getColumnIndex(FIELD_INDEX_VALUE)));
			}
			cursor.close();
		}
		if (info != null) {
			info.setComment(loadTable(tableId).getLabel());
		}
		return info;
	}

	/**
	 * Removes one relationship by id; the fields at either end are left as they are.
	 */
	public void deleteRelationship(long id) {
		if (id > 0) {
			SQLiteDatabase db = getWritableDatabase();
			String where = RELATIONSHIP_ID + "=?";
			String[] whereArgs = {String.valueOf(id)};
			db.delete(TABLE_RELATIONSHIP, where, whereArgs);
		}
	}

	/**
	 * Two deletes cover both ends, so a relationship goes whether this field is its tablefield1 or
	 * its tablefield2.
	 */
	public void deleteRelationshipsForField(long fieldId){
		if (fieldId > 0){
			SQLiteDatabase db = getWritableDatabase();
			String where = REL_TABLEFIELD1 + "=?";
			String[] whereArgs = {String.valueOf(fieldId)};
			db.delete(TABLE_RELATIONSHIP, where, whereArgs);

			where = REL_TABLEFIELD2 + "=?";
			String[] whereArgs2 = {String.valueOf(fieldId)};
			db.delete(TABLE_RELATIONSHIP, where, whereArgs2);
		}
	}

	/**
	 * Returns null when the id is unknown.
	 */
	public ScriptParameter loadRelationship(long id) {
		ScriptParameter rel = null;
		String sql = "SELECT * FROM " + TABLE_RELATIONSHIP + " WHERE " + RELATIONSHIP_ID + "=" + id;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				rel = new ScriptParameter();
				rel.setId(cursor.getInt(cursor.getColumnIndex(RELATIONSHIP_ID)));
				rel.setName(cursor.getString(cursor.getColumnIndex(REL_NAME)));
				rel.setTableField1(cursor.getInt(cursor.getColumnIndex(REL_TABLEFIELD1)));
				rel.setTableField2(cursor.getInt(cursor.getColumnIndex(REL_TABLEFIELD2)));
				rel.setType(cursor.getInt(cursor.getColumnIndex(REL_TYPE)));
				rel.setOnDelete(cursor.getInt(cursor.getColumnIndex(REL_ON_DELETE)));
				rel.setOnUpdate(cursor.getInt(cursor.getColumnIndex(REL_ON_UPDATE)));
				rel.setDatabaseId(cursor.getInt(cursor.getColumnIndex(REL_DATABASE_ID)));
			}
			cursor.close();
		}
		return rel;
	}

	/**
	 * Matches only on each relationship's own database_id; the tables of its fields are not
	 * checked.
	 */
	public List<ScriptParameter> listRelationshipsInDatabase(long databaseId) {
		List<ScriptParameter> rels = new ArrayList<ScriptParameter>();
		String sql = "SELECT * FROM " + TABLE_RELATIONSHIP + " WHERE " + REL_DATABASE_ID + "=" + databaseId;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ScriptParameter rel = new ScriptParameter();
					rel.setId(cursor.getInt(cursor.getColumnIndex(RELATIONSHIP_ID)));
					rel.setName(cursor.getString(cursor.getColumnIndex(REL_NAME)));
					rel.setTableField1(cursor.getInt(cursor.getColumnIndex(REL_TABLEFIELD1)));
					rel.setTableField2(cursor.getInt(cursor.getColumnIndex(REL_TABLEFIELD2)));
					rel.setType(cursor.getInt(cursor.getColumnIndex(REL_TYPE)));
					rel.setOnDelete(cursor.getInt(cursor.getColumnIndex(REL_ON_DELETE)));
					rel.setOnUpdate(cursor.getInt(cursor.getColumnIndex(REL_ON_UPDATE)));
					rel.setDatabaseId(cursor.getInt(cursor.getColumnIndex(REL_DATABASE_ID)));
					rels.add(rel);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return rels;
	}

	/**
	 * Reads only the ids of rows whose tablefield1 is fieldId, then loads each through
	 * loadRelationship, one extra query per row while this cursor stays open.
	 */
	public List<ScriptParameter> listRelationshipsFromField(long fieldId){
		List<ScriptParameter> list = new ArrayList<ScriptParameter>();
		String sql = "SELECT id FROM " + TABLE_RELATIONSHIP + " WHERE " + REL_TABLEFIELD1 + "=" + fieldId + ";";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()){
				do {
					int id = cursor.getInt(0);
					ScriptParameter rel = loadRelationship(id);
					list.add(rel);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Same as listRelationshipsFromField, but matching on tablefield2, so it lists relationships
	 * pointing at this field.
	 */
	public List<ScriptParameter> listRelationshipsToField(long fieldId){
		List<ScriptParameter> list = new ArrayList<ScriptParameter>();

		String sql = "SELECT id FROM " + TABLE_RELATIONSHIP + " WHERE " + REL_TABLEFIELD2 + "=" + fieldId + ";";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()){
				do {
					int id = cursor.getInt(0);
					ScriptParameter rel = loadRelationship(id);
					list.add(rel);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * True when at least one relationship has this field as tablefield2; only the count is read
	 * and no rows are built.
	 */
	public boolean hasIncomingRelationship(long fieldId){
		int count = 0;
		String sql = "SELECT count(*) " +
				" FROM " + TABLE_RELATIONSHIP +
				" WHERE " + REL_TABLEFIELD2 + "=" + fieldId;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return (count > 0);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds all four tables at the current schema, including index_value, on_delete and
		// on_update, so a fresh file never goes through onUpgrade.
		db.execSQL(CREATE_DATABASE_TABLE_SQL);
		db.execSQL(CREATE_TABLE_TABLE_SQL);
		db.execSQL(CREATE_FIELD_TABLE_SQL);
		db.execSQL(CREATE_RELATIONSHIP_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 1 onward the cases have no break, so a version-1 file gets the relationship
		// rebuild, then the index column, then the type remap, in that order; version 0 stops at
		// once.
		switch (oldVersion){
			case OLD_VERSION_0:
				break;
			case OLD_VERSION_1:
			{
				// rebuild the relationship table, copying the old cascade columns into on_delete / on_update
				db.execSQL("ALTER TABLE " + TABLE_RELATIONSHIP + " RENAME TO " + TABLE_RELATIONSHIP + "_TMP;");
				db.execSQL(CREATE_RELATIONSHIP_TABLE_SQL);
				db.execSQL("INSERT INTO " + TABLE_RELATIONSHIP +
						"(" + RELATIONSHIP_ID + ", " +
						REL_NAME + ", " +
						REL_TABLEFIELD1 + ", " +
						REL_TABLEFIELD2 + ", " +
						REL_TYPE + ", " +
						REL_ON_DELETE + ", " +
						REL_ON_UPDATE + ", " +
						REL_DATABASE_ID + ") " +
						"SELECT " +
						RELATIONSHIP_ID + ", " +
						REL_NAME + ", " +
						REL_TABLEFIELD1 + ", " +
						REL_TABLEFIELD2 + ", " +
						REL_TYPE + ", " +
						ON_DELETE_CASCADE_VALUE + ", " +
						ON_UPDATE_CASCADE_VALUE + ", " +
						REL_DATABASE_ID + " FROM " + TABLE_RELATIONSHIP + "_TMP;");
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_RELATIONSHIP + "_TMP;");
			}
			case OLD_VERSION_2:
				// The blanket update to 0 must run before the update for unique fields; in the
				// other order it would overwrite the 1 values.
				db.execSQL("ALTER TABLE " + TABLE_FIELD + " ADD COLUMN " + FIELD_INDEX_VALUE + " INTEGER;");
				db.execSQL("UPDATE " + TABLE_FIELD + " SET " + FIELD_INDEX_VALUE + "=0;"); // default to not indexed
				db.execSQL("UPDATE " + TABLE_FIELD + " SET " + FIELD_INDEX_VALUE + "=1 WHERE " + FIELD_UNIQUE_VALUE + "=1;"); // unique fields are indexed
			case OLD_VERSION_3:
			{
				// remap the stored field data type codes from the old numbering to the new one
				int[] old_types = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
				int[] new_types = {17, 16, 15, 14, 12, 10, 9, 8, 7, 4, 2};
				// old_types and new_types are read by the same index, so both arrays must keep the
				// same length and alignment.
				for (int i=0; i < old_types.length; i++){
					String sql = "UPDATE " + TABLE_FIELD + " SET " + FIELD_TYPE_DATA + "=" + new_types[i] +
							     " WHERE " + FIELD_TYPE_DATA + "=" + old_types[i] + ";";
					db.execSQL(sql);
				}
			}
		}
	}

	/**
	 * Loads the relationship and returns its four names as getRelationshipFieldNames does; an
	 * unknown id gives four empty strings, since the loaded value is null.
	 */
	public String[] getRelationshipNames(long id) {
		ScriptParameter rel = loadRelationship((int)id);
		return getRelationshipFieldNames(rel);
	}
}
