package com.ixvozo.DBScriptTool.model;

import com.ixvozo.DBScriptTool.file.AppUtils;

/**
 * Describes one relationship between two fields. Every value except name is stored exactly as given.
 */
public class ScriptParameter {
	
	private int id;              // relationship id
	private String name = "";    // relationship name
	private int tableField1;     // referenced (primary key) field id
	private int tableField2;     // referencing (foreign key) field id
	private int type;            // relationship type
	private int onDelete = 0;    // on delete action (0 none, 1 cascade, 2 restrict)
	private int onUpdate = 0;    // on update action (0 none, 1 cascade, 2 restrict)
	private int databaseId = 0;  // owning database id
	
	// default constructor
	public ScriptParameter() {
	}
	
	// additional constructor
	public ScriptParameter(int id, String name, int tableField1, int tableField2, int type, int onDelete, int onUpdate, int databaseId) {
		setId(id);
		setName(name);
		setTableField1(tableField1);
		setTableField2(tableField2);
		setType(type);
		setOnDelete(onDelete);
		setOnUpdate(onUpdate);
		setDatabaseId(databaseId);
	}
	
	// get id
	public int getId() {
		return id;
	}
	
	// get name
	public String getName() {
		return name;
	}
	
	// get tableField1
	public int getTableField1() {
		return tableField1;
	}
	
	// get tableField2
	public int getTableField2() {
		return tableField2;
	}
	
	// get type
	public int getType() {
		return type;
	}
	
	// get onDelete
	public int getOnDelete() {
		return onDelete;
	}
	
	// get onUpdate
	public int getOnUpdate() {
		return onUpdate;
	}
	
	// get databaseId
	public int getDatabaseId() {
		return databaseId;
	}
	
	// set id
	public void setId(int id) {
		this.id = id;
	}
	
	// set name
	public void setName(String name) {
		// Unlike the ScriptCommand setters, null is not replaced with "" before this call.
		this.name = AppUtils.stripDiacritics(name);
	}
	
	// set tableField1
	public void setTableField1(int tableField1) {
		this.tableField1 = tableField1;
	}
	
	// set tableField2
	public void setTableField2(int tableField2) {
		this.tableField2 = tableField2;
	}
	
	// set type
	public void setType(int type) {
		this.type = type;
	}
	
	// set onDelete
	public void setOnDelete(int onDelete) {
		this.onDelete = onDelete;
	}
	
	// set onUpdate
	public void setOnUpdate(int onUpdate) {
		this.onUpdate = onUpdate;
	}
	
	// set databaseId
	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}
}
