/*
 * Turns accelerometer readings into report requests for one process-wide detector. enable and
 * disable attach this listener to the SensorManager and detach it, while lock and unlock gate
 * shakes without touching the sensor. onSensorChanged fires only when a reading is strong enough,
 * the detector is enabled and unlocked, and the last shake is at least SHAKE_SLOP_MS old.
 */
package com.quatadex.android.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.quatadex.android.dialog.ReportDialogWrapper;
import com.quatadex.android.log.LibLog;

/**
 * Listens to the accelerometer while enabled. A shake, while not locked, starts a report the same
 * way a tap on the report notification does.
 */
public class ShakeDetector implements SensorEventListener {
    private static final String TAG = ShakeDetector.class.getSimpleName();

    /**
     * Acceleration, in g, above which a reading counts as a shake.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;

    /**
     * Readings this soon after a shake belong to the same shake.
     */
    private static final long SHAKE_SLOP_MS = 1000;

    private static ShakeDetector mInstance;

    public static synchronized ShakeDetector getInstance(Context context) {
        if (mInstance == null) {
            // Keeps the application context, not the caller's, so the long-lived singleton does
            // not hold on to an activity.
            mInstance = new ShakeDetector(context.getApplicationContext());
        }
        return mInstance;
    }

    private final Context mContext;
    private final SensorManager sensorManager;
    private boolean enabled;
    private boolean locked;
    /**
     * Starts one slop window in the past so the first shake is never swallowed: at now = 0, 0 -
     * (-1000) = 1000, which is not below SHAKE_SLOP_MS.
     */
    private long lastShake = -SHAKE_SLOP_MS;

    private ShakeDetector(Context context) {
        mContext = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void enable() {
        if (!enabled) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // enabled stays false on a device without an accelerometer or when registration fails,
            // so a later enable() tries again.
            enabled = accelerometer != null && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void disable() {
        if (enabled) {
            sensorManager.unregisterListener(this);
            enabled = false;
        }
    }

    /**
     * While locked, shakes are ignored even when enabled (a report screen is showing).
     */
    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Converts each axis from m/s² to g and takes the vector length; a device at rest reads
        // about 1 g, so passing 2.5 g takes a sharp movement.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = SystemClock.elapsedRealtime();
        // enabled and locked are read for every reading, so lock() takes effect at once while the
        // sensor keeps running; a shake 400 ms after the last is dropped, one 1000 ms after
        // counts.
        if (!enabled || locked || gForce < SHAKE_THRESHOLD_GRAVITY || now - lastShake < SHAKE_SLOP_MS) {
            return;
        }
        lastShake = now;
        LibLog.i(TAG, "Shake detected");
        ReportDialogWrapper.getInstance(mContext).show(true);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
