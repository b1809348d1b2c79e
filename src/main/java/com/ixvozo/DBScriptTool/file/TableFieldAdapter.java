package com.ixvozo.DBScriptTool.file;

import android.content.Context;
import android.database.Cursor;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a database for a Spinner: parallel lists of field ids and "table.field" names, the
 * spinner position indexing both.
 */
public class TableFieldAdapter {
    Context context;
    List<Integer> fieldIds = new ArrayList<>();
    List<String> fieldNames = new ArrayList<>();

    public TableFieldAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shares the given lists, e.g. those of another adapter.
     */
    public TableFieldAdapter(Context context, List<Integer> fieldIds, List<String> fieldNames) {
        this.context = context;
        this.fieldIds = fieldIds;
        this.fieldNames = fieldNames;
    }

    /**
     * Runs a query whose column 0 is the field id and column 1 its "table.field" name, such as
     * ScriptDatabaseHelper.buildFieldLookupQuery, and fills the lists with its rows.
     */
    public void loadFields(String sql) {
        fieldIds.clear();
        fieldNames.clear();
        ScriptDatabaseHelper db = new ScriptDatabaseHelper(context);
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            fieldIds.add(cursor.getInt(0));
            fieldNames.add(cursor.getString(1));
        }
        cursor.close();
        db.closeDatabase();
    }

    public ArrayAdapter<String> getAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, fieldNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public List<Integer> getFieldIds() {
        return fieldIds;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * The field id at a spinner position; 0 when the position holds no field (e.g. an empty list).
     */
    public int getFieldIdAt(int position) {
        return (position >= 0 && position < fieldIds.size()) ? fieldIds.get(position) : 0;
    }

    /**
     * The spinner position of a field id; the first position when the field is not in the list.
     */
    public int indexOfId(int id) {
        return Math.max(0, fieldIds.indexOf(id));
    }
}
