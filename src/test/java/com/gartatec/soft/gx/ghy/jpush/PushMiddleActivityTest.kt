/*
 * Tests the route a push notification takes through PushMiddleActivity to the article screen: a
 * notification opened while the app is in the background, a vendor channel payload while the app
 * is in front, and payloads that open nothing. Each case starts PushMiddleActivity with
 * Robolectric and checks that it finishes at once. It then reads the activities started from the
 * application's shadow queue. assertArticleOpened checks that the payload's id, title and URL
 * reach NewsDetailActivity unchanged.
 */
package com.gartatec.soft.gx.ghy.jpush

import android.content.Intent
import android.net.Uri
import android.os.Looper
import cn.jpush.android.api.NotificationMessage
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.ui.activity.SplashActivity
import com.gartatec.soft.gx.ghy.ui.activity.WaitActivity
import com.gartatec.soft.gx.ghy.weight.AgreementDialog
import host.StartApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PushMiddleActivityTest : WithStandIn() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The payload is a JSON string whose "extrasKey" holds a second, nested JSON string; only the
     * mode varies, "1" in the cases that open the article and "" in the one that opens nothing.
     */
    private fun extras(mode: String) = JSONObject().put("extrasKey",
        JSONObject().put("mode", mode).put("id", "a101").put("title", "通知").put("jumpUrl", "https://h5.customer.example:8843/news/a101").toString()
    ).toString()

    private fun middle(intent: Intent) = Robolectric.buildActivity(PushMiddleActivity::class.java, intent).setup().get()

    private fun assertArticleOpened() {
        // Shown.started drains the queue up to the first NewsDetailActivity intent, so splash or
        // main screens started before it don't fail the check; a missing article start fails on
        // the !!.
        val page = Shown.started { it.component?.className == NewsDetailActivity::class.java.name }!!
        assertEquals("a101", page.getStringExtra(NewsDetailActivity.KEY_ID))
        assertEquals("通知", page.getStringExtra(NewsDetailActivity.KEY_TITLE))
        assertEquals("https://h5.customer.example:8843/news/a101", page.getStringExtra(NewsDetailActivity.KEY_URL))
    }

    /** J05: a notification opened while the app is in the background starts the app, whose main screen opens the article. */
    @Test
    fun openedInBackgroundStartsAppThenArticle() {
        // Seeds the agreement key in the disk cache before the app starts; WithStandIn clears that
        // cache after each test, so every test that needs it must put it back.
        CacheDiskStaticUtils.put(AgreementDialog.AGREEMENT_FIRST, "first_open_agreement")
        JPushReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = extras("1") })
        assertTrue(middle(shadowOf(app).nextStartedActivity).isFinishing)
        // Moves the main looper 300 ms ahead so that whatever the middle screen posted with a
        // delay runs before the start queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val start = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, start.component?.className)
        StartApp.awaitMain(Robolectric.buildActivity(SplashActivity::class.java, start).setup().get())
        assertArticleOpened()
    }

    /** J05, vendor channel: with the app in front, the payload in the intent's data opens the article at once. */
    @Test
    fun vendorChannelInForegroundOpensArticle() {
        launch(WaitActivity::class.java)
        val vendor = JSONObject().put("msg_id", "m1").put("rom_type", 2).put("n_extras", extras("1")).toString()
        // In this channel the payload arrives as the intent's data URI instead of an extra, with
        // the same extras JSON under "n_extras"; WaitActivity was launched first so that an app
        // screen already exists.
        assertTrue(middle(Intent().setData(Uri.parse(vendor))).isFinishing)
        assertArticleOpened()
    }

    /** A payload without a mode, or one that is not JSON, opens nothing. */
    @Test
    fun payloadWithoutModeOpensNothing() {
        // Covers an empty mode and a string that isn't JSON in one loop; in each pass, after 300
        // ms of looper time, nothing may have been started.
        for (payload in listOf(extras(""), "not json")) {
            assertTrue(middle(Intent().putExtra("push_extra", payload)).isFinishing)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
