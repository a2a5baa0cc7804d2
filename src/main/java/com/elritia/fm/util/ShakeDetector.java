/*
 * Reports shakes from the accelerometer. The constructor registers this object with the sensor
 * service at game rate. onSensorChanged then samples readings at least 50 ms apart and calls the
 * listener when the change between two samples is fast enough. onSensorChanged calls the listener
 * without checking it, so a listener must be set before a shake can happen; unregister stops the
 * updates.
 */
package com.elritia.fm.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;
    private OnShakeListener shakeListener;
    private Context context;

    /**
     * Registration happens only when both the sensor service and a default accelerometer exist;
     * otherwise no events ever arrive.
     */
    public ShakeDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 注销事件
     */
    public final void unregister() {
        sensorManager.unregisterListener(this);
    }

    /**
     * 设置监听事件方法
     *
     * @param listener
     */
    public final void setShakeListener(OnShakeListener listener) {
        shakeListener = listener;
    }

    @Override
    public final void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastUpdateTime;

        // The first sample is compared against zeros and a last time of 0, so the elapsed time is
        // huge and it never counts as a shake.
        if (time >= 50) {
            lastUpdateTime = currentTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;

            // This is the change magnitude per millisecond, scaled by 10000. A change of 25 m/s²
            // over 50 ms gives 25/50*10000 = 5000, just reaching the threshold; over 100 ms it
            // takes a change of 50.
            double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / time * 10000;
            if (distance >= 5000) {
                shakeListener.onShake();
            }
        }
    }
}
