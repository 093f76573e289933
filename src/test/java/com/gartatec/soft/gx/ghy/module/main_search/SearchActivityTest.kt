/*
 * Covers SearchActivity, opened from the home 搜索资讯 entry. A keyword starts InformationListActivity
 * with title and search extras, and is added to the history that CacheDiskStaticUtils keeps under
 * main_search_cache. The history is a single string, newest first, with a comma after each
 * keyword. Tapping an old keyword moves it to the front, and the delete action removes the key and
 * empties the list.
 */
package com.gartatec.soft.gx.ghy.module.main_search

import android.widget.EditText
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.information.InformationListActivity
import com.gartatec.soft.gx.ghy.module.tab_main.OnHome
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SearchActivityTest : OnHome() {

    // J11
    @Test
    fun searchingAKeywordListsTheMatchingArticles() {
        val main = openHome()
        tap(home(main).requireView(), "搜索资讯")
        val intent = started(main)
        assertEquals(SearchActivity::class.java.name, intent.component?.className)
        val search = launch(SearchActivity::class.java, intent)
        // An article title is already on the search page before any search, so the checks on
        // results read the list page, not this one.
        waitFor { texts(search.window.decorView).contains("自治区总工会召开年度工作会议") }
        search.findViewById<EditText>(R.id.search_et).setText("工会")
        search.findViewById<android.view.View>(R.id.search_search_tv).performClick()
        val results = started(search)
        assertEquals(InformationListActivity::class.java.name, results.component?.className)
        assertEquals("工会的搜索结果", results.getStringExtra("title"))
        // One keyword on an empty history gives "工会,", so every entry ends with a comma.
        assertEquals("工会,", CacheDiskStaticUtils.getString("main_search_cache"))
        val list = launch(InformationListActivity::class.java, results)
        waitFor { texts(list.window.decorView).contains("基层工会建设经验交流") }
        val shown = texts(list.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("自治区总工会召开年度工作会议", "南宁市总工会开展送温暖活动")))
        // 全区职工技能大赛开幕 does not contain 工会, so it must not be among the results.
        assertFalse(shown.contains("全区职工技能大赛开幕"))
    }

    @Test
    fun historyPutsTheLatestFirstAndClears() {
        CacheDiskStaticUtils.put("main_search_cache", "甲,乙,")
        val search = launch(SearchActivity::class.java)
        val root = search.window.decorView
        search.findViewById<android.view.View>(R.id.search_search_tv).performClick()
        // An empty keyword is refused with a toast, and nothing is started.
        assertEquals("请输入您要搜索的关键字", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(search).peekNextStartedActivity())
        tap(root, "乙")
        assertEquals("乙", started(search).getStringExtra("search"))
        // Tapping 乙 in the history "甲,乙," searches it and moves it to the front as "乙,甲,", without
        // adding a duplicate.
        assertEquals("乙,甲,", CacheDiskStaticUtils.getString("main_search_cache"))
        assertEquals(listOf("乙", "甲"), texts(search.findViewById(R.id.search_history_rv)))
        search.findViewById<android.view.View>(R.id.search_delete_tv).performClick()
        // The cleared history is only checked after StartApp.idle() has run.
        host.StartApp.idle()
        assertNull(CacheDiskStaticUtils.getString("main_search_cache"))
        assertEquals(emptyList<String>(), texts(search.findViewById(R.id.search_history_rv)))
    }
}
