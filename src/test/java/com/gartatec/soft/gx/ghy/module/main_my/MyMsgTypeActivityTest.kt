/*
 * Walks through the message screens. MyMsgTypeActivity lists categories with their latest message
 * and unread count, a row opens MsgListActivity for that category, and a message opens its article
 * in NewsDetailActivity. Rows are read through the RecyclerView's view holders, which exist only
 * once the list is bound, so each step waits for row 1 first. A second test opens the 评论回复
 * category directly and checks that a reply row shows the replier, the comment and the reply.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J49: message categories with their unread counts, then a category's messages. */
class MyMsgTypeActivityTest : WithStandIn() {

    /**
     * Null until the adapter has bound position i, which lets it serve as the readiness check
     * inside waitFor.
     */
    private fun row(page: android.app.Activity, i: Int): View? =
        page.findViewById<RecyclerView>(R.id.base_rv).findViewHolderForAdapterPosition(i)?.itemView

    @Test
    fun categoryOpensItsMessagesAndAMessageItsPage() {
        signIn("13800000001")
        val types = launch(MyMsgTypeActivity::class.java)
        waitFor { row(types, 1) != null }
        assertEquals("我的消息", types.findViewById<TextView>(R.id.title_tv).text.toString())
        val first = StartApp.texts(row(types, 0))
        // The first category row holds its name, its latest message and the unread count "1".
        assertTrue(first.toString(), first.containsAll(listOf("系统通知", "送温暖活动报名", "1")))

        row(types, 0)!!.performClick()
        val open = shadowOf(types).nextStartedActivity
        val list = Robolectric.buildActivity(MsgListActivity::class.java, open).setup().get()
        waitFor { row(list, 1) != null }
        assertEquals("系统通知", list.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals(listOf("送温暖活动报名", "会员卡激活成功"), (0..1).map { row(list, it)!!.findViewById<TextView>(R.id.item_content).text.toString() })
        // Opening the category marks its messages read in the backend, checked here on
        // messages[1].
        assertTrue(standIn.backend.data.getAsJsonArray("messages")[1].asJsonObject["read"].asBoolean)

        row(list, 0)!!.findViewById<View>(R.id.msg_content_cl).performClick()
        val page = shadowOf(list).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, page.component?.className)
        assertEquals("503", page.getStringExtra(NewsDetailActivity.KEY_ID))
        assertEquals("https://h5.customer.example:8843/news/503", page.getStringExtra(NewsDetailActivity.KEY_URL))
    }

    @Test
    fun commentRepliesShowBothSides() {
        signIn("13800000001")
        // Built by hand with the id and title extras that MsgListActivity reads to pick its
        // category.
        val list = launch(MsgListActivity::class.java, Intent().putExtra("id", "2").putExtra("title", "评论回复"))
        waitFor { row(list, 0) != null }
        val reply = row(list, 0)!!
        assertEquals("小李", reply.findViewById<TextView>(R.id.reply_name).text.toString())
        assertEquals("会议精神要落到实处", reply.findViewById<TextView>(R.id.comment_content).text.toString())
        assertEquals("说得对", reply.findViewById<TextView>(R.id.reply_content).text.toString())
    }
}
