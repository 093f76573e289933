/*
 * Exercises SettingActivity: the cache size line and its clear action, the version and privacy
 * entries, and log-out. The cache test writes files into both the external and the internal cache
 * directory, so the shown size cannot start at 0K, and clearing must delete both. The log-out test
 * checks that the session is dropped from App.instance and from CacheDiskStaticUtils, together
 * with a draft stored under rights_protection_info.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.view.View
import android.widget.TextView
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingActivityTest : WithStandIn() {

    /** J50: the cache size is shown, and clearing empties the cache directories. */
    @Test
    fun clearCacheEmptiesCacheDirs() {
        val app = RuntimeEnvironment.getApplication()
        // 3 KB goes in a subfolder of externalCacheDir and 1 KB in cacheDir. The nested path
        // checks that clearing reaches subdirectories as well.
        val junk = File(app.externalCacheDir, "img/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024)) }
        val inner = File(app.cacheDir, "b.bin").apply { writeBytes(ByteArray(1024)) }
        val settings = launch(SettingActivity::class.java)
        val size = settings.findViewById<TextView>(R.id.tv_cache)
        // The size is computed asynchronously; empty text means it has not arrived yet.
        waitFor { size.text.isNotEmpty() }
        assertNotEquals("0K", size.text.toString())
        settings.findViewById<View>(R.id.view_cache).performClick()
        waitFor { size.text.toString() == "0K" }
        assertEquals("0K", size.text.toString())
        // Both files must be gone, so clearing has to cover the internal cache directory as well
        // as the external one.
        assertFalse(junk.exists() || inner.exists())
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
    }

    /** J50: the version is shown, the privacy entry opens the rules page, and a guest has no log-out button. */
    @Test
    fun privacyOpensRulesPage() {
        val settings = launch(SettingActivity::class.java)
        assertEquals("1.0.1.66", settings.findViewById<TextView>(R.id.tv_version).text.toString())
        // A guest never signed in here, so the log-out button is GONE.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.exit_btn).visibility)
        settings.findViewById<View>(R.id.tv_privacy).performClick()
        val page = shadowOf(settings).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, page.component?.className)
        assertEquals("https://h5.customer.example:8843/rules", page.getStringExtra(NewsDetailActivity.KEY_URL))
    }

    /** J51: confirming log-out drops the session in memory and on disk and leaves the screen. */
    @Test
    fun logOutClearsSession() {
        signIn()
        // The draft is written before log-out, so the test can prove that log-out removes this key
        // too.
        CacheDiskStaticUtils.put("rights_protection_info", "draft")
        val settings = launch(SettingActivity::class.java)
        val exit = settings.findViewById<View>(R.id.exit_btn)
        assertEquals(View.VISIBLE, exit.visibility)
        exit.performClick()
        // Nothing is dropped until 确认 is tapped. The checks run right after the tap with no
        // waitFor, so log-out takes effect at once.
        Shown.tap(ShadowDialog.getLatestDialog(), "确认")
        assertNull(App.instance.myUserInfo)
        assertNull(CacheDiskStaticUtils.getSerializable("cache_user_key"))
        assertNull(CacheDiskStaticUtils.getString("rights_protection_info"))
        assertTrue(settings.isFinishing)
    }
}
