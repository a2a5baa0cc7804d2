// Stand-in for the Baidu location SDK's LocationClientOption: how often and how precisely to locate.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	int scanSpan;

	/** The client always locates as precisely as the device can. */
	public void setLocationMode(LocationMode mode) {
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	/** Fixes carry no address here. */
	public void setIsNeedAddress(boolean needAddress) {
	}
}
