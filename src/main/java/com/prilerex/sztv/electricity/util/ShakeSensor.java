/*
 * Shake detection on the accelerometer. start registers for game-rate updates and stop
 * unregisters. Each reading's acceleration magnitude is compared with 1.5 g, and onShake fires at
 * most once per second. Both start and stop do nothing if the device has no sensor service, and
 * start does nothing if it has no accelerometer.
 */
package com.prilerex.sztv.electricity.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过重力加速度的1.5倍即为一次摇动，两次摇动至少间隔1秒
 */
public class ShakeSensor implements SensorEventListener {
	public interface OnShakeListener {
		void onShake();
	}

	/**
	 * About 14.7 m/s². A device at rest reads about 9.81, so it stays below this value.
	 */
	private static final float SHAKE_THRESHOLD = SensorManager.GRAVITY_EARTH * 1.5f;
	private static final long INTERVAL = 1000;

	private final SensorManager sensorManager;
	private OnShakeListener listener;
	private long lastShake;

	public ShakeSensor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Registration is not repeated-checked, so calling start twice registers this listener
			// twice until stop.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Raw readings include gravity, which is why the threshold is set above 1 g.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// Uses the wall clock. A shake within 1000 ms of the last accepted one is dropped, even if
		// it is stronger.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShake > INTERVAL) {
			// The time is recorded even when no listener is set, so the one-second gap still
			// applies.
			lastShake = now;
			if (listener != null) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
