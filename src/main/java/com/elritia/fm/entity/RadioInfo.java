/*
 * Pairs a RadioData with its stream URL list. Neither setter copies, so callers share the objects
 * they pass in.
 */
package com.elritia.fm.entity;

import java.util.List;

import com.elritia.br.data.RadioData;
import com.elritia.br.data.UrlData;

/**
 * A station with its stream URLs.
 */
public class RadioInfo {
	private RadioData radioData;
	private List<UrlData> list;
	public RadioData getRadioData() {
		return radioData;
	}
	public void setRadioData(RadioData radioData) {
		this.radioData = radioData;
	}
	public List<UrlData> getList() {
		return list;
	}
	public void setList(List<UrlData> list) {
		this.list = list;
	}
}
