/*
 * Drives InformationListActivity under Robolectric and checks the rows its InformationListFragment
 * loads into base_rv. The list helper launches it with title, cate_id and search extras. The first
 * test seeds the information_status cache of read ids and waits for four keyword hits. It then
 * clicks the first row and checks the NewsDetailActivity intent, the row turning grey and the id
 * being appended to the cache. The second test pages an unfiltered list past its end and searches
 * a phrase that matches nothing, with waitFor polling until each asynchronous load lands.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J16 article list by keyword / category. */
class InformationListActivityTest : WithStandIn() {

    /**
     * Every extra is put even when empty; an empty cate_id and search give the unfiltered list
     * used by the paging test.
     */
    private fun list(title: String, cateId: String, search: String): InformationListActivity = launch(InformationListActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), InformationListActivity::class.java)
            .putExtra("title", title).putExtra("cate_id", cateId).putExtra("search", search))

    private fun InformationListActivity.rows() = findViewById<RecyclerView>(R.id.base_rv)
    private fun InformationListActivity.fragment() = supportFragmentManager.findFragmentById(R.id.ifm_container) as InformationListFragment

    @Test
    fun keywordResultsOpenTheArticle() {
        // The stored value starts with 5010, yet 501 is still drawn unread below, so a read id
        // must be matched whole, not as a prefix of 5010.
        CacheDiskStaticUtils.put("information_status", "5010,")
        val page = list("工会的搜索结果", "", "工会")
        waitFor { page.rows().adapter?.itemCount == 4 }
        assertEquals("工会的搜索结果", page.findViewById<TextView>(R.id.title_tv).text.toString())
        val first = page.rows().findViewHolderForAdapterPosition(0)!!.itemView
        val title = first.findViewById<TextView>(R.id.information_title)
        assertEquals("自治区总工会召开年度工作会议", title.text.toString())
        // #333333 is the unread colour; after the click the same TextView must turn #999999.
        assertEquals(Color.parseColor("#333333"), title.currentTextColor)

        first.performClick()
        shadowOf(page).nextStartedActivity.let {
            assertEquals(NewsDetailActivity::class.java.name, it.component?.className)
            assertEquals("501", it.getStringExtra(NewsDetailActivity.KEY_ID))
            assertEquals("https://h5.customer.example:8843/news/501", it.getStringExtra(NewsDetailActivity.KEY_URL))
        }
        // Read right after the click with no waitFor, so the recolouring and the cache write below
        // must happen synchronously in the click handling.
        assertEquals(Color.parseColor("#999999"), title.currentTextColor)
        // The id is appended with its own trailing comma: "5010," becomes "5010,501,".
        assertEquals("5010,501,", CacheDiskStaticUtils.getString("information_status"))
    }

    @Test
    fun categoryPagingStopsAtTheEndAndNoMatchShowsEmpty() {
        // all ten articles fill page 1; page 2 adds nothing and keeps the rows
        val all = list("全部", "", "")
        waitFor { all.rows().adapter?.itemCount == 10 }
        all.fragment().loadMore()
        // Passes once page holds any value other than 2; the row count must still be 10
        // afterwards, so an empty second page leaves the rows intact.
        waitFor { all.fragment().page != 2 }
        assertEquals(10, all.rows().adapter!!.itemCount)

        val none = list("无结果", "", "没有这样的文章")
        // The empty state is found by its visible text in the fragment's view rather than by an
        // id.
        waitFor { StartApp.texts(none.fragment().view).contains("暂无数据") }
        assertEquals(0, none.rows().adapter!!.itemCount)
    }
}
