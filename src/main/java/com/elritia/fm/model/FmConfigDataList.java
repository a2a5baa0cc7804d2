/*
 * Holds FmConfigData entries with the newest appended last, and hands out the last or the first
 * entry. getConfigData(true) also trims the list down to its last entry. updateConfigData replaces
 * the whole list with a single entry.
 */
package com.elritia.fm.model;

import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;

import java.util.ArrayList;

public class FmConfigDataList {
	private ArrayList configList = new ArrayList();
	private static int defaultCount = 0;

	public final int size() {
		return configList == null ? 0 : configList.size();
	}

	public final FmConfigData getConfigData(boolean isDefault) {
		FmConfigData configData = null;
				if (!isDefault) {
					// Returns the last entry and leaves the list unchanged; on an empty list,
					// get(-1) throws.
					configData = configList == null ? null : (FmConfigData) configList
							.get(configList.size() - 1);
				} else {
					synchronized (configList) {
						// Trims the list, under its lock, down to the last entry; for example, [a,
						// b, c] becomes [c] and c is returned. On an empty list, get(0) throws.
						while (configList.size() > 1) {
							configList.remove(0);
						}
					}
					configData = (FmConfigData) configList.get(0);
				}
		return configData;
	}

	public final boolean addConfigData(FmConfigData configData) {
		return configList.add(configData);
	}

	public final boolean updateConfigData(FmConfigData configData) {
		if (configList != null && configList.size() > 0) {
			configList.clear();
		}
		return configList.add(configData);
	}

	public FmConfigData getCurConfigData() {
		FmConfigData configData = null;
		int count = 0;

		if (configList == null) {
			configData = null;
		} else {
			count = configList.size();
			if (count > 0) {
				if(count <= 0){
					configData = (FmConfigData)configList.get(count);
				} else {
					// Returns the first entry; an empty list yields null.
					configData = (FmConfigData)configList.get(0);
				}
			}
		}
		return configData;
	}
}
