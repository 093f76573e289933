package com.gartatec.soft.gx.ghy.module.main_my

import android.view.View
import android.widget.EditText
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** J52: leaving a message (在线留言). */
class OnlineActivityTest : WithStandIn() {

    private fun send(content: String): OnlineActivity {
        val page = launch(OnlineActivity::class.java)
        page.findViewById<EditText>(R.id.et_content).setText(content)
        page.findViewById<EditText>(R.id.et_lx_fs).setText("13800000002")
        page.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return page
    }

    @Test
    fun messageIsLeft() {
        signIn("13800000002")
        val page = send("食堂饭菜可以再多些品种")
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(true, page.isFinishing)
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
