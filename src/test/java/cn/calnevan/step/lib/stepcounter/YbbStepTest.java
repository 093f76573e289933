/*
 * Robolectric tests of YbbStep's step count for a day. A shadow step-counter sensor is added
 * before each test, and steps() pushes cumulative readings to the listeners. stepsFrom asks
 * stepFromCurTime for a day's count, then sends the reading that count is taken from. The tests
 * cover counting from the first reading after init, a second init keeping that baseline, the day
 * record stored in the "StepNode" preferences, and the per-day average for a day with no record.
 */
package cn.calnevan.step.lib.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.custom.baselib.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** YbbStep's records in "StepNode", with Robolectric's step-counter sensor giving the counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class YbbStepTest {
    /**
     * Today's key in the same form the "StepNode" entries are checked against;
     * YbbWebViewActivityTest also uses it.
     */
    public static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One-element array so the lambda in stepsFrom can write the result; it stays -1 if no
     * callback came.
     */
    private final long[] answer = {-1};

    @Before
    public void addSensor() {
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /** The step counter's next reading, as the device delivers it to the registered listeners. */
    public static void steps(Context context, long count) {
        // Readings are cumulative totals, and the timestamp is fixed at 1.
        shadowOf(context.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
                        .setValues(new float[]{count}).setTimestamp(1).build());
    }

    private long stepsFrom(String time, long count) {
        // The request is registered first; the reading sent next is the one the count is computed
        // from.
        YbbStep.share().stepFromCurTime(context, time, stepCounter -> answer[0] = stepCounter);
        steps(context, count);
        return answer[0];
    }

    @Test
    public void beforeAnyRecordStepsCountFromBootBaseline() {
        YbbStep.share().initSDK(context);
        steps(context, 1000);
        // The first reading, 1000, is the baseline, so a reading of 1300 gives 1300 - 1000 = 300.
        assertEquals(300, stepsFrom(TODAY, 1300));
    }

    @Test
    public void initAgainWithoutRebootKeepsBootBaseline() {
        YbbStep.share().initSDK(context);
        steps(context, 1000);
        // the next read finds the boot time a second earlier, as across a second boundary or after a clock correction
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reading is now 1200, but the baseline stays 1000, so 1300 still gives 300 rather
        // than 100.
        YbbStep.share().initSDK(context);
        steps(context, 1200);
        assertEquals(300, stepsFrom(TODAY, 1300));
    }

    @Test
    public void dayRecordIsReplacedAndCountsFromPreviousRecord() {
        YbbStep.share().initSDK(context);
        steps(context, 1000);
        YbbStep.share().checkCurStep(context);
        steps(context, 1500);
        YbbStep.share().checkCurStep(context);
        steps(context, 1700);
        // Three readings with two checkCurStep calls leave one entry under today holding the
        // latest reading, 1700, with the TAG_HEAD marker. lastID names today.
        assertEquals("1700&%&TAG_HEAD", context.getSharedPreferences("StepNode", 0).getString(TODAY, ""));
        assertEquals(TODAY, context.getSharedPreferences("StepNode", 0).getString("lastID", ""));
        assertEquals(700, stepsFrom(TODAY, 1800));
    }

    @Test
    public void dayWithoutRecordGivesDailyAverageSinceBoot() {
        // The clock moves three days past boot first. With no record for 2000-01-01, a reading of
        // 9000 gives 9000 / 3 = 3000 per day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3));
        YbbStep.share().initSDK(context);
        steps(context, 100);
        YbbStep.share().checkCurStep(context);
        steps(context, 200);
        assertEquals(3000, stepsFrom("2000-01-01", 9000));
    }
}
