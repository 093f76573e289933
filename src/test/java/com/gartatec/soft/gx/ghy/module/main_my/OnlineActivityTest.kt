/*
 * Tests leaving a message from OnlineActivity. send fills in content and contact, submits, and
 * waits for the toast that the submission ends with. When signed in, the message is stored in the
 * backend's leaveMessages and the page closes. As a guest it is refused, and the page stays open
 * showing the reason.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.view.View
import android.widget.EditText
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** J52: leaving a message (在线留言). */
class OnlineActivityTest : WithStandIn() {

    /**
     * page defaults to a freshly launched OnlineActivity. Waiting on any toast works because every
     * submission ends in one, success or refusal.
     */
    private fun send(content: String, page: OnlineActivity = launch(OnlineActivity::class.java)): OnlineActivity {
        page.findViewById<EditText>(R.id.et_content).setText(content)
        page.findViewById<EditText>(R.id.et_lx_fs).setText("13800000002")
        page.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return page
    }

    @Test
    fun messageIsLeftFromMyList() {
        signIn("13800000002")
        myList().tapEntry("在线留言")
        val opened = Shown.started { it.component?.className == OnlineActivity::class.java.name }!!
        val page = send("食堂饭菜可以再多些品种", launch(OnlineActivity::class.java, opened))
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(true, page.isFinishing)
        // last() relies on the new message being appended to the end of leaveMessages.
        val left = standIn.backend.data.getAsJsonArray("leaveMessages").last().asJsonObject
        assertEquals("食堂饭菜可以再多些品种", left["content"].asString)
        assertEquals("13800000002", left["contact"].asString)
    }

    @Test
    fun refusedMessageKeepsPageOpenWithReason() {
        val page = send("没有登录的留言")
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
    }
}
