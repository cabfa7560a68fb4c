package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.logging.Logger;

/**
 * Listens to the accelerometer while a run goes on; a sensor listener keeps the device delivering
 * events with the screen off. Counts the moves whose acceleration stands out from gravity.
 */
public class MotionSensor implements SensorEventListener {

    /** Acceleration over gravity (m/s²) that counts as a move. */
    private static final float MOVE_THRESHOLD = 2.0f;

    private static MotionSensor instance;

    private final SensorManager sensorManager;
    private boolean moving;
    private int moves;

    private MotionSensor(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized MotionSensor getInstance(Context context) {
        if (instance == null) {
            instance = new MotionSensor(context);
        }
        return instance;
    }

    public void start() {
        moves = 0;
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        Logger.log("MotionSensor moves:" + moves);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double over = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (over > MOVE_THRESHOLD && !moving) {
            moves++;
        }
        moving = over > MOVE_THRESHOLD;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
