package com.ixvozo.DBScriptTool.model;

import com.ixvozo.DBScriptTool.file.AppUtils;

/**
 * Describes one script parameter. Every value except name is stored exactly as given.
 */
public class ScriptParameter {
	
	/**
	 * Static, so one flag is shared by every instance.
	 */
	public static boolean ready = false;
	
	private int id;              // parameter id
	private String name = "";    // parameter name
	private int offset;          // parameter offset
	private int size;            // parameter size
	private int scale;           // parameter scale
	private int pos = 0;         // parameter position
	private int rank = 0;        // parameter rank
	private int group = 0;       // parameter group
	
	public static int seedValue() { return 76; }
	
	// default constructor
	public ScriptParameter() {
	}
	
	// additional constructor
	public ScriptParameter(int id, String name, int offset, int size, int scale, int pos, int rank, int group) {
		setId(id);
		setName(name);
		setOffset(offset);
		setSize(size);
		setScale(scale);
		setPos(pos);
		setRank(rank);
		setGroup(group);
	}
	
	// get id
	public int getId() {
		return id;
	}
	
	// get name
	public String getName() {
		return name;
	}
	
	// get offset
	public int getOffset() {
		return offset;
	}
	
	// get size
	public int getSize() {
		return size;
	}
	
	// get scale
	public int getScale() {
		return scale;
	}
	
	// get position
	public int getPos() {
		return pos;
	}
	
	// get rank
	public int getRank() {
		return rank;
	}
	
	// get group
	public int getGroup() {
		return group;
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
	
	// set offset
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	// set size
	public void setSize(int size) {
		this.size = size;
	}
	
	// set scale
	public void setScale(int scale) {
		this.scale = scale;
	}
	
	// set position
	public void setPos(int pos) {
		this.pos = pos;
	}
	
	// set rank
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	// set group
	public void setGroup(int group) {
		this.group = group;
	}
}
