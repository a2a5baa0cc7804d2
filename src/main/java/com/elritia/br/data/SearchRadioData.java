/*
 * Adds a selected flag to RadioData; AddAlarmActivity receives it serialized in intent extras.
 */
package com.elritia.br.data;

import java.io.Serializable;

public class SearchRadioData extends RadioData implements Serializable{
	private static final long serialVersionUID = 1L;
	boolean isSelect;
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
