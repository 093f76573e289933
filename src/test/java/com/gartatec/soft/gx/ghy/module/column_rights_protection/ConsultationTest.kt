/*
 * Tests the problem-report part of the rights-protection column: submitting a report from the
 * records tab, the form's rules on category and length, the server's refusal, the scope dialog's
 * close icon and the hotline, reading a reply, and the empty note giving way to the first report.
 * Screens are driven with the spaced tap, open and started helpers from RightsProtectionTest.kt.
 * Results are checked on screen and in the backend's "consults" array.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.s

class ConsultationTest : WithStandIn() {

    /**
     * Child 1 of the indicator is the second tab, the list of the user's own problems.
     */
    private fun problemsTab(): MyRightsProtectionActivity = open(MyRightsProtectionActivity::class.java).also {
        tap(it.findViewById<ViewGroup>(R.id.rights_protection_indicator).getChildAt(1))
    }

    /**
     * The form is opened with type 2, which the saved record carries as its "type"; it then waits
     * for the categories to load from the backend.
     */
    private fun form() = open(SubmitConsultationQuestionActivity::class.java, Intent().putExtra("type", 2)).also {
        waitFor { StartApp.texts(it.findViewById(R.id.rv_type)).contains("劳动安全") }
    }

    // J30
    @Test
    fun reportedProblemIsSubmittedAndListed() {
        signIn()
        val records = problemsTab()
        tap(records.findViewById(R.id.title_iv_right))
        val intent = records.started()
        assertEquals(SubmitConsultationQuestionActivity::class.java.name, intent.component!!.className)
        val form = open(SubmitConsultationQuestionActivity::class.java, intent)
        // Opening the form shows the scope dialog first; it has to be confirmed before the form is
        // used.
        val scope = ShadowDialog.getLatestDialog()
        assertEquals("反映问题范围", scope.findViewById<TextView>(R.id.dialog_title).text.toString())
        tap(scope.findViewById(R.id.dialog_confirm))
        assertFalse(scope.isShowing)
        waitFor { StartApp.texts(form.findViewById(R.id.rv_type)).contains("劳动安全") }
        Shown.tap(form.findViewById(R.id.rv_type), "劳动安全")
        form.findViewById<EditText>(R.id.et_content).setText("车间没有防护网")
        val submit = form.findViewById<View>(R.id.submit_consultation_question)
        assertTrue(submit.isEnabled)
        tap(submit)
        waitFor { form.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val saved = standIn.backend.data.getAsJsonArray("consults").last().asJsonObject
        // The record stores the signed-in user's auid, and the category both as "category" and as
        // its name.
        assertEquals(listOf("u1", "2", "2", "劳动安全", "车间没有防护网"),
            listOf("auid", "type", "category", "categoryName", "content").map { saved.s(it) })
        // The records screen was opened before the form and is not relaunched, so this waits for
        // the list to refresh on its own after the submit.
        waitFor { records.texts().contains("车间没有防护网") }
    }

    @Test
    fun submitNeedsACategoryAndAtMost500CharactersAndShowsTheServersRefusal() {
        // Signs in with a token the backend refuses, so that a valid form still gets the server's
        // refusal.
        signIn().apply { token = "expired-token" }.also { App.instance.updateUserInfo(it) }
        val form = form()
        val submit = form.findViewById<View>(R.id.submit_consultation_question)
        val content = form.findViewById<EditText>(R.id.et_content)
        content.setText("欠薪")
        // Text alone leaves submit disabled; a category must be picked as well.
        assertFalse(submit.isEnabled)
        Shown.tap(form.findViewById(R.id.rv_type), "欠薪")
        assertTrue(submit.isEnabled)
        // 501 characters disables submit and the counter shows (501/500); 500 enables it again, so
        // 500 is the largest length accepted.
        content.setText("欠".repeat(501))
        assertFalse(submit.isEnabled)
        assertEquals("(501/500)", form.findViewById<TextView>(R.id.tv_count).text.toString())
        content.setText("欠".repeat(500))
        assertTrue(submit.isEnabled)
        tap(submit)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun closingTheScopeLeavesAndTheHotlineDials() {
        signIn()
        val left = form()
        // The close icon of the scope dialog finishes the whole form, not only the dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_iv))
        assertTrue(left.isFinishing)

        val form = form()
        tap(form.findViewById(R.id.tv_call))
        Shown.tap(ShadowDialog.getLatestDialog(), "立即拨打")
        form.started().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            // The hotline opens the dialer through ACTION_DIAL with the number in a tel: URI.
            assertEquals("tel:12351", it.dataString)
        }
    }

    // J31
    @Test
    fun myProblemsListOpensTheReply() {
        signIn()
        val records = problemsTab()
        waitFor { records.texts().contains("公司拖欠两个月工资") }
        assertTrue(records.texts().contains("欠薪"))
        Shown.tap(records.findViewById(R.id.rights_protection_vp), "公司拖欠两个月工资")
        val detail = open(MyConsultationQuestionDetailActivity::class.java, records.started())
        assertEquals("反映问题", detail.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("可向劳动监察大队投诉", detail.findViewById<TextView>(R.id.consultation_detail_reply).text.toString().trim())
        assertEquals("2024-05-02 10:00:00", detail.findViewById<TextView>(R.id.consultation_detail_reply_date).text.toString())
    }

    @Test
    fun theFirstReportTakesThePlaceOfTheEmptyNote() {
        // The second seeded account has no reports, so its list starts with the empty note.
        signIn("13800000002")
        // Keeps the fragment's view rather than the activity, so the texts read come only from the
        // problems list.
        val records = problemsTab().supportFragmentManager.fragments.first { it is MyConsultationFragment }.requireView()
        waitFor { StartApp.texts(records).contains("暂无数据") }
        val form = form()
        Shown.tap(form.findViewById(R.id.rv_type), "欠薪")
        form.findViewById<EditText>(R.id.et_content).setText("加班没有加班费")
        tap(form.findViewById(R.id.submit_consultation_question))
        waitFor { StartApp.texts(records).contains("加班没有加班费") }
        assertFalse(StartApp.texts(records).contains("暂无数据"))
    }
}
