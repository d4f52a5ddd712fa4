package com.app.jerryvoiz.ui.incall;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.app.jerryvoiz.widgets.ScreenLocker;

/**
 * Keeps the ear from touching the call screen while a call is up: with a proximity sensor, the
 * screen goes off when something is near; without one, the screen locker comes up after a
 * while. The director says when that is wanted.
 */
public class CallProximityManager implements SensorEventListener {

	public interface ProximityDirector {
		boolean shouldActivateProximity();

		void onProximityTrackingChanged(boolean acquired);
	}

	/**
	 * Milliseconds before the locker comes up.
	 */
	private static final int LOCK_DELAY = 10000;

	private final ProximityDirector director;
	private final ScreenLocker screenLocker;
	private final SensorManager sensorManager;
	private final Sensor proximitySensor;
	private PowerManager.WakeLock proximityWakeLock;
	private boolean tracking = false, listening = false, locking = false;

	public CallProximityManager(Context context, ProximityDirector director, ScreenLocker screenLocker) {
		this.director = director;
		this.screenLocker = screenLocker;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The wake lock exists only with a sensor and a supported level. With a sensor but no wake
		// lock, sensor events are ignored and the locker is not used either.
		if (proximitySensor != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "CallProximityManager");
		}
	}

	public synchronized void startTracking() {
		tracking = true;
		updateProximitySensorMode();
	}

	public synchronized void stopTracking() {
		tracking = false;
		updateProximitySensorMode();
	}

	/** Follows the director: watches the sensor (or arms the locker) only while it asks for it. */
	public synchronized void updateProximitySensorMode() {
		// This must be called again whenever the director's answer may have changed, because
		// nothing here watches it.
		boolean active = tracking && director.shouldActivateProximity();
		if (proximitySensor != null) {
			if (active && !listening) {
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
				listening = true;
			} else if (!active && listening) {
				sensorManager.unregisterListener(this);
				listening = false;
				// Stopping listening also turns the screen back on and hides the locker.
				release(0);
			}
		} else if (active && !locking) {
			locking = true;
			screenLocker.delayedLock(LOCK_DELAY);
		} else if (!active && locking) {
			locking = false;
			screenLocker.hide();
		}
	}

	/** Puts the lock off for another while, as after a touch. */
	public synchronized void restartTimer() {
		// This does nothing on the sensor path.
		if (locking) {
			screenLocker.delayedLock(LOCK_DELAY);
		}
	}

	/** Turns the screen back on or takes the locker away; flags go to the wake lock's release. */
	public synchronized void release(int flags) {
		if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
			proximityWakeLock.release(flags);
			director.onProximityTrackingChanged(false);
		}
		// The locker is hidden on both paths; with a sensor, this class never shows it.
		screenLocker.hide();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Some sensors report only 0 or their maximum range, so "near" means below that range,
		// capped at 5 cm. For example, range 1 gives near under 1, and range 8 gives near under 5.
		boolean near = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
		synchronized (this) {
			if (proximityWakeLock == null) {
				return;
			}
			if (near && !proximityWakeLock.isHeld()) {
				proximityWakeLock.acquire();
				// The director hears only real changes: the lock is acquired and released once per
				// hold, and each step is reported once.
				director.onProximityTrackingChanged(true);
			} else if (!near) {
				release(0);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
