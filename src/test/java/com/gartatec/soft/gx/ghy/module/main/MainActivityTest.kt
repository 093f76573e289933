/*
 * Starts the app through StartApp's splash and agreement helpers and checks what happens on the
 * way to the main screen. One test seeds a cached push id and expects it on
 * App.instance.registerId and in a single downloads record in the backend. The other feeds
 * step-counter readings through the shadow SensorManager before and after the main screen appears,
 * then reads back the StepNode preferences.
 */
package com.gartatec.soft.gx.ghy.module.main

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.WithStandIn
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivityTest : WithStandIn() {

    /** J01 + J03: accepting the agreement starts the SDKs with the cached push id, and the main screen reports it. */
    @Test
    fun acceptedStartReportsLaunchWithPushId() {
        CacheDiskStaticUtils.put("push_register_key", "rid-0001") // JPushReceiver.onRegister of an earlier run
        StartApp.awaitMain(StartApp.launchSplash().also { StartApp.acceptAgreement() })
        assertEquals("rid-0001", App.instance.registerId)
        // records is a lambda, so each poll re-reads the backend's current downloads array;
        // orEmpty covers the array being absent before the first report.
        val records = { standIn.backend.data.getAsJsonArray("downloads")?.map { it.asJsonObject }.orEmpty() }
        waitFor { records().any { it["deviceId"].asString == "rid-0001" } }
        // single also fails if the launch is recorded twice for the same device id.
        assertEquals("1", records().single { it["deviceId"].asString == "rid-0001" }["type"].asString)
    }

    /** J04: the SDK keeps the boot baseline, the main screen stores today's count linked back to it. */
    @Test
    fun startRecordsTodaysStepsAfterBaseline() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { sensors.addSensor(it) }
        val steps = { n: Float -> sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(n)).build()) }
        val splash = StartApp.launchSplash()
        StartApp.acceptAgreement()
        // 5000 arrives before the main screen is up and becomes the baseline in elapsedRealStep;
        // 5200 arrives after and is stored under today's date.
        steps(5000f)
        StartApp.awaitMain(splash)
        steps(5200f)
        val node = app.getSharedPreferences("StepNode", Context.MODE_PRIVATE)
        // The key is today's date with a fixed locale, so it must match the date computed when the
        // reading was stored.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        assertEquals(5000L, node.getLong("elapsedRealStep", -1))
        // Today's entry holds the raw 5200 reading followed by &%&TAG_HEAD, not the 200 steps
        // counted since the baseline.
        assertEquals("5200&%&TAG_HEAD", node.getString(today, null))
        assertEquals(today, node.getString("lastID", null))
    }
}
