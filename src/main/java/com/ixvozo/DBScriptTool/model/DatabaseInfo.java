package com.ixvozo.DBScriptTool.model;

/**
 * One database that the user keeps: its id in tbl_database, its name and its description.
 */
public class DatabaseInfo {

	private int id;
	private String name;
	private String description;

	// default constructor
	public DatabaseInfo() {
	}

	// additional constructor
	public DatabaseInfo(int id, String name, String description) {
		setId(id);
		setName(name);
		setDescription(description);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
