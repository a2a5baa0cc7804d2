/*
 * Holds one selectable id/name entry built on the station fields: the name lives in n, and id text
 * that parses as a number is also copied into i, so both accessor pairs describe the same entry.
 */
package com.elritia.br.data;

import java.io.Serializable;

/**
 * An id/name entry (tag or favourite station). id and name are the same values as i and n:
 * setId also stores a numeric id in i, and getId falls back to i when no id text was set.
 */
public class CategoryData extends RadioData implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private boolean selected;
	public String getId() {
		return id != null ? id : String.valueOf(getI());
	}
	public void setId(String id) {
		this.id = id;
		// Text that is not a number, including null, stays only in id and leaves i as it was.
		try {
			setI(Long.parseLong(id));
		} catch (NumberFormatException e) {
		}
	}
	public String getName() {
		return getN();
	}
	public void setName(String name) {
		setN(name);
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
