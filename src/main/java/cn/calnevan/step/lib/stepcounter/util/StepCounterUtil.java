/*
 * Reads the step counter sensor a single time: the shared instance registers a one-shot listener,
 * and its first event passes the sensor's running total, cut to a long, to the callback. Each call
 * registers its own listener and nothing is kept between calls.
 */
package cn.calnevan.step.lib.stepcounter.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 读取一次计步传感器（开机以来的累计步数）
 */
public class StepCounterUtil {
    private static final StepCounterUtil stepCounterUtil = new StepCounterUtil();

    public static StepCounterUtil shareStepCounter() {
        return stepCounterUtil;
    }

    /**
     * 注册计步传感器，收到第一次数据后回调并注销；设备没有计步传感器时不回调
     */
    public void getPointStep(Context context, final StepCounterCallBack callBack) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager ends the same way as a missing sensor: nothing is registered and
        // the callback never runs, so callers must not wait on it.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            return;
        }
        sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Unregistering before the callback keeps a later event from calling back a second
                // time.
                sensorManager.unregisterListener(this);
                callBack.obtainStepCounter((long) event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public interface StepCounterCallBack {
        void obtainStepCounter(long stepCounter);
    }
}
