/*
 * Reads the accelerometer, turns each sample into a tilt angle from 0 to 359 degrees, and posts it
 * through a Handler so that OrientationListener.onOrientationChanged runs on that handler's
 * thread. One shared instance is created lazily and torn down with destroy, after which
 * getInstance builds a fresh one. Without a sensor service or an accelerometer the instance does
 * nothing: setListener, start and stop return at once. Callers use getInstance, then setListener
 * and start, and events flow until stop or destroy.
 */
package com.mm.beauty.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;

public class OrientationSensor {

	public interface OrientationListener {
		void onOrientationChanged(@IntRange(from = 0, to = 359)
			                          int degrees);
	}

	private SensorManager sensorManager;

	private Sensor accelerometer;

	private boolean listening = false;

	private SensorEventListener sensorListener;

	private OrientationHandler orientationHandler;

	private OrientationListener listener;

	private static volatile OrientationSensor instance;

	/**
	 * Uses double-checked locking on the volatile field. Only the first caller's Context is used;
	 * contexts passed later are ignored.
	 */
	public static OrientationSensor getInstance(Context context) {
		if (instance == null) {
			synchronized (OrientationSensor.class) {
				if (instance == null) {
					instance = new OrientationSensor(context);
				}
			}
		}
		return instance;
	}

	private OrientationSensor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			return;
		}
		// Handler() binds to the Looper of the thread running this constructor, so the first
		// getInstance call must come from a thread with a Looper, and callbacks are delivered on
		// that thread.
		orientationHandler = new OrientationHandler();
		sensorListener = new AccelerometerListener();
	}

	public final void setListener(OrientationListener listener) {
		if (accelerometer == null || sensorManager == null) {
			return;
		}
		this.listener = listener;
	}

	public final void start() {
		if (accelerometer == null || sensorManager == null) {
			return;
		}
		// Only mirrors calls to start and stop; it does not check whether registerListener
		// succeeded.
		listening = true;
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
	}

	public final void stop() {
		if (accelerometer == null || sensorManager == null) {
			return;
		}
		listening = false;
		sensorManager.unregisterListener(sensorListener);
	}

	public final boolean isListening() {
		return listening;
	}

	/**
	 * Only destroy calls this. Clearing instance lets the next getInstance build a new object.
	 * With orientationHandler and listener nulled, sensor events that arrive late and messages
	 * already queued do nothing.
	 */
	private synchronized void release() {
		stop();
		sensorManager = null;
		sensorListener = null;
		accelerometer = null;
		orientationHandler = null;
		listener = null;
		instance = null;
	}

	/**
	 * Reads the outer listener field when each message is handled, so a listener set or cleared
	 * after posting applies to messages still in the queue.
	 */
	final class OrientationHandler extends Handler {
		private static final int MSG_ORIENTATION_CHANGED = 0x11;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ORIENTATION_CHANGED) {
				if (listener != null) {
					listener.onOrientationChanged(msg.arg1);
				}
			}
		}
	}

	final class AccelerometerListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = -event.values[0], y = -event.values[1], z = -event.values[2];
			// This is the squared in-plane length. The test below keeps a reading only if that
			// length is at least half of |z|; otherwise 0 is sent.
			float magnitude = x * x + y * y;
			int orientation = 0;
			// Only compute an angle when the device is not lying nearly flat
			if (4 * magnitude >= z * z) {
				// Example: held upright, values are about (0, 9.8, 0), so x = 0 and y = -9.8;
				// atan2(9.8, 0) is 90 degrees and the result is 90 - 90 = 0. With values (9.8, 0,
				// 0), atan2(0, -9.8) is 180, giving -90, which becomes 270 below.
				double angle = Math.atan2(-y, x);
				double oneEightyOverPi = 180.0 / Math.PI;
				orientation = (int) (90 - Math.round(angle * oneEightyOverPi));
				// These loops bring the value into the 0..359 range the listener expects.
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			if (orientationHandler != null) {
				// Deliver the angle on the handler's thread
				orientationHandler
						.obtainMessage(OrientationHandler.MSG_ORIENTATION_CHANGED,
								orientation, 0).sendToTarget();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	}

	/**
	 * Does nothing when no instance exists.
	 */
	public static void destroy() {
		if(instance != null) {
			instance.release();
		}
	}
}
