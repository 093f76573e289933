/*
 * Robolectric tests walk the contribution screens: the list of calls for manuscripts, a call's
 * detail, the writing screen, the manuscript box and a manuscript's detail. They check what each
 * screen shows and what lands in the `manuscripts` array of `standIn.backend.data`. Helpers add
 * draft records straight into that array, launch a call's box by id, and find rows by their text
 * before walking up to the row view to tap it. Saves and submissions are checked both as toasts
 * and as the stored `status`, `subjectId`, `title` and `content`.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.google.gson.JsonObject
import com.sendtion.xrichtext.RichTextEditor
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ContributionActivityTest : WithStandIn() {

    /**
     * The backend's manuscript records, edited in place by `addDraft` and by the test that removes
     * one.
     */
    private fun manuscripts() = standIn.backend.data.getAsJsonArray("manuscripts")
    /**
     * Null when no record has that id, which the delete test uses to prove the removal.
     */
    private fun manuscript(id: String) = manuscripts().map { it.asJsonObject }.firstOrNull { it["id"].asString == id }
    /**
     * Seeds a draft owned by u1 with status "-1", the value a saved draft is stored with. Its
     * content "旧文" is expected to survive later edits.
     */
    private fun addDraft(id: String, title: String) = manuscripts().add(JsonObject().apply {
        addProperty("id", id); addProperty("auid", "u1"); addProperty("title", title); addProperty("content", "旧文")
        addProperty("status", "-1"); addProperty("createTime", "2024-06-01 08:00:00")
    })
    /**
     * Climbs parents until it reaches a view with `id`; the starting view counts. Reaching a
     * parent that is not a `View` throws.
     */
    private fun View.up(id: Int): View = if (this.id == id) this else (parent as View).up(id)
    private fun shown(a: Activity) = StartApp.texts(a.window.decorView)
    /**
     * A call's manuscript box, opened with the call's id under "id".
     */
    private fun box(callId: String) = launch(ManuscriptBoxListActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ManuscriptBoxListActivity::class.java).putExtra("id", callId))

    @Test
    fun callsListedAndOneOpensWithItsManuscriptsAndBox() {
        val contribution = launch(ContributionActivity::class.java)
        // Waits for the list to load, then checks that it shows all three call states and a
        // publishing organisation.
        waitFor { shown(contribution).contains("我和我的工会") }
        assertTrue(shown(contribution).containsAll(listOf("征稿中", "即将开始", "征稿结束", "发布组织：南宁市总工会")))
        // Tapping a call's row starts its detail; the test launches the started intent itself to
        // get the activity.
        contribution.window.decorView.withText("“劳动最光荣”主题征文")!!.up(R.id.content_cl).performClick()
        val detail = launch(DraftSolicitationDetailActivity::class.java, shadowOf(contribution).nextStartedActivity)
        waitFor { shown(detail).contains("稿件字数：2") }
        assertTrue(shown(detail).containsAll(listOf("“劳动最光荣”主题征文", "稿件组织：自治区总工会宣教部", "车间里的春天", "师傅")))
        // Signing in after the detail has loaded, the online-post button then opens the box for
        // call e1.
        signIn()
        detail.findViewById<View>(R.id.tv_online_post).performClick()
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(ManuscriptBoxListActivity::class.java.name, next.component!!.className)
        assertEquals("e1", next.getStringExtra("id"))
    }

    @Test
    fun callsFilteredByTheChosenCategory() {
        val contribution = launch(ContributionActivity::class.java)
        waitFor { shown(contribution).contains("我和我的工会") }
        // The category dialog picks "摄影" and confirms it; the list reloads without the earlier
        // call and shows the chosen category.
        contribution.findViewById<View>(R.id.draft_solicitation_top_ll).performClick()
        StartApp.idle()
        tapInDialog("摄影")
        tapInDialog("确定")
        waitFor { !shown(contribution).contains("我和我的工会") }
        assertTrue(shown(contribution).containsAll(listOf("摄影", "职工摄影作品征集")))
        assertFalse(shown(contribution).contains("“劳动最光荣”主题征文"))
    }

    @Test
    fun writtenManuscriptIsSavedAsDraftAndListed() {
        signIn()
        val contribution = launch(ContributionActivity::class.java)
        contribution.findViewById<View>(R.id.view_manuscript_box).performClick()
        waitFor { shown(contribution).contains("未完成的稿子") }
        contribution.findViewById<View>(R.id.write_manuscript).performClick()
        val write = launch(WriteManuscriptActivity::class.java, shadowOf(contribution).nextStartedActivity)
        // Opened from the box without a call, the submit button is invisible and `tv_cancel` acts
        // as save.
        assertEquals(View.INVISIBLE, write.findViewById<View>(R.id.tv_confirm).visibility)
        val save = write.findViewById<View>(R.id.tv_cancel)
        // Validation checks the title first, then the content, each with its own toast.
        save.performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        write.findViewById<EditText>(R.id.et_title).setText("春耕")
        // Waits out the click guard so that the next tap is not ignored.
        Thread.sleep(850)
        save.performClick()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        (write.findViewById<RichTextEditor>(R.id.et_new_content).withText("") as EditText).setText("田野里的农机")
        Thread.sleep(850)
        save.performClick()
        // Saving asks in a dialog. Confirming stores a draft with status "-1" and no `subjectId`,
        // then closes the screen.
        tapInDialog("保存")
        waitFor { write.isFinishing }
        assertEquals("已保存到草稿箱", ShadowToast.getTextOfLatestToast())
        val draft = manuscripts().map { it.asJsonObject }.first { it["title"].asString == "春耕" }
        assertEquals("-1", draft["status"].asString)
        assertEquals("田野里的农机", draft["content"].asString)
        assertFalse(draft.has("subjectId"))
        // the drafts page hears of the save and reloads
        waitFor { shown(contribution).contains("春耕") }
        assertTrue(shown(contribution).contains("春耕"))
    }

    @Test
    fun draftEditedFromACallsBoxIsSubmittedToTheCall() {
        signIn()
        addDraft("d37", "旧题")
        // Opens call e1's box, which lists u1's drafts, including the seeded one.
        val box = box("e1")
        waitFor { shown(box).contains("旧题") }
        (box.window.decorView.withText("旧题")!!.parent as View).performClick()
        val write = launch(WriteManuscriptActivity::class.java, shadowOf(box).nextStartedActivity)
        assertEquals("旧题", write.findViewById<EditText>(R.id.et_title).text.toString())
        write.findViewById<EditText>(R.id.et_title).setText("新题")
        // Confirming submits to the call: status becomes "0" and `subjectId` becomes e1, the new
        // title is kept, and the untouched content stays "旧文".
        write.findViewById<View>(R.id.tv_confirm).performClick()
        tapInDialog("确定")
        waitFor { write.isFinishing }
        assertEquals("投稿成功", ShadowToast.getTextOfLatestToast())
        val sent = manuscript("d37")!!
        assertEquals(listOf("新题", "旧文", "0", "e1"), listOf("title", "content", "status", "subjectId").map { sent[it].asString })
    }

    @Test
    fun boxShowsDraftsAndReviewedManuscriptsAndDeletesARejectedOne() {
        signIn()
        val contribution = launch(ContributionActivity::class.java)
        contribution.findViewById<View>(R.id.view_manuscript_box).performClick()
        waitFor { shown(contribution).contains("未完成的稿子") }
        // The box's second tab lists submitted manuscripts, and that tab's own third tab holds the
        // rejected "夜班".
        contribution.findViewById<ViewGroup>(R.id.manuscript_box_indicator).getChildAt(1).performClick()
        waitFor { shown(contribution).contains("车间里的春天") }
        contribution.findViewById<ViewGroup>(R.id.contributed_indicator).getChildAt(2).performClick()
        waitFor { shown(contribution).contains("夜班") }
        contribution.window.decorView.withText("夜班")!!.up(R.id.content_cl).performClick()
        val detail = launch(ManuscriptDetailActivity::class.java, shadowOf(contribution).nextStartedActivity)
        // The detail shows the rejection, and its reason line ends with the stored reason.
        // Deleting after confirmation finishes the screen and removes record 103.
        assertTrue(shown(detail).contains("拒稿"))
        assertTrue(detail.findViewById<TextView>(R.id.manuscript_detail_reason).text.endsWith("内容与主题不符"))
        detail.findViewById<View>(R.id.manuscript_detail_delete).performClick()
        tapInDialog("确定")
        waitFor { detail.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(null, manuscript("103"))
    }

    @Test
    fun draftPostedFromACallsBoxGoesToTheCallAndAGoneOneShowsTheServerMessage() {
        signIn()
        addDraft("d38", "投给征文")
        addDraft("d39", "已删的稿")
        val box = box("e1")
        waitFor { shown(box).contains("已删的稿") }
        // The draft is removed from the backend after the box listed it, so the box still shows a
        // manuscript the server no longer has.
        manuscripts().remove(manuscript("d39"))
        // Taps the row's post button and confirms the dialog.
        fun post(title: String) {
            (box.window.decorView.withText(title)!!.parent as View).findViewById<View>(R.id.tv_post_manuscript).performClick()
            tapInDialog("确定")
        }
        // Posting the removed draft shows the server's message and leaves the row in the list.
        post("已删的稿")
        waitFor { ShadowToast.getTextOfLatestToast() == "稿件不存在" }
        assertTrue(shown(box).contains("已删的稿"))
        // Posting the other draft sets status "0" and `subjectId` e1, then drops the row from the
        // box.
        post("投给征文")
        waitFor { manuscript("d38")!!["status"].asString == "0" }
        assertEquals("e1", manuscript("d38")!!["subjectId"].asString)
        waitFor { !shown(box).contains("投给征文") }
        assertFalse(shown(box).contains("投给征文"))
    }
}
