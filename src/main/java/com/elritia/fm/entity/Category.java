/*
 * Plain holder for a category's name, its type and its list of CategoryData entries.
 */
package com.elritia.fm.entity;

import java.util.List;

import com.elritia.br.data.CategoryData;

/**
 * A named category with its entries.
 */
public class Category {
	/**
	 * cName and type have setters only; the list is the only field that can be read back.
	 */
	private String cName;
	private String type;
	private List<CategoryData> list;
	public void setcName(String cName) {
		this.cName = cName;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<CategoryData> getList() {
		return list;
	}
	public void setList(List<CategoryData> list) {
		this.list = list;
	}
}
