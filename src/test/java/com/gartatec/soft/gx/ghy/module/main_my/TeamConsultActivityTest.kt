/*
 * Checks the collective contracts page TeamConsultActivity, reached through the 集体劳动合同/协商 entry of
 * the 我的 list. A signed-in member sees the contract categories, and tapping one starts
 * NewsDetailActivity with its title and file URL. Signed in as 13800000002, the request is refused
 * and the page shows 加载失败，点击重试 in place of contracts.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J42: a member's collective contracts (集体劳动合同/协商), reached from the 我的 list. */
class TeamConsultActivityTest : WithStandIn() {


    @Test
    fun memberSeesTheUnitsContractsFromMyListAndOpensOne() {
        signIn()
        myList().tapEntry("集体劳动合同/协商")
        val contracts = launch(TeamConsultActivity::class.java,
            Shown.started { it.component?.className == TeamConsultActivity::class.java.name }!!)
        // 劳动安全卫生 is awaited as the sign that the list has loaded, before the other entries are
        // checked.
        waitFor { texts(contracts.window.decorView).contains("劳动安全卫生") }
        assertTrue(texts(contracts.window.decorView).containsAll(listOf("集体劳动合同/协商", "工资集体合同", "工资集体协议", "女职工合同")))
        // The click goes to the row holding the text, not to the text view itself.
        contracts.window.decorView.withText("工资集体合同")!!.row().performClick()
        val file = shadowOf(contracts).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, file.component!!.className)
        assertEquals("工资集体合同", file.getStringExtra(NewsDetailActivity.KEY_TITLE))
        assertEquals("https://h5.customer.example:8843/files/contract.pdf", file.getStringExtra(NewsDetailActivity.KEY_URL))
    }

    @Test
    fun refusedRequestShowsTheLoadErrorInsteadOfContracts() {
        signIn("13800000002")
        val contracts = launch(TeamConsultActivity::class.java)
        waitFor { texts(contracts.window.decorView).contains("加载失败，点击重试") }
        assertFalse(texts(contracts.window.decorView).contains("工资集体合同"))
    }
}
