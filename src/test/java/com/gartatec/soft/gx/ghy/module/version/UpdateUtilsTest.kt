/*
 * Drives the app's update check against the backend data. The record under "version" decides
 * whether an update is offered, whether it can be refused and what gets downloaded. Tests edit
 * that record in place, so grant copies it before each test and restore puts the copy back
 * afterwards.
 */
package com.gartatec.soft.gx.ghy.module.version

import android.Manifest
import android.content.Intent
import android.view.View
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.main_my.SettingActivity
import com.google.gson.JsonObject
import host.StartApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class UpdateUtilsTest : WithStandIn() {
    private lateinit var seed: JsonObject
    /**
     * Read afresh on each access, so after restore it returns the copy that is now stored under
     * "version".
     */
    private val version get() = standIn.backend.data.getAsJsonObject("version")

    @Before
    fun grant() {
        // This is a deep copy because tests change the live record with addProperty. A plain
        // reference would change along with it, and restore would then put back the edited record.
        seed = version.deepCopy()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun restore() {
        standIn.backend.data.add("version", seed)
    }

    /**
     * J02: the main screen offers the stand-in's newer version; confirming downloads the APK and hands it to the installer,
     * also when the user has left the app before the download ends.
     */
    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        waitFor { Shown.dialog("版本更新") != null }
        val dialog = Shown.dialog("版本更新")!!
        assertTrue(StartApp.texts(dialog.window!!.decorView).contains(seed["description"].asString))
        dialog.window!!.decorView.withText("确定")!!.performClick()
        // Pausing and stopping right after the tap covers a user who leaves the app while the
        // download is still running.
        screen.pause().stop()
        var install: Intent? = null
        waitFor { Shown.started { it.action == Intent.ACTION_VIEW }?.also { install = it } != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // single() fails on zero or several matches, so exactly one APK must be in the external
        // cache.
        val apk = main.externalCacheDir!!.listFiles { f -> f.name.endsWith(".apk") }!!.single()
        assertEquals("content://com.gartatec.soft.gx.ghy.fileprovider/external_cache/" + apk.name, install!!.data.toString())
        assertEquals("stand-in package 2.1.0", apk.readText())
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast())
    }

    /** J02 from Settings: an up-to-date app gets the server's message. */
    @Test
    fun upToDateShowsServerMessage() {
        // The backend returns the full record only when the sent versionCode is below this one. An
        // app sending 66 gets 66 < 66 false, so it receives an empty description and the message
        // 已是最新版本.
        version.addProperty("versionCode", 66)
        val settings = launch(SettingActivity::class.java)
        settings.findViewById<View>(R.id.view_check).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        assertEquals(null, Shown.dialog("版本更新"))
    }

    /** A forced update cannot be dismissed or cancelled; a failed download is reported and installs nothing. */
    @Test
    fun forcedUpdateAndFailedDownload() {
        version.addProperty("must", true)
        // Backend.file finds no upload and no files entry with this name unless the data lists
        // one, so the download gets no file.
        version.addProperty("download_address", "https://gateway.customer.example:8843/files/missing.apk")
        val settings = launch(SettingActivity::class.java)
        settings.findViewById<View>(R.id.view_check).performClick()
        waitFor { Shown.dialog("您需要更新应用才能继续使用") != null }
        val dialog = Shown.dialog("您需要更新应用才能继续使用")!!
        // Neither the back key nor a touch outside the dialog may close a forced update.
        assertFalse(shadowOf(dialog).isCancelable || shadowOf(dialog).isCancelableOnTouchOutside)
        assertFalse(StartApp.texts(dialog.window!!.decorView).contains("取消"))
        Shown.tap(dialog, "确定")
        waitFor { ShadowToast.getTextOfLatestToast() == "下载失败" }
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        assertEquals(null, Shown.started { it.action == Intent.ACTION_VIEW })
    }
}
