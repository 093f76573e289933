/*
 * Tests comments on an article. CommentListActivity lists the comments under a header row, takes
 * new ones through a popup dialog, likes them and hands replies over to ReplyListActivity.
 * comments builds the launch intent from res_id, title and is_shut. send writes into whatever
 * dialog is latest, and stored reads the backend's comments so each test can check what was
 * actually saved. Refusals are covered as well: a muted user, an empty comment and an article
 * closed to comments.
 */
package com.gartatec.soft.gx.ghy.module.news_comment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J19 comments and replies on an article. */
class CommentListActivityTest : WithStandIn() {

    /**
     * With is_shut 1 the page refuses the user's comments with 您已被禁言; the default 0 lets comments
     * through.
     */
    private fun comments(article: String, isShut: Int = 0): CommentListActivity = launch(CommentListActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CommentListActivity::class.java)
            .putExtra("res_id", article).putExtra("title", "文章").putExtra("is_shut", isShut))

    private fun Activity.list() = findViewById<RecyclerView>(R.id.base_rv)
    private fun Activity.texts() = StartApp.texts(list())
    /** The row of the comment at [index] (row 0 is the article header). */
    private fun Activity.row(index: Int): View = list().findViewHolderForAdapterPosition(index + 1)!!.itemView
    /**
     * Reread on every call, so it sees the comments the app has posted.
     */
    private fun stored() = standIn.backend.data.getAsJsonArray("comments").map { it.asJsonObject }

    /** Writes [text] into the open comment popup and sends it; the popup stays the latest dialog until then. */
    private fun send(text: String) {
        // Relies on the popup being the latest dialog; any dialog opened in between would receive
        // the text instead.
        val pop = ShadowDialog.getLatestDialog()
        pop.findViewById<EditText>(R.id.et_write).setText(text)
        pop.findViewById<View>(R.id.iv_send).performClick()
    }

    @Test
    fun listShowsCommentsAndTakesANewOne() {
        signIn()
        val page = comments("501")
        waitFor { page.texts().contains("点赞工会！") }
        assertTrue(page.texts().toString(), page.texts().containsAll(listOf("文章", "会议精神要落到实处", "点赞工会！")))
        // A reply shows under its comment as text ending with the reply, hence endsWith rather
        // than equality.
        assertTrue(page.texts().any { it.endsWith("说得对") })

        page.findViewById<View>(R.id.comment_tv).performClick()
        send("会议开得好")
        waitFor { page.texts().contains("会议开得好") }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // A top-level comment is stored with an empty parentId.
        assertTrue(stored().any { it["articleId"].asString == "501" && it["parentId"].asString == "" && it["content"].asString == "会议开得好" })
    }

    @Test
    fun commentIsLikedAndRepliedTo() {
        signIn()
        val page = comments("502")
        waitFor { page.texts().contains("期待比赛结果") }
        page.row(0).findViewById<View>(R.id.comment_item_zan_ll).performClick()
        waitFor { StartApp.texts(page.row(0)).contains("1") }
        // The like is recorded in marks under a key that combines user u1 and comment 604.
        assertTrue(standIn.backend.data.getAsJsonObject("marks").has("cthumb|u1|604"))

        page.row(0).findViewById<View>(R.id.comment_item_reply_ll).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(ReplyListActivity::class.java.name, next.component?.className)
        val replies = launch(ReplyListActivity::class.java, next)
        waitFor { replies.texts().contains("期待比赛结果") }
        replies.findViewById<View>(R.id.comment_tv).performClick()
        send("同感")
        waitFor { replies.texts().contains("同感") }
        // The reply is stored with comment 604 as its parentId and u1 as its auid.
        assertTrue(stored().any { it["parentId"].asString == "604" && it["content"].asString == "同感" && it["auid"].asString == "u1" })
        // the comment list hears of the reply (20003) and shows it under the comment
        StartApp.idle()
        assertTrue(StartApp.texts(page.row(0)).any { it.endsWith("同感") })
    }

    @Test
    fun refusedCommentsTellWhy() {
        signIn()
        val shut = comments("501", isShut = 1)
        waitFor { shut.texts().contains("点赞工会！") }
        // Earlier dialogs are cleared, so the null check below sees only what the muted user's
        // taps open.
        ShadowDialog.reset()
        shut.findViewById<View>(R.id.comment_tv).performClick()
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast())
        // For a muted user, a tap on the comment row opens no dialog either.
        shut.row(0).performClick()
        assertNull(ShadowDialog.getLatestDialog())

        // an empty comment is not sent; an article closed to comments refuses it
        val closed = comments("510")
        // Article 510 still shows its comment bar; the refusal only comes back once a comment is
        // sent.
        waitFor { closed.findViewById<View>(R.id.comment_tv).isShown }
        closed.findViewById<View>(R.id.comment_tv).performClick()
        val pop = ShadowDialog.getLatestDialog()
        send("")
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast())
        // The empty send leaves the popup open, so the same dialog receives the second text.
        assertTrue(pop.isShowing)
        Thread.sleep(850) // the send button takes one tap in 800 ms
        send("我有疑问")
        waitFor { ShadowToast.getTextOfLatestToast() == "该文章未开放评论" }
        assertEquals("该文章未开放评论", ShadowToast.getTextOfLatestToast())
        // The refused comment was not saved in the backend.
        assertFalse(stored().any { it["content"].asString == "我有疑问" })
    }
}
