/*
 * Starts the app from the splash screen. A first start must show the agreement dialog and, once it
 * is accepted, reach the main screen with its tabs and home content filled from the backend data.
 * A later start must go straight to the main screen.
 */
package com.gartatec.soft.gx.ghy.ui.activity

import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SplashActivityTest : WithStandIn() {

    @Test
    fun firstStartAcceptsAgreementAndShowsHomeFromStandIn() {
        val splash = StartApp.launchSplash()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        StartApp.acceptAgreement()
        val main = StartApp.awaitMain(splash)
        assertEquals(listOf("首页", "矩阵", "服务卡", "服务", "我的"), StartApp.texts(main.findViewById(R.id.main_indicator)))
        val home = StartApp.texts(main.supportFragmentManager.fragments.first().view)
        assertTrue(home.toString(), home.contains("职工技能大赛") && home.contains("要闻"))
        assertEquals("职工疗休养", main.findViewById<TextView>(R.id.home_page_attention_word_tv).text.toString())
    }

    @Test
    fun secondStartSkipsAgreement() {
        StartApp.awaitMain(StartApp.launchSplash().also { StartApp.acceptAgreement() })
        // Clearing the recorded dialogs makes the null check below see only dialogs shown by the
        // second launch, not the one accepted above.
        ShadowDialog.reset()
        val splash = StartApp.launchSplash()
        assertNull(ShadowDialog.getLatestDialog())
        StartApp.awaitMain(splash)
    }
}
