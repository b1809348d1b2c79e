package com.ixvozo.DBScriptTool.model;

import com.ixvozo.DBScriptTool.file.AppUtils;

public class ScriptEntry {
	private int id;
	private String label, description;
	private int databaseId;
	
	
	/**
	 * Label and description start as empty strings rather than null.
	 */
	public ScriptEntry() {
		label = "";
		description = "";
	}
	
	
	/**
	 * Goes through the setters so label and description get the same AppUtils processing as later
	 * updates.
	 */
	public ScriptEntry(int id, String label, String description, int databaseId) {
		setId(id);
		setLabel(label);
		setDescription(description);
		setDatabaseId(databaseId);
	}
	
	
	public int getId() {
		return id;
	}
	
	
	public void setId(int id) {
		this.id = id;
	}
	
	
	public void setLabel(String label) {
		this.label = AppUtils.stripDiacritics(label);
	}


	public String getLabel() {
		return label;
	}

	
	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	
	public void setDescription(String description) {
		// Stored already escaped, and getDescription returns the escaped form.
		this.description = AppUtils.escapeQuotes(description);
	}


	public String getDescription() {
		return description;
	}


	public int getDatabaseId() {
		return databaseId;
	}
}
