/*
 * Tests IfmMainActivity, whose indicator tabs are the signed-in user's subscribed columns, and
 * ColumnEditActivity. In the editor, register_rv holds the subscribed columns and un_register_rv
 * the others. openEditor waits for all eight tabs before clicking add, launches the editor from
 * the recorded intent and idles so both grids are bound. After a save the backend's channels list
 * for the user and the centre's tabs are compared. A save with fewer than eight columns must be
 * refused, with nothing stored.
 */
package com.gartatec.soft.gx.ghy.module.main_information

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J15 information column centre, J16b editing the subscribed columns. */
class IfmMainActivityTest : WithStandIn() {

    /**
     * The eight columns the default signed-in user subscribes to, in tab order; the tabs must
     * equal this list exactly.
     */
    private val own = listOf("要闻", "工会动态", "基层风采", "劳模风采", "法律服务", "职工生活", "时政", "视频")

    private fun Activity.tabs() = StartApp.texts(findViewById(R.id.ifm_main_indicator))
    private fun Activity.grid(id: Int) = findViewById<RecyclerView>(id)
    private fun Activity.cell(id: Int, pos: Int): View = grid(id).findViewHolderForAdapterPosition(pos)!!.itemView
    /**
     * The first row of the pager's first page may not be bound yet, so its item view can be null
     * while this is polled.
     */
    private fun Activity.firstPage() = StartApp.texts((findViewById<ViewGroup>(R.id.ifm_main_vp).getChildAt(0) as RecyclerView)
        .findViewHolderForAdapterPosition(0)?.itemView)
    /**
     * Gives null when the user record has no channels field, which is how a selection that was
     * never saved shows.
     */
    private fun channels(auid: String) = standIn.backend.data.getAsJsonArray("users").map { it.asJsonObject }
        .first { it["auid"].asString == auid }.get("channels")?.asJsonArray?.map { it.asString }

    /** The column centre with its tabs loaded, and the edit screen its add button opens. */
    private fun openEditor(): Pair<IfmMainActivity, ColumnEditActivity> {
        val centre = launch(IfmMainActivity::class.java)
        waitFor { centre.tabs().size == 8 }
        centre.findViewById<View>(R.id.ifm_main_add).performClick()
        val edit = launch(ColumnEditActivity::class.java, shadowOf(centre).nextStartedActivity)
        // Runs pending main-looper work so the editor's grids are populated before the test reads
        // them.
        StartApp.idle()
        return centre to edit
    }

    @Test
    fun subscribedColumnsBecomeTabsWithTheirArticles() {
        signIn()
        val centre = launch(IfmMainActivity::class.java)
        waitFor { centre.firstPage().contains("全区职工技能大赛开幕") }
        assertEquals(own, centre.tabs())
        val page = centre.firstPage()
        // page.toString() is the failure message, so a mismatch prints what the first page
        // actually showed.
        assertTrue(page.toString(), page.contains("自治区总工会召开年度工作会议") && !page.contains("劳模工匠进校园"))
        assertEquals(8, CacheDiskStaticUtils.getJSONArray("register_column")!!.length())
        // 8 subscribed plus 4 unsubscribed, 12 columns in all, are cached under these two keys.
        assertEquals(4, CacheDiskStaticUtils.getJSONArray("un_register_column")!!.length())
    }

    @Test
    fun addedColumnIsSavedAndBecomesATab() {
        signIn()
        val (centre, edit) = openEditor()
        assertEquals(8, edit.grid(R.id.register_rv).adapter!!.itemCount)
        // Unsubscribed cells show their name with a leading +; tapping one moves it into the
        // subscribed grid, 8 becoming 9.
        assertEquals("+文化", StartApp.texts(edit.cell(R.id.un_register_rv, 0)).single())
        edit.cell(R.id.un_register_rv, 0).performClick()
        StartApp.idle()
        assertEquals(9, edit.grid(R.id.register_rv).adapter!!.itemCount)

        edit.findViewById<View>(R.id.tv_save).performClick()
        waitFor { edit.isFinishing }
        assertTrue(edit.isFinishing)
        // The saved list holds the column ids in order with the new one last: nine ids from 121 to
        // 129.
        assertEquals(listOf("121", "122", "123", "124", "125", "126", "127", "128", "129"), channels("u1"))
        StartApp.idle()
        // The centre picks up the saved change without a relaunch; idling is enough for the new
        // tab to appear.
        assertEquals(own + "文化", centre.tabs())
    }

    @Test
    fun fewerThanEightColumnsAreNotSaved() {
        signIn("13800000002")
        val (_, edit) = openEditor()
        // the first column is fixed: no delete mark
        assertEquals(View.GONE, edit.cell(R.id.register_rv, 0).findViewById<View>(R.id.item_delete).visibility)
        // Deleting the second column moves it across, so the grids go to 7 and 5.
        edit.cell(R.id.register_rv, 1).findViewById<View>(R.id.item_delete).performClick()
        StartApp.idle()
        assertEquals(7, edit.grid(R.id.register_rv).adapter!!.itemCount)
        assertEquals(5, edit.grid(R.id.un_register_rv).adapter!!.itemCount)
        edit.findViewById<View>(R.id.tv_save).performClick()
        StartApp.idle()
        // The toast appears after idling alone and channels stays null, so the minimum of eight is
        // enforced before anything is sent.
        assertEquals("栏目数量不能少于8个", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        assertEquals(null, channels("u2"))
    }
}
