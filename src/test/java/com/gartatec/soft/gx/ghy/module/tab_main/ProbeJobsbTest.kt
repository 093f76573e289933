package com.gartatec.soft.gx.ghy.module.tab_main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.main_scan.SignInfo
import com.gartatec.soft.gx.ghy.module.sign.SignActivity
import host.StartApp
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ProbeJobsbTest : WithStandIn() {
    @Test
    fun probe() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLocationEnabled(true)
        val got = ArrayList<String>()
        for (mode in listOf(AMapLocationClientOption.AMapLocationMode.Device_Sensors, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)) {
            val client = AMapLocationClient(app)
            client.setLocationListener { got.add("$mode code=${it.errorCode} info=${it.errorInfo} lat=${it.latitude} lng=${it.longitude} addr=${it.address} city=${it.city} type=${it.locationType} t=${System.currentTimeMillis()}") }
            client.setLocationOption(AMapLocationClientOption().apply { locationMode = mode; isOnceLocation = true; isOnceLocationLatest = true })
            val t0 = System.currentTimeMillis()
            client.startLocation()
            while (System.currentTimeMillis() - t0 < 15000 && got.none { it.startsWith(mode.toString()) }) {
                StartApp.idle()
                shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.82; longitude = 108.32; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() })
                Thread.sleep(300)
            }
            println("== amap $mode t0=$t0: $got")
        }
        val info = SignInfo().apply { id = "s1"; address = "x"; signStatus = 0 }
        val sign = launch(SignActivity::class.java, Intent(app, SignActivity::class.java).putExtra("info", info))
        val t0 = System.currentTimeMillis()
        while (System.currentTimeMillis() - t0 < 15000) { StartApp.idle(); Thread.sleep(200) }
        println("== sign: " + StartApp.texts(sign.window.decorView))
    }
}
