// Stand-in for the Baidu location SDK's BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {
	/** Result codes of getLocType: 61 is a GPS fix; 62, 63 and 167 say that locating failed. */
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeServerError = 167;

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The platform's fixes that LocationClient hands on are all successful. */
	public int getLocType() {
		// Always 61 here; the Baidu SDK reports each fix's kind or failure.
		return TypeGpsLocation;
	}
}
