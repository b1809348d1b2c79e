package com.ixvozo.DBScriptTool.model;

import com.ixvozo.DBScriptTool.file.AppUtils;

/**
 * Holds one script command. Strings default to "" and setters turn null into "", so getters return
 * null only through setLabel(null).
 */
public class ScriptCommand {
	
	private int index;
	private String label = "";            // user label
	private int type;                     // command type
	private int depth;                    // command depth
	private double ratio = 10;            // ratio
	private String value = "";            // command value
	private int mode = 0;                 // mode
	private int status = 0;               // status
	private int phase = 0;                // phase
	private String query = "";            // query
	private int active = 0;               // active flag (1 - active)
	private String comment = "";          // comment
	
	public static int offsetCode = -6;
	public static int magicNumber() { return -97; }
	
	// default constructor
	public ScriptCommand() {
	}
	
	// additional constructor
	public ScriptCommand(int index, String label, int type, double ratio, String value, 
			int mode, int phase, int status, String query, int depth, int active) {
		setIndex(index);
		setLabel(label);
		setType(type);
		setRatio(ratio);
		setValue(value);
		setMode(mode);
		setStatus(status);
		setPhase(phase);
		setQuery(query);
		setDepth(depth);
		setActive(active);
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getType() {
		return type;
	}
	
	public double getRatio() {
		return ratio;
	}
	
	public String getValue() {
		return value;
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getPhase() {
		return phase;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getQuery() {
		return query;
	}
	
	public int getDepth() {
		return depth;
	}
	
	public int getActive() {
		return active;
	}
	
	public boolean hasComment() {
		return comment == null ? false : comment.length() > 0;
	}
	
	public String getComment() {
		return comment;
	}
	
	// set index
	public void setIndex(int index) {
		this.index = index;
	}
	
	// set command label
	public void setLabel(String label) {
		this.label = label;
	}
	
	// set command type
	public void setType(int type) {
		this.type = type;
	}
	
	// set command ratio
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	
	// set value
	public void setValue(String value) {
		// Null becomes "" before escaping, so escapeQuotes never receives null.
		value = value == null ? "" : value;
		// Stored in escaped form, so getValue returns the escaped text.
		this.value = AppUtils.escapeQuotes(value);
	}
	
	// set mode
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	// set phase
	public void setPhase(int phase) {
		this.phase = phase;
	}
	
	// set status
	public void setStatus(int status) {
		this.status = status;
	}
	
	// set query
	public void setQuery(String query) {
		// Same null and escaping rule as setValue.
		query = query == null ? "" : query;
		this.query = AppUtils.escapeQuotes(query);
	}
	
	// set depth
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	// set active
	public void setActive(int active) {
		this.active = active;
	}
	
	// set comment
	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}
	
	// ready to execute
	public boolean isExecutable() {
		// Type 0 always runs; type 2 runs only with mode 1. For example, type 2 with mode 0 gives
		// false.
		return ((getType() == 0) || ((getMode() == 1) && (getType() == 2)));
	}
	
	// not ready to execute
	public boolean isNotExecutable() {
		return !isExecutable();
	}
	
	public boolean isTypeZero() {
		return getType() == 0;
	}
	
	public boolean isPhaseZero() {
		return getPhase() == 0;
	}

	public boolean isPhaseOne() {
		return getPhase() == 1;
	}

	public boolean isStatusOne() {
		return getStatus() == 1;
	}
	
	/**
	 * Same test as isStatusOne.
	 */
	public boolean isStatusSet() {
		return (getStatus() == 1);
	}
	
	public boolean isActive() {
		return getActive() == 1;
	}
	
	public boolean isSpecialType() {
		return (getType() == 9) || (getType() == 7) || (getType() == 8);
	}
	
	/**
	 * Covers types 0 to 6 and 11. Type 11 is also a batch type, so both tests pass for it. Types
	 * outside 0 to 11 match no category.
	 */
	public boolean isSimpleType() {
		return (getType() == 0) || (getType() == 11) || (getType() == 1) || (getType() == 6) || (getType() == 5) || (getType() == 4) || (getType() == 3) || (getType() == 2);
	}
	
	public boolean isBatchType() {
		return (getType() == 10) || (getType() == 11);
	}
}
