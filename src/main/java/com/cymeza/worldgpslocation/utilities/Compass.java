/*
 * Keeps the latest accelerometer and magnetometer vectors in two shared arrays and, on every event
 * from either sensor, builds a rotation matrix from both. It then takes the azimuth and pushes it
 * to whichever views have been set. Callers attach views with the setters, then pair start() and
 * stop() with the screen's lifecycle; stop() unregisters this listener from both sensors in one
 * call.
 */
package com.cymeza.worldgpslocation.utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Turns the accelerometer and magnetic field readings into the azimuth, the heading in degrees
 * clockwise from north, and shows it on an arrow and a text. Readings arrive between start() and
 * stop().
 */
public class Compass implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;

    /**
     * Both arrays start as zeros and each holds only its own sensor's most recent reading, so an
     * event from one sensor is combined with the other's last value.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];

    private ImageView arrowImageView;
    private TextView azimuthTextView;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setArrowImageView(ImageView arrowImageView) {
        this.arrowImageView = arrowImageView;
    }

    public void setAzimuthTextView(TextView azimuthTextView) {
        this.azimuthTextView = azimuthTextView;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are copied rather than kept, because the platform may reuse an event
            // object and its array.
            System.arraycopy(event.values, 0, gravity, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }

        // Fails while either reading is still missing or the device is in free fall.
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is in radians from -π to π; adding 360° and taking the remainder maps it
        // into 0 to 360, so -90° becomes 270°.
        float azimuth = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);

        // The arrow is drawn pointing up, so turning it back by the azimuth keeps it on north.
        if (arrowImageView != null) {
            arrowImageView.setRotation(-azimuth);
        }
        if (azimuthTextView != null) {
            // Rounded to whole degrees with US digits, so 89.6 shows as 90°.
            azimuthTextView.setText(String.format(Locale.US, "%.0f°", azimuth));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
