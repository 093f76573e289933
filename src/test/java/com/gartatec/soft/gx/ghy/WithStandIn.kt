package com.gartatec.soft.gx.ghy

import android.app.Activity
import android.content.Intent
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.google.gson.Gson
import host.StartApp
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/** Base of the app's job tests: the backend stand-in serves the app's hosts while a test class runs. */
@RunWith(RobolectricTestRunner::class)
abstract class WithStandIn {

    companion object {
        lateinit var standIn: StandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            standIn = StandIn().start()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = standIn.stop()
    }

    /** The disk cache (session, agreement, history) outlives a test's application here: each test starts anew. */
    @After
    fun clearDiskCache() { com.blankj.utilcode.util.CacheDiskStaticUtils.clear() }

    /** Leaves the session a login of this seeded account would leave. */
    fun signIn(account: String = "13800000001"): UserInfo {
        val user = standIn.backend.data.getAsJsonArray("users").map { it.asJsonObject }
            .first { it["account"].asString == account }
        return Gson().fromJson(user, UserInfo::class.java).also { App.instance.updateUserInfo(it) }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Runs the main looper until [done] holds, letting the app's calls to the stand-in come back. */
    fun waitFor(done: () -> Boolean) = StartApp.waitFor(done = done)
}
