/*
 * Plain holder for a user-added stream: its name, its stream address in urllist and a selected
 * flag for lists; every setter stores its value unchecked.
 */
package com.elritia.br.data;

/**
 * A user-defined stream: its name and its one stream URL.
 */
public class PersonalFMData {
	private String name;
	private String urllist;
	private boolean selected;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrllist() {
		return urllist;
	}
	public void setUrllist(String urllist) {
		this.urllist = urllist;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
