/*
 * Sensor listener that registers itself according to two flags: the accelerometer while heading or
 * tilt is tracked, and the magnetic sensor while heading is tracked. Each start or stop call sets
 * its flag and re-registers from scratch, so the flags alone decide what is listened to. Tilt is
 * reported on each accelerometer reading, while heading is computed from the latest readings of
 * both sensors. Shake tracking runs separately through its own ShakeDetector.
 */
package com.elritia.fm.mriad.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elritia.fm.mriad.controller.FmSensorController;
import com.elritia.fm.util.OnShakeListener;
import com.elritia.fm.util.ShakeDetector;

/**
 * Tracks tilt and compass heading (radians) with the accelerometer and magnetic sensors, and shakes
 * with a ShakeDetector, reporting each to the sensor controller.
 */
public class AccelListener implements SensorEventListener {
	private Context context;
	private FmSensorController controller;
	private SensorManager sensorManager;
	private ShakeDetector shakeDetector;
	private boolean trackingHeading, trackingTilt;
	private float[] gravity, geomagnetic;
	/**
	 * Last azimuth from getOrientation, in radians from -π to π; 0 until it is first computed.
	 */
	private float heading;

	public AccelListener ( Context context, FmSensorController controller ) {
		this.context = context;
		this.controller = controller;
		sensorManager = (SensorManager) context.getSystemService( Context.SENSOR_SERVICE );
	}

	public float getHeading () {
		return heading;
	}

	public void startTrackingHeading () {
		trackingHeading = true;
		register();
	}

	public void stopTrackingHeading () {
		trackingHeading = false;
		register();
	}

	public void startTrackingTilt () {
		trackingTilt = true;
		register();
	}

	public void stopTrackingTilt () {
		trackingTilt = false;
		register();
	}

	public void startTrackingShake () {
		// The detector is created only once, so repeated start calls do not add more shake
		// listeners.
		if ( shakeDetector == null ) {
			shakeDetector = new ShakeDetector( context );
			shakeDetector.setShakeListener( new OnShakeListener() {
				@Override
				public void onShake () {
					controller.onShake();
				}
			} );
		}
	}

	public void stopTrackingShake () {
		if ( shakeDetector != null ) {
			// Unregisters and drops the detector so that a later start builds a fresh one.
			shakeDetector.unregister();
			shakeDetector = null;
		}
	}

	/**
	 * With both flags cleared, register leaves nothing registered; shake is stopped separately
	 * because it does not go through this listener.
	 */
	public void stopAllListeners () {
		trackingHeading = false;
		trackingTilt = false;
		register();
		stopTrackingShake();
	}

	private void register () {
		// Unregistering first prevents double registration when a start call is repeated.
		sensorManager.unregisterListener( this );
		if ( trackingHeading || trackingTilt ) {
			sensorManager.registerListener( this, sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ),
					SensorManager.SENSOR_DELAY_NORMAL );
		}
		if ( trackingHeading ) {
			sensorManager.registerListener( this, sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD ),
					SensorManager.SENSOR_DELAY_NORMAL );
		}
	}

	@Override
	public void onAccuracyChanged ( Sensor sensor, int accuracy ) {
	}

	@Override
	public void onSensorChanged ( SensorEvent event ) {
		if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
			// Cloned because the system may reuse the event's array for later events.
			gravity = event.values.clone();
			if ( trackingTilt ) {
				controller.onTilt( gravity[0], gravity[1], gravity[2] );
			}
		} else {
			geomagnetic = event.values.clone();
		}
		// Needs at least one reading from each sensor; readings left over from earlier tracking
		// also count.
		if ( trackingHeading && gravity != null && geomagnetic != null ) {
			float[] rotation = new float[9];
			float[] orientation = new float[3];
			// getRotationMatrix returns false when the readings give no valid matrix, as in free
			// fall; the heading then keeps its old value.
			if ( SensorManager.getRotationMatrix( rotation, null, gravity, geomagnetic ) ) {
				SensorManager.getOrientation( rotation, orientation );
				// orientation[0] is the azimuth, the rotation around the z axis.
				heading = orientation[0];
				controller.onHeadingChange( heading );
			}
		}
	}
}
