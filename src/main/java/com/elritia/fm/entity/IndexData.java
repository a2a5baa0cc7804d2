/*
 * Serializable bean for one home bubble. The four-argument constructor sets the fixed parts, and
 * nameWidth is filled in later once the label has been measured.
 */
package com.elritia.fm.entity;

import java.io.Serializable;

/**
 * One category bubble of the home turnplate. type "1" = tag list, "2" = normal list; res is the
 * drawable id of its icon; nameWidth is the measured width of its label.
 */
public class IndexData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private int res;
	/**
	 * Measured label width; 0 until setNameWidth runs, so reading it before measuring gives 0.
	 */
	private float nameWidth;
	/**
	 * No-argument constructor for code that fills the fields one by one through the setters.
	 */
	public IndexData() {
	}
	public IndexData(String id, String name, String type, int res) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.res = res;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getRes() {
		return res;
	}
	public float getNameWidth() {
		return nameWidth;
	}
	public void setNameWidth(float nameWidth) {
		this.nameWidth = nameWidth;
	}
}
