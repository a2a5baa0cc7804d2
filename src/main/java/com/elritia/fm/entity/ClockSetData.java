/*
 * Serializable bean for one alarm or one program reservation. It has no logic of its own, and how
 * repeateCycle and state are read depends on which of the two kinds the record is. Every field is
 * set one by one, and each stays at its default until its setter runs.
 */
package com.elritia.fm.entity;

import java.io.Serializable;
import java.util.List;

import com.elritia.br.data.UrlData;

/**
 * One alarm or program reservation. clockTime is epoch milliseconds as text. repeateCycle holds
 * the 8 repeat flags of an alarm, or the station name of a reservation. state: "0" off, "1" on,
 * "2" reservation active, "-1" reservation used or cancelled. selected is for the UI only.
 */
public class ClockSetData implements Serializable {
	/**
	 * The serial version is fixed, so serialized records stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Position of the record in its list; as a plain int it is 0 until set.
	 */
	private int index;
	private String id;
	private String name;
	private String clockTime;
	private String repeateCycle;
	private String state;
	/**
	 * Stream URLs kept with the record; null until setList runs, and the list is stored as given,
	 * not copied.
	 */
	private List<UrlData> list;
	private boolean selected;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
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
	public String getClockTime() {
		return clockTime;
	}
	public void setClockTime(String clockTime) {
		this.clockTime = clockTime;
	}
	public String getRepeateCycle() {
		return repeateCycle;
	}
	public void setRepeateCycle(String repeateCycle) {
		this.repeateCycle = repeateCycle;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public List<UrlData> getList() {
		return list;
	}
	public void setList(List<UrlData> list) {
		this.list = list;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
