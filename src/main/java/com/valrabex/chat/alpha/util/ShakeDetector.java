package com.valrabex.chat.alpha.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: at least count readings whose acceleration beyond
 * gravity exceeds threshold (m/s^2) within windowMs.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private final OnShakeListener listener;
	private float threshold = 5f;
	private int count = 6;
	private long window = 750;
	private long firstTime;
	private int hits;
	private long lastShake;

	public ShakeDetector(OnShakeListener listener) {
		this.listener = listener;
	}

	public void setUpShake(int threshold, int count, int windowMs) {
		this.threshold = threshold;
		this.count = count;
		this.window = windowMs;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		if (force < threshold)
			return;
		long now = System.currentTimeMillis();
		if (hits == 0 || now - firstTime > window) {
			firstTime = now;
			hits = 0;
		}
		hits++;
		// one report per shake: readings right after a report start a new one only after a window
		if (hits >= count && now - lastShake > window) {
			hits = 0;
			lastShake = now;
			if (listener != null)
				listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
