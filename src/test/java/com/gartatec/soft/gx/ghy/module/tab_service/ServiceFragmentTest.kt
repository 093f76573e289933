/*
 * Tests the service tab of MainActivity at a fixed screen size: grid taps, group tabs scrolling
 * the list, the recent-services row, login and membership gating, and unbinding member
 * information. openServiceTab must run first. It opens the main screen, taps tab 3, stores main
 * and the tab view, and clears started Intents, so started() sees only what the test causes. The
 * open, started and tap helpers come from the column_rights_protection test package, while
 * Shown.tap finds a view by its text.
 */
package com.gartatec.soft.gx.ghy.module.tab_service

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.column_rights_protection.SubmitRightsProtectionActivity
import com.gartatec.soft.gx.ghy.module.column_rights_protection.open
import com.gartatec.soft.gx.ghy.module.column_rights_protection.started
import com.gartatec.soft.gx.ghy.module.column_rights_protection.tap
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Fixes the screen size so the grid and history rows lay out the same in every test.
 */
@Config(qualifiers = "w360dp-h780dp")
class ServiceFragmentTest : WithStandIn() {

    /**
     * Set by openServiceTab; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    private lateinit var tab: View

    private fun openServiceTab() {
        main = open(MainActivity::class.java)
        tap(main.findViewById<ViewGroup>(R.id.main_indicator).getChildAt(3))
        tab = main.supportFragmentManager.fragments.first { it is ServiceFragment }.requireView()
        // Drops any screens started while the main screen opened.
        shadowOf(main).clearNextStartedActivities()
    }

    /** Taps the service called [name] in the grid. */
    private fun service(name: String) = Shown.tap(tab.findViewById(R.id.service_column_rv), name)

    private fun recent() = StartApp.texts(tab.findViewById(R.id.history_rv))

    private fun dialogTexts() = StartApp.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    // J25
    @Test
    fun servicesOpenTheirPagesAndTheLastUsedComeFirst() {
        signIn()
        openServiceTab()
        // The recent row stays hidden until a service is used.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.history_rv).visibility)
        service("法律援助申请")
        main.started().let {
            assertEquals(SubmitRightsProtectionActivity::class.java.name, it.component!!.className)
            assertEquals(SubmitRightsProtectionActivity.SUBMIT, it.getIntExtra("type", 0))
        }
        service("网上建会")
        assertEquals(MyUtils.getH5Url("initiate/jianhui?from=service"), main.started().getStringExtra("news_url"))
        service("法律援助申请")
        main.started()
        // Using "法律援助申请" again moves it to the front without listing it twice.
        assertEquals(listOf("法律援助申请", "网上建会"), recent())
    }

    @Test
    fun aGroupTabScrollsToItsGroup() {
        openServiceTab()
        // Group tab 2 scrolls the list so that its group title, "互动活动", is the first visible item.
        tap(tab.findViewById<ViewGroup>(R.id.service_indicator).getChildAt(2))
        val list = tab.findViewById<RecyclerView>(R.id.service_column_rv)
        val top = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertEquals("互动活动", StartApp.texts(list.findViewHolderForAdapterPosition(top)!!.itemView).first())
    }

    /**
     * Gives this test a taller screen.
     */
    @Config(qualifiers = "h1200dp")
    @Test
    fun onlyTheEightLastUsedAreShown() {
        signIn()
        openServiceTab()
        val used = listOf("入会申请", "转会申请", "网上建会", "法人资格", "法律援助申请", "法律咨询", "律师援助申请", "律师答疑", "征集活动")
        used.forEach { service(it) }
        // Nine services are used but only the last eight are shown, newest first: "征集活动" leads and
        // "入会申请" drops out.
        assertEquals(used.reversed().take(8), recent())
    }

    @Test
    fun servicesAskForLoginThenMembership() {
        openServiceTab()
        service("会员认证")
        assertTrue(dialogTexts().contains("您还没有登录"))
        // Nothing is started until the login popup is answered.
        assertNull(shadowOf(main).nextStartedActivity)
        Shown.tap(ShadowDialog.getLatestDialog(), "去登录")
        assertEquals(LoginActivity::class.java.name, main.started().component!!.className)

        signIn("13800000002")
        service("法律援助申请")
        assertTrue(dialogTexts().contains("您尚未认证会员,请前往认证!"))
        assertNull(shadowOf(main).nextStartedActivity)
        // A non-member may still open "入会申请", which goes to the acceptProgress page.
        service("入会申请")
        assertEquals(MyUtils.getH5Url("initiate/acceptProgress"), main.started().getStringExtra("news_url"))
    }

    // J26
    @Test
    fun memberUnbindsTheMemberInformation() {
        val seeded = standIn.backend.data.getAsJsonArray("users")[0].asJsonObject
        // A deep copy is kept because unbinding changes the backend user object in place; the
        // finally block writes each kept field back into it.
        val kept = seeded.deepCopy()
        try {
            signIn()
            openServiceTab()
            service("会员认证")
            assertTrue(dialogTexts().containsAll(listOf("解绑", "返回")))
            Shown.tap(ShadowDialog.getLatestDialog(), "解绑")
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("解绑成功", ShadowToast.getTextOfLatestToast())
            // The unbind clears memberInfo in both the backend and the app's user, but the token
            // stays.
            assertTrue(seeded["memberInfo"].isJsonNull)
            assertNull(App.instance.myUserInfo!!.memberInfo)
            assertEquals("seed-token-member", App.instance.myUserInfo!!.token)
        } finally {
            kept.entrySet().forEach { (k, v) -> seeded.add(k, v) }
        }
    }

    @Test
    fun refusedUnbindKeepsTheMemberInformation() {
        // Gives the non-member a local empty MemberCard so an unbind is tried; the backend refuses
        // it, and the local card is kept.
        signIn("13800000002").apply { memberInfo = UserInfo.MemberCard() }.also { App.instance.updateUserInfo(it) }
        openServiceTab()
        service("会员认证")
        Shown.tap(ShadowDialog.getLatestDialog(), "解绑")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("尚未进行会员认证", ShadowToast.getTextOfLatestToast())
        assertNotNull(App.instance.myUserInfo!!.memberInfo)
    }
}
