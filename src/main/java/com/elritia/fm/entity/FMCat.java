/*
 * Adds a parent id to CatData and gives the inherited short-named getters readable names.
 */
package com.elritia.fm.entity;

import com.elritia.br.data.CatData;

/**
 * One station type of fm.db fm_type: i = type id, n = name, fn = English name, plus the parent id.
 */
public class FMCat extends CatData {
	private static final long serialVersionUID = 1L;
	private String parentId;
	/**
	 * Delegates to the inherited getter; getCatName and getCatFn do the same for their fields.
	 */
	public long getCatId() {
		return getI();
	}
	public String getCatName() {
		return getN();
	}
	public String getCatFn() {
		return getFn();
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
