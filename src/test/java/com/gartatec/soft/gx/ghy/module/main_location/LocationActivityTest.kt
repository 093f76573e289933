/*
 * Drives the city picker on top of the home screen that OnHome sets up. A tap on the home location
 * area must start LocationActivity. A city chosen there, or taken from a location fix, is cached
 * under CITY_KEY, and home then reloads its banner, weather and column tabs for that city. Fixes
 * are fed in through deliverFix, and waitFor polls until the asynchronous reloads show up.
 */
package com.gartatec.soft.gx.ghy.module.main_location

import android.view.View
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.tab_main.OnHome
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LocationActivityTest : OnHome() {

    // J08
    @Test
    fun choosingACityFromTheDistrictListReloadsHome() {
        val main = openHome()
        val view = home(main).requireView()
        view.findViewById<View>(R.id.location_ll).performClick()
        // The intent from started(main) is the one the click produced; it is checked to target
        // LocationActivity before launch builds it by hand.
        val intent = started(main)
        assertEquals(LocationActivity::class.java.name, intent.component?.className)
        val location = launch(LocationActivity::class.java, intent)
        waitFor { texts(location.window.decorView).contains("柳州市") }
        tap(location.window.decorView, "柳州市")
        assertTrue(location.isFinishing)
        // Picking 柳州市 both finishes the picker and caches 450200 under CITY_KEY, and the home
        // checks that follow depend on that cached key.
        assertEquals("450200", CacheDiskStaticUtils.getString("CITY_KEY"))
        waitFor { bannerTitles(view.findViewById(R.id.main_banner)).contains("柳州职工书屋") && texts(view).contains("小雨 24℃") }
        assertEquals("柳州市", text(view, R.id.tv_main_location))
        assertEquals(listOf("要闻", "工会动态", "基层风采"), texts(view.findViewById(R.id.main_column_indicator)))
    }

    @Test
    fun locatedCityIsTakenByItsCityCodeAndAFailedFixRetries() {
        val location = launch(LocationActivity::class.java)
        val here = location.findViewById<View>(R.id.tv_location)
        // A fix with empty name and code and an error code turns the view into 点击重试. A tap then
        // restarts locating as 正在定位, without finishing the picker or caching a city.
        deliverFix(location, fix("", "", errorCode = 12))
        assertEquals("点击重试", text(location.window.decorView, R.id.tv_location))
        here.performClick()
        assertEquals("正在定位", text(location.window.decorView, R.id.tv_location))
        assertFalse(location.isFinishing)
        assertNull(CacheDiskStaticUtils.getString("CITY_KEY"))
        // The fix carries 450205, yet CITY_KEY below ends up 450200 and CITY_NAME 柳州市, so the
        // cached code is not the fix's own.
        deliverFix(location, fix("柳州市", "450205"))
        assertEquals("柳州市", text(location.window.decorView, R.id.tv_location))
        Thread.sleep(850) // the same view takes one tap per 800 ms
        here.performClick()
        assertTrue(location.isFinishing)
        assertEquals("450200", CacheDiskStaticUtils.getString("CITY_KEY"))
        assertEquals("柳州市", CacheDiskStaticUtils.getString("CITY_NAME"))
    }

    @Test
    fun homeOffersToSwitchWhenTheFixIsInAnotherCity() {
        val main = openHome()
        val view = home(main).requireView()
        // The fix goes to the home fragment itself, and because it names another city it raises
        // the 位置信息已变更 dialog. 切换 applies that city just as the picker would.
        deliverFix(home(main), fix("柳州市", "450205"))
        tap(dialog("您当前的位置信息已变更"), "切换")
        waitFor { bannerTitles(view.findViewById(R.id.main_banner)).contains("柳州职工书屋") }
        assertEquals("柳州市", text(view, R.id.tv_main_location))
        assertEquals("450200", CacheDiskStaticUtils.getString("CITY_KEY"))
    }
}
