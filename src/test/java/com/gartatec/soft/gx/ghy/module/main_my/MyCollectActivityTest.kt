/*
 * Checks that the 收藏 tile on home opens MyCollectActivity with only the signed-in user's collected
 * articles. An article collected afterwards from NewsDetailActivity must then appear in the list
 * that is still open. The list is read as all texts under its window, so the checks on absent
 * titles depend on those titles not being shown anywhere else on the page.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.content.Intent
import android.view.View
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.module.tab_main.OnHome
import host.StartApp.Companion.texts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** 我的收藏: the home tile 收藏 lists the user's collected articles, and takes in one the user collects meanwhile. */
class MyCollectActivityTest : OnHome() {

    @Test
    fun collectTileListsTheUsersCollectedArticles() {
        signIn()
        val main = openHome()
        home(main).requireView().findViewById<View>(R.id.main_collect_cl).performClick()
        val collect = launch(MyCollectActivity::class.java, started(main))
        // A lambda, so every call rereads the live views instead of keeping a snapshot.
        val shown = { texts(collect.window.decorView) }
        waitFor { shown().contains("自治区总工会召开年度工作会议") }
        assertTrue(shown().contains("自治区总工会召开年度工作会议"))
        assertFalse(shown().contains("全区职工技能大赛开幕"))

        val article = launch(NewsDetailActivity::class.java, Intent(app, NewsDetailActivity::class.java)
            .putExtra(NewsDetailActivity.KEY_ID, "502").putExtra(NewsDetailActivity.KEY_URL, "https://h5.customer.example:8843/news/502"))
        // The collect button lives in bottom_include, which only becomes visible once the article
        // has loaded.
        waitFor { article.findViewById<View>(R.id.bottom_include).visibility == View.VISIBLE }
        article.findViewById<View>(R.id.news_collect).performClick()
        // The open collect list is not relaunched, so it has to pick up the new collection while
        // it is still running.
        waitFor { shown().contains("全区职工技能大赛开幕") }
        assertTrue(shown().containsAll(listOf("自治区总工会召开年度工作会议", "全区职工技能大赛开幕")))
        assertFalse(shown().contains("南宁市总工会开展送温暖活动"))
    }
}
