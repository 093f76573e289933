/*
 * Robolectric tests cover the activity screens: search in the list, the activity detail with like,
 * favourite and its tabs, the works list and a work's detail, submitting and editing a work, and
 * the user's own works. State is read from `activities`, `works` and `marks` in
 * `standIn.backend.data`, so each screen assertion is paired with one on the stored record.
 * Pictures are fed in the way the picker returns them. `pick` taps a view, then answers the intent
 * it started for a result with a `PictureSelector` result pointing at a temporary PNG holding the
 * given bytes. `openDetail` launches an activity's detail by id and waits until its title equals
 * the record's `actName`.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sendtion.xrichtext.RichTextEditor
import com.sendtion.xrichtext.RichTextView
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
import java.io.File

class SolicitationActivityTest : WithStandIn() {

    private fun data() = standIn.backend.data
    /**
     * Throws if no activity has that id.
     */
    private fun act(id: String) = data().getAsJsonArray("activities").map { it.asJsonObject }.first { it["id"].asString == id }
    private fun works() = data().getAsJsonArray("works").map { it.asJsonObject }
    /**
     * Reads a numeric field, used for the like and favourite counters.
     */
    private fun JsonObject.n(k: String) = get(k).asInt
    private fun dialogTexts() = StartApp.texts(ShadowDialog.getLatestDialog()?.window?.decorView)
    /**
     * Requires the row at that position to be laid out; `!!` fails otherwise.
     */
    private fun row(rv: RecyclerView, position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView
    private fun shown(a: Activity) = StartApp.texts(a.window.decorView)

    /**
     * The path and the compressed path point at the same file, so whichever one the screen reads
     * finds the picture.
     */
    private fun picked(path: String) = PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { this.path = path; compressPath = path }))
    /**
     * Each call writes the given bytes to a fresh temporary file, which lets a test tell stored
     * uploads apart by their content.
     */
    private fun picture(bytes: ByteArray) = File.createTempFile("pic", ".png").apply { writeBytes(bytes) }.path
    /** Taps [tap] and hands back a picture as the picker would; waits out both click guards (app's and picker's) first. */
    private fun pick(a: Activity, tap: Int, bytes: ByteArray) {
        Thread.sleep(850)
        a.findViewById<View>(tap).performClick()
        // The result goes to the intent the tap started for a result, as the picker would return
        // it.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked(picture(bytes)))
    }

    private fun openDetail(id: String) = launch(SolicitationActivityDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SolicitationActivityDetailActivity::class.java).putExtra("activity_id", id))
        .also { d -> waitFor { d.findViewById<TextView>(R.id.activity_description_title)?.text == act(id)["actName"].asString } }

    @Test
    fun listOpensDetailWhereLikeAndFavouriteAreStored() {
        signIn()
        val list = launch(SolicitationActivity::class.java)
        waitFor { shown(list).contains("职工书法作品展") }
        // Searching "摄影" with the IME search action reloads the list without the earlier item; the
        // first row then opens act1.
        list.findViewById<EditText>(R.id.tv_search).apply { setText("摄影") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { !shown(list).contains("职工书法作品展") }
        assertTrue(shown(list).contains("最美劳动者摄影征集"))
        row(list.findViewById(R.id.base_rv), 0).performClick()
        val detail = launch(SolicitationActivityDetailActivity::class.java, shadowOf(list).nextStartedActivity)
        waitFor { detail.findViewById<TextView>(R.id.activity_description_title)?.text == "最美劳动者摄影征集" }
        assertTrue(shown(detail).contains("活动地点：南宁市"))
        // The counts are read before tapping, so the expected values are relative to whatever the
        // seed holds.
        val likes = act("act1").n("thumbupNum")
        val favourites = act("act1").n("favoriteNum")
        detail.findViewById<View>(R.id.bottom_zan).performClick()
        detail.findViewById<View>(R.id.bottom_collect).performClick()
        // A like adds one to `thumbupNum`; a favourite adds one to `favoriteNum` and stores the
        // `fav|u1|act1` mark.
        waitFor { act("act1").n("thumbupNum") == likes + 1 && data().getAsJsonObject("marks").has("fav|u1|act1") }
        assertEquals(listOf(likes + 1, favourites + 1), listOf(act("act1").n("thumbupNum"), act("act1").n("favoriteNum")))
        // Waits out the click guard so that the second favourite tap is not dropped.
        Thread.sleep(850)
        // the second tap sends the favourite's id back and takes it off
        detail.findViewById<View>(R.id.bottom_collect).performClick()
        waitFor { !data().getAsJsonObject("marks").has("fav|u1|act1") }
        // Taking the favourite off restores `favoriteNum` to its earlier value.
        assertEquals(favourites, act("act1").n("favoriteNum"))
    }

    @Test
    fun gatesAskForLoginThenForMembership() {
        val list = launch(SolicitationActivity::class.java)
        // Logged out, the my-works button opens the login dialog. A like on the detail does the
        // same, and the like count stays unchanged.
        list.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(dialogTexts().contains("您还没有登录"))
        val detail = openDetail("act2")
        val likes = act("act2").n("thumbupNum")
        detail.findViewById<View>(R.id.bottom_zan).performClick()
        assertTrue(dialogTexts().contains("您还没有登录"))
        signIn("13800000002")
        ShadowDialog.reset()
        // The signed-in non-member gets the membership dialog on join.
        detail.findViewById<View>(R.id.activity_description_join).performClick()
        assertTrue(dialogTexts().contains("您尚未认证会员,请前往认证!"))
        ShadowDialog.reset()
        // the tab 我的作品 stays closed to a non-member
        detail.findViewById<ViewGroup>(R.id.solicitation_detail_indicator).getChildAt(2).performClick()
        StartApp.idle()
        // The tab tap raises the same dialog, the pager stays on page 0, and nothing is started.
        assertTrue(dialogTexts().contains("您尚未认证会员,请前往认证!"))
        assertEquals(0, detail.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.solicitation_detail_vp).currentItem)
        assertNull(shadowOf(detail).nextStartedActivity)
        assertEquals(likes, act("act2").n("thumbupNum"))
    }

    @Test
    fun worksSortedByLikesAndALikeInTheWorkCountsInTheList() {
        signIn()
        val detail = openDetail("act1")
        // The second tab shows the works list.
        detail.findViewById<ViewGroup>(R.id.solicitation_detail_indicator).getChildAt(1).performClick()
        waitFor { shown(detail).contains("焊花") }
        // only approved works are shown
        assertFalse(shown(detail).contains("夜色工地"))
        // The list's `RecyclerView` is taken from the `WorksListFragment` itself rather than
        // looked up by id on the activity.
        val rv = detail.supportFragmentManager.fragments.first { it is WorksListFragment }.requireView().findViewById<RecyclerView>(R.id.base_rv)
        // Sorting by likes puts "田间" (w2) in the first row.
        detail.findViewById<View>(R.id.works_list_up).performClick()
        waitFor { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.item_title)?.text == "田间" }
        val likes = works().first { it["id"].asString == "w2" }.n("thumbNum")
        row(rv, 0).performClick()
        val work = launch(SolicitationActivityWorksDetailActivity::class.java, shadowOf(detail).nextStartedActivity)
        waitFor { work.findViewById<TextView>(R.id.tv_title).text == "田间" }
        // the author (u1) may edit the work
        assertEquals("编辑", work.findViewById<TextView>(R.id.tv_save).text.toString())
        // The like updates the detail's label to the new count in full-width brackets, and it
        // updates the record's `thumbNum`.
        work.findViewById<View>(R.id.btn_zan).performClick()
        waitFor { work.findViewById<TextView>(R.id.tv_zan).text == "点赞（${likes + 1}）" }
        assertEquals("点赞（${likes + 1}）", work.findViewById<TextView>(R.id.tv_zan).text.toString())
        assertEquals(likes + 1, works().first { it["id"].asString == "w2" }.n("thumbNum"))
        StartApp.idle()
        // After idling, row 0 of the list shows the new count too.
        assertEquals("${likes + 1}", row(rv, 0).findViewById<TextView>(R.id.item_zan_count).text.toString())
    }

    @Test
    fun joinSubmitsANewWorkWithCoverAndText() {
        signIn()
        // Storage is granted before picking, since the cover and the pictures are read from files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = openDetail("act2")
        detail.findViewById<View>(R.id.activity_description_join).performClick()
        val submit = launch(SubmitContributeActivity::class.java, shadowOf(detail).nextStartedActivity)
        val button = submit.findViewById<View>(R.id.submit_btn)
        // Validation checks the title first and then the cover, each with its own toast.
        button.performClick()
        assertEquals("请输入作品标题", ShadowToast.getTextOfLatestToast())
        submit.findViewById<EditText>(R.id.et_title).setText("晨光")
        Thread.sleep(850)
        button.performClick()
        assertEquals("请选择封面图片", ShadowToast.getTextOfLatestToast())
        pick(submit, R.id.img_view, byteArrayOf(1, 2, 3))
        val editor = submit.findViewById<RichTextEditor>(R.id.et_new_content)
        // The text goes into the editor's empty first field.
        editor.withText("")!!.let { (it as EditText).setText("清晨的工地") }
        button.performClick()
        tapInDialog("确定")
        waitFor { submit.isFinishing }
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast())
        // The stored work belongs to act2. `content` holds the plain text, `shortContent` holds it
        // wrapped in a paragraph tag, and the cover points to a file uploaded to the gateway.
        val saved = works().first { it["title"].asString == "晨光" }
        assertEquals("act2", saved["actId"].asString)
        assertEquals("清晨的工地", saved["content"].asString)
        assertEquals("<p>清晨的工地</p>", saved["shortContent"].asString)
        assertTrue(saved["coverPic"].asString.startsWith("https://gateway.customer.example:8843/files/"))
    }

    @Test
    fun resubmittingAfterACancelUploadsEachPictureOnce() {
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val submit = launch(SubmitContributeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SubmitContributeActivity::class.java).putExtra("activity_id", "act2"))
        submit.findViewById<EditText>(R.id.et_title).setText("两张图")
        // The cover (byte 9) and one picture for the text (byte 1) are picked first.
        pick(submit, R.id.img_view, byteArrayOf(9))
        pick(submit, R.id.view_select, byteArrayOf(1))
        submit.findViewById<View>(R.id.submit_btn).performClick()
        // Cancelling the confirmation keeps the screen open; a second picture (byte 2) is added
        // and the submit is then confirmed.
        tapInDialog("取消")
        pick(submit, R.id.view_select, byteArrayOf(2))
        submit.findViewById<View>(R.id.submit_btn).performClick()
        tapInDialog("确定")
        waitFor { submit.isFinishing }
        val content = works().first { it["title"].asString == "两张图" }["content"].asString
        // Each `src` in the stored content is resolved by its file name to the bytes the backend
        // stored. The content must reference exactly two files, holding bytes 1 and 2 in that
        // order, and not the cover.
        val pictures = Regex("src=\"([^\"]+)\"").findAll(content).map { it.groupValues[1].substringAfterLast('/') }
            .map { standIn.backend.file(it)!!.second.toList() }.toList()
        assertEquals(listOf(listOf<Byte>(1), listOf<Byte>(2)), pictures)
    }

    @Test
    fun editingMyWorkFromTheAllActivitiesListKeepsItsIdActivityAndCover() {
        signIn()
        // the server sends the work's text escaped
        works().first { it["id"].asString == "w3" }.addProperty("content", "工时&lt;8小时")
        // Launched with an empty activity id, the list shows u1's works from every activity.
        val mine = launch(MyWorksListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyWorksListActivity::class.java).putExtra("activity_id", ""))
        waitFor { shown(mine).contains("夜色工地") }
        // A long press opens a menu, and "编辑" starts the submit screen filled in with the work.
        mine.window.decorView.withText("夜色工地")!!.row().performLongClick()
        tapInDialog("编辑")
        val edit = launch(SubmitContributeActivity::class.java, shadowOf(mine).nextStartedActivity)
        assertEquals("夜色工地", edit.findViewById<EditText>(R.id.et_title).text.toString())
        // The escaped `&lt;` is shown as `<` in the editor.
        assertTrue(edit.findViewById<RichTextEditor>(R.id.et_new_content).withText("工时<8小时") != null)
        val count = works().size
        edit.findViewById<EditText>(R.id.et_title).setText("夜色工地（改）")
        edit.findViewById<View>(R.id.submit_btn).performClick()
        tapInDialog("确定")
        waitFor { edit.isFinishing }
        val w3 = works().first { it["id"].asString == "w3" }
        assertEquals(listOf("夜色工地（改）", "act1", "https://h5.customer.example:8843/files/w3.png"),
            listOf(w3["title"].asString, w3["actId"].asString, w3["coverPic"].asString))
        // w3 keeps act1 and its cover while its title changes, and the number of works stays the
        // same, so the edit updated w3 rather than adding a work.
        assertEquals(count, works().size)
    }

    @Test
    fun anEditFromTheWorkShowsOnlyItsNewText() {
        signIn()
        // The work detail gets only an id in its model plus the activity id, and it loads the
        // rest, including the title.
        val work = launch(SolicitationActivityWorksDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            SolicitationActivityWorksDetailActivity::class.java).putExtra("model", WorksListItemModel().apply { id = "w2" }).putExtra("activity_id", "act1"))
        waitFor { work.findViewById<TextView>(R.id.tv_title).text == "田间" }
        work.findViewById<View>(R.id.tv_save).performClick()
        val edit = launch(SubmitContributeActivity::class.java, shadowOf(work).nextStartedActivity)
        (edit.findViewById<RichTextEditor>(R.id.et_new_content).withText("<p>农忙</p>") as EditText).setText("秋收")
        edit.findViewById<View>(R.id.submit_btn).performClick()
        tapInDialog("确定")
        waitFor { edit.isFinishing }
        val content = work.findViewById<RichTextView>(R.id.tv_content)
        waitFor { StartApp.texts(content).contains("秋收") }
        // After saving, the detail's content view holds only the new text and none of the old.
        assertEquals(listOf("秋收"), StartApp.texts(content))
    }

    @Test
    fun myWorksShowReviewStateAndDeleteOne() {
        signIn()
        val list = launch(SolicitationActivity::class.java)
        // Signed in, the my-works button opens `MyWorksListActivity`.
        list.findViewById<View>(R.id.tv_save).performClick()
        val mine = launch(MyWorksListActivity::class.java, shadowOf(list).nextStartedActivity)
        waitFor { shown(mine).contains("模糊的照片") }
        // Every review state is shown, while "焊花", a work listed under act1, is absent from this
        // list.
        assertTrue(shown(mine).containsAll(listOf("审核中", "已通过", "未通过")))
        assertFalse(shown(mine).contains("焊花"))
        mine.window.decorView.withText("模糊的照片")!!.row().performLongClick()
        // Deleting goes through the long-press menu and a confirmation; afterwards w4 is gone from
        // the backend and its row is gone from the list.
        tapInDialog("删除")
        tapInDialog("确定")
        waitFor { ShadowToast.getTextOfLatestToast() == "删除成功" }
        assertTrue(works().none { it["id"].asString == "w4" })
        assertFalse(shown(mine).contains("模糊的照片"))
    }
}
