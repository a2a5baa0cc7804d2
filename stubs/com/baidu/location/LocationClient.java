// Stand-in for the Baidu location SDK's LocationClient: location fixes from the platform's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Every enabled provider reports, which is as accurate as the device can be. */
	public void start() {
		for (String provider : manager.getProviders(true)) {
			manager.requestLocationUpdates(provider, option.scanSpan, 0, platformListener, Looper.getMainLooper());
		}
	}

	/** Hands on the last fix known, if there is one; later fixes come from start(). */
	public int requestLocation() {
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				// Hands on the cached fix at once, on the caller's thread; the Baidu SDK asks for
				// a fresh fix and calls back later.
				deliver(last);
				return 0;
			}
		}
		return 1;
	}

	public void stop() {
		manager.removeUpdates(platformListener);
	}

	private void deliver(Location location) {
		// Platform coordinates pass on unconverted; the Baidu SDK converts to its set coordinate
		// type.
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
