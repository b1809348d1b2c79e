package com.ixvozo.DBScriptTool.model;

import com.ixvozo.DBScriptTool.file.AppUtils;

/**
 * Holds one field of a table. Strings default to "" and setters turn null into "", so getters return
 * null only through setLabel(null).
 */
public class ScriptCommand {
	
	private int id;
	private String label = "";            // field name
	private int type;                     // data type code
	private int tableId;                  // owning table
	private double size = 10;             // size
	private String defaultValue = "";     // default value
	private int primaryKey = 0;           // primary key flag (1 - key)
	private int unique = 0;               // unique flag (1 - unique)
	private int notNull = 0;              // not null flag (1 - not null)
	private String description = "";     // description
	private int indexed = 0;              // index flag (1 - indexed)
	private String comment = "";          // comment
	
	// default constructor
	public ScriptCommand() {
	}
	
	// additional constructor
	public ScriptCommand(int id, String label, int type, double size, String defaultValue, 
			int primaryKey, int notNull, int unique, String description, int tableId, int indexed) {
		setId(id);
		setLabel(label);
		setType(type);
		setSize(size);
		setDefaultValue(defaultValue);
		setPrimaryKey(primaryKey);
		setUnique(unique);
		setNotNull(notNull);
		setDescription(description);
		setTableId(tableId);
		setIndexed(indexed);
	}
	
	public int getId() {
		return id;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getType() {
		return type;
	}
	
	public double getSize() {
		return size;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public int getPrimaryKey() {
		return primaryKey;
	}
	
	public int getNotNull() {
		return notNull;
	}
	
	public int getUnique() {
		return unique;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getTableId() {
		return tableId;
	}
	
	public int getIndexed() {
		return indexed;
	}
	
	public boolean hasComment() {
		return comment == null ? false : comment.length() > 0;
	}
	
	public String getComment() {
		return comment;
	}
	
	// set id
	public void setId(int id) {
		this.id = id;
	}
	
	// set field name
	public void setLabel(String label) {
		this.label = label;
	}
	
	// set data type
	public void setType(int type) {
		this.type = type;
	}
	
	// set size
	public void setSize(double size) {
		this.size = size;
	}
	
	// set default value
	public void setDefaultValue(String defaultValue) {
		// Null becomes "" before escaping, so escapeQuotes never receives null.
		defaultValue = defaultValue == null ? "" : defaultValue;
		// Stored in escaped form, so getDefaultValue returns the escaped text.
		this.defaultValue = AppUtils.escapeQuotes(defaultValue);
	}
	
	// set primary key flag
	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}
	
	// set not null flag
	public void setNotNull(int notNull) {
		this.notNull = notNull;
	}
	
	// set unique flag
	public void setUnique(int unique) {
		this.unique = unique;
	}
	
	// set description
	public void setDescription(String description) {
		// Same null and escaping rule as setDefaultValue.
		description = description == null ? "" : description;
		this.description = AppUtils.escapeQuotes(description);
	}
	
	// set table id
	public void setTableId(int tableId) {
		this.tableId = tableId;
	}
	
	// set index flag
	public void setIndexed(int indexed) {
		this.indexed = indexed;
	}
	
	// set comment
	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}
	
	// key column
	public boolean isPrimaryKey() {
		// An auto number is always a key; an integer is one only when marked as primary key. For
		// example, an unmarked integer gives false.
		return ((getType() == 0) || ((getPrimaryKey() == 1) && (getType() == 2)));
	}
	
	// not a key column
	public boolean isNotPrimaryKey() {
		return !isPrimaryKey();
	}
	
	public boolean isAutoNumeric() {
		return getType() == 0;
	}
	
	public boolean isNullable() {
		return getNotNull() == 0;
	}

	public boolean isNotNull() {
		return getNotNull() == 1;
	}

	public boolean isUnique() {
		return getUnique() == 1;
	}
	
	public boolean isIndexed() {
		return getIndexed() == 1;
	}
	
	public boolean isTextType() {
		return (getType() == 9) || (getType() == 7) || (getType() == 8);
	}
	
	/**
	 * Covers types 0 to 6 and 11. Type 11 is also a boolean type, so both tests pass for it. Types
	 * outside 0 to 11 match no category.
	 */
	public boolean isNumericType() {
		return (getType() == 0) || (getType() == 11) || (getType() == 1) || (getType() == 6) || (getType() == 5) || (getType() == 4) || (getType() == 3) || (getType() == 2);
	}
	
	public boolean isBooleanType() {
		return (getType() == 10) || (getType() == 11);
	}
}
