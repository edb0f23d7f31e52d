/*
 * Relays accelerometer readings from the Android sensor service to a JsWebView as JavaScript calls
 * and keeps the latest three axis values for the getters. start registers for updates at normal
 * rate; stop unregisters and drops the view, after which any late events are ignored.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Locale;

/**
 * Handles registering, unregistering, and notifying a JsWebView
 * of changes in the accelerometer values. 
 *
 */

public class AccelerometerController implements SensorEventListener {

	/**
	 * Reads as zeros until the first qualifying event arrives, then is replaced wholesale by a
	 * copy of each event's values.
	 */
	private float[] values = new float[3];
	private final SensorManager sensorManager;
	private final Sensor sensor;
	private JsWebView listener;
	
	public AccelerometerController(Context context, JsWebView listener) {
		this.listener = listener;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public void start() {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void stop() {
		sensorManager.unregisterListener(this);
		listener = null;
	}
	
	public float getX() {
		return values[0];
	}
	
	public float getY() {
		return values[1];
	}
	
	public float getZ() {
		return values[2];
	}
	
	public float getMaximumRange() {
		return sensor.getMaximumRange();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(listener == null)
			return;
		// Events with fewer than three values are skipped, so the getters never index past the
		// stored array.
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && event.values.length >= 3) {
			values = event.values.clone();
			// Locale.US keeps a dot as decimal separator, so 1.5 becomes "1.500000" rather than
			// "1,500000"; the try/catch stops a script error when the page defines no such
			// function.
			listener.loadJavascript(String.format(Locale.US, "try{accelerometerDidAccelerate(%f, %f, %f);}catch(e){}", event.values[0], event.values[1], event.values[2]));
		}
	}
}
