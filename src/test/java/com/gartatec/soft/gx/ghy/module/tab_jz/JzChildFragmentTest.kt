/*
 * Tests the union-matrix tab of MainActivity and the org column screens against the standIn
 * backend. matrixTab opens the main screen on tab 1 and waits until the orgs are loaded. The outer
 * jz_rv holds one adapter row per group title or org grid, and each grid row is itself a
 * RecyclerView, which is why org takes two positions. The tests check which screen an org or
 * column cell starts and with which extras. They then follow the started Intent into
 * JzChildInformationActivity to read its first feed page.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J22 browsing and searching the union matrix, J23 an org's sub-columns and article feed. */
class JzChildFragmentTest : WithStandIn() {

    /** The matrix tab (1) of the main screen, its orgs loaded. */
    private fun matrixTab(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<DslTabLayout>(R.id.main_indicator).getChildAt(1).performClick()
        // The org list fills after the backend answers, so a known org name is awaited before the
        // tab is used.
        waitFor { main.orgs().contains("柳州市总工会") }
        return main
    }

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Collects the texts of the whole outer list, group titles and org names together, in
     * on-screen order.
     */
    private fun Activity.orgs() = StartApp.texts(rv(R.id.jz_rv))
    /** The org cell [pos] in the grid of group row [row]. */
    private fun Activity.org(row: Int, pos: Int): View =
        (rv(R.id.jz_rv).findViewHolderForAdapterPosition(row)!!.itemView as RecyclerView).findViewHolderForAdapterPosition(pos)!!.itemView
    /** The screens started from the main screen, its own permission requests aside. */
    private fun MainActivity.started() = generateSequence { shadowOf(this).nextStartedActivity }.filter { it.component != null }.toList()
    /**
     * A row of the base_rv list used by JzColumnListActivity; the holder must already be laid out
     * or !! throws.
     */
    private fun Activity.cell(pos: Int): View = rv(R.id.base_rv).findViewHolderForAdapterPosition(pos)!!.itemView

    @Test
    fun orgOpensItsColumnList() {
        signIn()
        val main = matrixTab()
        assertEquals(listOf("市级工会", "南宁市总工会", "柳州市总工会", "产业工会", "广西能源化学工会"), main.orgs())
        // Outer row 1 is the first group's grid, so its cell 1 is "柳州市总工会"; the Intent carries
        // that title and its org_id 8.
        main.org(1, 1).performClick()
        main.started().single().let {
            assertEquals(JzColumnListActivity::class.java.name, it.component?.className)
            assertEquals("柳州市总工会", it.getStringExtra("title"))
            assertEquals("8", it.getStringExtra("org_id"))
        }
    }

    @Test
    fun searchFiltersOrgsAndLoginIsAsked() {
        val main = matrixTab()
        val search = main.findViewById<EditText>(R.id.jz_search_et)
        search.setText("柳州")
        // The filter runs on the search editor action; idle lets the list update before it is
        // read.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StartApp.idle()
        // Only the matching org remains, without its group title, so the grid is now outer row 0.
        assertEquals(listOf("柳州市总工会"), main.orgs())

        main.org(0, 0).performClick()
        // A signed-out tap shows the login popup and starts nothing.
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().window.decorView).contains("您还没有登录"))
        assertEquals(emptyList<Intent>(), main.started())

        // Clearing the text restores all five entries without a search action.
        search.setText("")
        StartApp.idle()
        assertEquals(5, main.orgs().size)
        // After the filter and restore, a grid row holds exactly one item decoration.
        assertEquals(1, (main.org(1, 0).parent as RecyclerView).itemDecorationCount)
    }

    @Test
    fun orgColumnsOpenTheirPagesAndTheOrgFeed() {
        signIn()
        // Launched directly with the title and org_id extras that an org tap would send.
        val columns = launch(JzColumnListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), JzColumnListActivity::class.java).putExtra("title", "南宁市总工会").putExtra("org_id", "7"))
        waitFor { StartApp.texts(columns.rv(R.id.base_rv)).size == 2 }
        assertEquals(listOf("工会资讯", "服务地图"), StartApp.texts(columns.rv(R.id.base_rv)))

        // Cell 1, "服务地图", opens a web page whose orgId comes from the org_id extra 7.
        columns.cell(1).performClick()
        shadowOf(columns).nextStartedActivity.let {
            assertEquals(NewsDetailActivity::class.java.name, it.component?.className)
            assertEquals("https://h5.customer.example:8843/mapService?orgId=7", it.getStringExtra(NewsDetailActivity.KEY_URL))
        }

        columns.cell(0).performClick()
        // Cell 0 starts the org's feed screen, which is launched from the Intent it sent.
        val feed = launch(JzChildInformationActivity::class.java, shadowOf(columns).nextStartedActivity)
        // Reads the first item of the RecyclerView inside the pager, or null texts until that item
        // exists.
        val firstPage = { StartApp.texts((feed.findViewById<View>(R.id.jz_child_ifm_vp) as android.view.ViewGroup).getChildAt(0)
            .let { (it as RecyclerView).findViewHolderForAdapterPosition(0)?.itemView }) }
        waitFor { firstPage().contains("自治区总工会召开年度工作会议") }
        // The feed's indicator shows eight tabs.
        assertEquals(8, StartApp.texts(feed.findViewById(R.id.indicator)).size)
        // The first page must hold the meeting article but not the contest article; on failure the
        // message is the page's texts.
        assertTrue(firstPage().toString(), firstPage().contains("自治区总工会召开年度工作会议") && !firstPage().contains("全区职工技能大赛开幕"))
    }
}
