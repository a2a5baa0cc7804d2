/*
 * Serializable weekday choice for the repeat picker. id and name are fixed by the constructor, and
 * after that only the select flag changes.
 */
package com.elritia.fm.entity;

import java.io.Serializable;

/**
 * One weekday of an alarm's repeat: id "1" (Monday) to "7" (Sunday), its label, and whether it
 * is selected.
 */
public class RepeatData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private boolean select;
	public RepeatData(String id, String name, boolean select) {
		this.id = id;
		this.name = name;
		this.select = select;
	}
	public String getName() {
		return name;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
