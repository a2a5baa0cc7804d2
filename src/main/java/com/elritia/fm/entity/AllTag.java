/*
 * Holds one page of a paged tag listing: the page numbers as strings and the CategoryData entries
 * on that page.
 */
package com.elritia.fm.entity;

import java.util.List;

import com.elritia.br.data.CategoryData;

/**
 * One page of the tag list.
 */
public class AllTag {
	/**
	 * nowPage is only written; no getter reads it back.
	 */
	private String nowPage;
	private String totalPage;
	private List<CategoryData> list;
	public void setNowPage(String nowPage) {
		this.nowPage = nowPage;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	public List<CategoryData> getList() {
		return list;
	}
	public void setList(List<CategoryData> list) {
		this.list = list;
	}
}
