/*
 * Plain bean for one tag-cloud entry. size is held as text, so any numeric use as a font size
 * needs a parse by the caller.
 */
package com.elritia.fm.entity;

/**
 * A tag of the search tag cloud; size picks its font size.
 */
public class CloudTag {
	private String id;
	private String name;
	private String size;
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
}
