package com.gartatec.soft.gx.ghy

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.main_my.MyListAdapter
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.google.gson.Gson
import host.StartApp
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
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

    private val created = mutableListOf<Activity>()

    @Before
    fun trackActivities() = RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { created += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

    /**
     * Stops the coroutines of this test's screens, as their onDestroy would, so that a late reply can't write
     * its user into the next test's session. The disk cache (session, agreement, history) outlives a test's
     * application here: each test starts anew.
     */
    @After
    fun stopScreensAndClearDiskCache() {
        fun cancel(fragments: FragmentManager): Unit = fragments.fragments.forEach {
            (it as? CoroutineScope)?.cancel()
            if (it.isAdded) cancel(it.childFragmentManager)
        }
        created.forEach {
            (it as? CoroutineScope)?.cancel()
            (it as? FragmentActivity)?.let { a -> cancel(a.supportFragmentManager) }
        }
        com.blankj.utilcode.util.CacheDiskStaticUtils.clear()
    }

    /** Leaves the session a login of this seeded account would leave. */
    fun signIn(account: String = "13800000001"): UserInfo {
        val user = standIn.backend.data.getAsJsonArray("users").map { it.asJsonObject }
            .first { it["account"].asString == account }
        return Gson().fromJson(user, UserInfo::class.java).also { App.instance.updateUserInfo(it) }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Opens MainActivity on its 我的 tab and gives the tab's list of services once it shows. */
    fun myList(): RecyclerView {
        val main = launch(MainActivity::class.java)
        main.findViewById<ViewGroup>(R.id.main_indicator).getChildAt(4).performClick()
        val list = main.findViewById<RecyclerView>(R.id.my_rv)
        waitFor { StartApp.texts(list).contains("认证会员") }
        return list
    }

    /** Taps the 我的 list's entry [label], scrolled into view as a user does where the screen is short. */
    fun RecyclerView.tapEntry(label: String) {
        scrollToPosition((adapter as MyListAdapter).data.indexOfFirst { it.name == label })
        StartApp.idle()
        Shown.tap(this, label)
    }

    /** The innermost view under this one that shows exactly [label]. */
    fun View.withText(label: String): View? = when {
        this is TextView && text.toString() == label -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(label) }
        else -> null
    }

    /** The list row that holds this view. */
    fun View.row(): View = if (parent is RecyclerView) this else (parent as View).row()

    /** Taps [label] in the dialog shown last. */
    fun tapInDialog(label: String) {
        ShadowDialog.getLatestDialog().window!!.decorView.withText(label)!!.performClick()
        StartApp.idle()
    }

    /** Runs the main looper until [done] holds, letting the app's calls to the stand-in come back. */
    fun waitFor(done: () -> Boolean) = StartApp.waitFor(done = done)
}
