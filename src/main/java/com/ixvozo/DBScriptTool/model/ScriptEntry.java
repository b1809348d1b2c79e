package com.ixvozo.DBScriptTool.model;

import com.ixvozo.DBScriptTool.file.AppUtils;

public class ScriptEntry {
	public static boolean enabled = true;
	
	private int order;
	private String label, detail;
	private int position;
	
	
	public static int getCode() {
		return 46;
	}
	
	
	/**
	 * Label and detail start as empty strings rather than null.
	 */
	public ScriptEntry() {
		label = "";
		detail = "";
	}
	
	
	/**
	 * Goes through the setters so label and detail get the same AppUtils processing as later
	 * updates.
	 */
	public ScriptEntry(int order, String label, String detail, int position) {
		setOrder(order);
		setLabel(label);
		setDetail(detail);
		setPosition(position);
	}
	
	
	public int getOrder() {
		return order;
	}
	
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	
	public void setLabel(String label) {
		this.label = AppUtils.stripDiacritics(label);
	}


	public String getLabel() {
		return label;
	}

	
	public void setPosition(int position) {
		this.position = position;
	}

	
	public void setDetail(String detail) {
		// Stored already escaped, and getDetail returns the escaped form.
		this.detail = AppUtils.escapeQuotes(detail);
	}


	public String getDetail() {
		return detail;
	}


	public int getPosition() {
		return position;
	}
}
