/*
 * Tests the legal aid application: the column page with its login and membership gates, and the
 * scope wizard. It also covers the multi-step form (basic data, family, case, pictures), a draft
 * kept across launches, and values kept when the user leaves and returns. Rejected applications
 * are resubmitted and assigned ones open read-only. The internal helpers at the top (texts, tap,
 * open, started) are shared with ConsultationTest. Each submitting test reads the backend's
 * "supports" array afterwards to check what was sent.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.main_my.MyFeedBackActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import standin.arr
import standin.obj
import standin.s

internal fun Activity.texts() = StartApp.texts(window.decorView)

/**
 * Last tap time per view; the weak keys let views of finished activities drop out of the map.
 */
private val tapped = WeakHashMap<View, Long>()

/** A user's tap; the app ignores a second tap on one view within 800 ms, so such taps are spaced as a user's are. */
internal fun tap(view: View) {
    // Sleeps until 850 ms have passed since the last tap on this view, 50 ms beyond the app's
    // window: a second tap 300 ms after the first waits 550 ms, and a first tap doesn't wait.
    tapped[view]?.let { Thread.sleep((it + 850 - System.currentTimeMillis()).coerceAtLeast(0)) }
    view.performClick()
    tapped[view] = System.currentTimeMillis()
    StartApp.idle()
}

/** Starts [cls] as the system would and lets its first frame lay out. */
internal fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().get().also { StartApp.idle() }

/**
 * Gathers every EditText under this view depth first; any other non-group view gives an empty
 * list.
 */
private fun View.edits(): List<EditText> =
    if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).edits() } }.orEmpty()

/**
 * Pops the next started intent off the shadow queue; each call consumes one, so two calls read two
 * different starts.
 */
internal fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

class RightsProtectionTest : WithStandIn() {

    /**
     * The JSON objects are the backend's live data, so edits to them are seen by the app's next
     * request.
     */
    private fun supports() = standIn.backend.data.getAsJsonArray("supports").map { it.asJsonObject }

    /**
     * The current step is the fragment in basic_container; it is replaced after each tv_next, so
     * callers fetch it again per step.
     */
    private fun FragmentActivity.step(): View = supportFragmentManager.findFragmentById(R.id.basic_container)!!.requireView()

    private fun View.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /** Picks pictures from the gallery into the group [listId] through its add-picture slot. */
    private fun pick(form: Activity, listId: Int, vararg names: String) {
        // Storage permissions are granted first so that tapping the add slot opens the gallery.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = form.findViewById<RecyclerView>(listId)
        // The sleep covers a slot that was just tapped, so that the app's 800 ms window doesn't
        // swallow this tap.
        Thread.sleep(850) // the gallery opens once in 800 ms
        // The add-picture slot is the list's last child.
        tap(list.getChildAt(list.childCount - 1).findViewById(R.id.item_iv))
        val gallery = shadowOf(form).nextStartedActivityForResult
        // Each named file is written into cacheDir with its name as content, so the path the app
        // uploads points at a real file.
        val media = names.map { name ->
            LocalMedia().apply { path = File(form.cacheDir, name).apply { writeBytes(name.toByteArray()) }.path }
        }
        // Returns the media to the form as the gallery's RESULT_OK result, packed by
        // PictureSelector.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        StartApp.idle()
    }

    /** Goes through the four steps of the scope dialog with these choices. */
    private fun wizard(vararg choices: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("法律援助范围", dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        // The first confirm passes the dialog's opening page; each choice is then tapped and
        // confirmed. The path decides how many choices close it: two or three in these tests, as
        // the final assertion checks.
        tap(dialog.findViewById(R.id.dialog_confirm))
        for (choice in choices) {
            Shown.tap(dialog, choice)
            tap(dialog.findViewById(R.id.dialog_confirm))
        }
        assertFalse(dialog.isShowing)
    }

    /**
     * The controller is kept so that awayAndBack can drive the lifecycle of the form that openForm
     * opened.
     */
    private lateinit var screen: ActivityController<SubmitRightsProtectionActivity>

    private fun openForm(): SubmitRightsProtectionActivity {
        val column = open(RightsProtectionActivity::class.java)
        tap(column.findViewById(R.id.legal_apply))
        // Uses the intent the column started, so the form gets the column's type extra.
        screen = Robolectric.buildActivity(SubmitRightsProtectionActivity::class.java, column.started()).setup()
        return screen.get().also { StartApp.idle() }
    }

    /** The user leaves the app, or locks the screen, and comes back to the form. */
    private fun awayAndBack() {
        // Pauses and stops the form, then restarts and resumes it without destroying it, so tests
        // can check that typed values survive.
        screen.pause().stop().restart().resume()
        StartApp.idle()
    }

    /** Fills the basic-information step with good input (birth date: today) and [more] fields, and goes on. */
    private fun fillBasic(basic: View, vararg more: Pair<Int, String>) {
        // The three pickers in the loop are confirmed at their defaults, which gives today's date
        // as the birth date.
        tap(basic.findViewById(R.id.tv_xb_value))
        Shown.tap(ShadowDialog.getLatestDialog(), "女")
        for (picked in listOf(R.id.tv_cs_ny_value, R.id.tv_hjd_value, R.id.tv_yg_sdz_value)) {
            tap(basic.findViewById(picked))
            Shown.tap(ShadowDialog.getLatestDialog(), "确定")
        }
        tap(basic.findViewById(R.id.tv_mz_value))
        Shown.tap(ShadowDialog.getLatestDialog(), "壮族")
        basic.type(R.id.et_lx_dh to "13800000001", R.id.et_zy to "工人", R.id.et_gz_dw to "某机械厂", R.id.et_zsd to "青秀区", *more)
        // Next is enabled only once the required fields hold values.
        assertTrue(basic.findViewById<View>(R.id.tv_next).isEnabled)
        tap(basic.findViewById(R.id.tv_next))
    }

    // J29
    @Test
    fun columnListsLegalArticlesAndOpensItsServices() {
        signIn()
        val column = open(RightsProtectionActivity::class.java)
        waitFor { column.texts().contains("工伤认定的申请流程") }
        assertTrue(column.texts().contains("劳动合同到期未续签怎么办"))
        assertFalse(column.texts().contains("自治区总工会召开年度工作会议"))
        tap(column.findViewById(R.id.legal_apply))
        column.started().let {
            assertEquals(SubmitRightsProtectionActivity::class.java.name, it.component!!.className)
            assertEquals(SubmitRightsProtectionActivity.SUBMIT, it.getIntExtra("type", 0))
        }
        tap(column.findViewById(R.id.legal_feedback))
        assertEquals(MyUtils.getH5Url("lawyerConsultation"), column.started().getStringExtra("news_url"))
        tap(column.findViewById(R.id.tv_save))
        assertEquals(MyRightsProtectionActivity::class.java.name, column.started().component!!.className)
    }

    @Test
    fun columnServicesNeedLoginThenMembership() {
        val column = open(RightsProtectionActivity::class.java)
        tap(column.findViewById(R.id.tv_save))
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("您还没有登录"))
        assertNull(shadowOf(column).nextStartedActivity)

        signIn("13800000002")
        tap(column.findViewById(R.id.legal_apply))
        val gate = ShadowDialog.getLatestDialog()
        assertTrue(StartApp.texts(gate.window!!.decorView).contains("您尚未认证会员,请前往认证!"))
        assertNull(shadowOf(column).nextStartedActivity)
        Shown.tap(gate, "去认证")
        column.started().let {
            assertEquals(NewsDetailActivity::class.java.name, it.component!!.className)
            assertEquals(MyUtils.getH5Url("initiate/memberCertification?from=service"), it.getStringExtra("news_url"))
        }
    }

    // J27
    @Test
    fun applicationGoesThroughTheStepsAndReachesTheBackend() {
        signIn()
        val form = openForm()
        wizard("工资", "劳动仲裁代理", "其他")

        val basic = form.step()
        assertEquals("韦明", basic.findViewById<EditText>(R.id.et_name).text.toString())
        // The name is filled from the signed-in account and can't be edited.
        assertFalse(basic.findViewById<EditText>(R.id.et_name).isEnabled)
        fillBasic(basic, R.id.et_sqr_ypj_sr to "2000", R.id.et_sqr_jt_ypj_sr to "1500")

        val case = form.step()
        case.type(R.id.et_content to "公司拖欠工资三个月")
        tap(case.findViewById(R.id.tv_next))

        val files = form.step()
        // On the picture step, next stays disabled until the required pictures are picked.
        assertFalse(files.findViewById<View>(R.id.tv_next).isEnabled)
        pick(form, R.id.img_rv1, "page1.png", "page2.png")
        pick(form, R.id.img_rv3, "evidence.png")
        // Gives the first household register picture a description through a dialog that holds a
        // single EditText.
        tap(form.findViewById<RecyclerView>(R.id.img_rv1).getChildAt(0).findViewById(R.id.item_desc))
        ShadowDialog.getLatestDialog().apply {
            window!!.decorView.edits().single().setText("户口首页")
            Shown.tap(this, "确定")
        }
        assertTrue(files.findViewById<View>(R.id.tv_next).isEnabled)
        tap(files.findViewById(R.id.tv_next))

        waitFor { ShadowDialog.getLatestDialog() is SubmitSuccessDialog }
        val saved = supports().last()
        assertEquals("u1", saved.s("auid"))
        // Wizard and picker labels are sent as codes, for example the picked 女 as sex "2".
        assertEquals(listOf("2", "3", "130", "5", "2", "08", "1500"),
            listOf("type", "shape", "cause", "personType", "sex", "nation", "familyMonthlyAvgIncome").map { saved.s(it) })
        // The birth date confirmed at its default is sent as today's date in yyyyMMdd form.
        assertEquals(SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date()), saved.s("birthday"))
        assertEquals("广西壮族自治区南宁市兴宁区", saved.s("domicilePlace"))
        assertEquals("公司拖欠工资三个月", saved.s("caseReason"))
        // Two register pictures were sent; only the first has a description, and the second goes
        // with an empty one.
        assertEquals(listOf("户口首页", ""), saved.getAsJsonArray("residenceBooklet").map { it.asJsonObject.s("desc") })
        assertEquals(1, saved.getAsJsonArray("evidence").size())
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn))
        assertTrue(form.isFinishing)
        // After the success dialog's button is tapped, the form finishes and the draft kept under
        // RIGHTS_PROTECTION_INFO is removed.
        assertNull(CacheDiskStaticUtils.getString(SubmitRightsProtectionActivity.RIGHTS_PROTECTION_INFO))
    }

    @Test
    fun wizardAsksForAChoiceAndTheFirstFormSkipsPersonTypeAndADraftIsKept() {
        signIn()
        val first = Robolectric.buildActivity(SubmitRightsProtectionActivity::class.java,
            Intent().putExtra("type", SubmitRightsProtectionActivity.SUBMIT)).setup()
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.findViewById(R.id.dialog_confirm))
        // The second confirm comes with no reason picked, so the dialog stays on the reason page
        // and shows a toast.
        tap(dialog.findViewById(R.id.dialog_confirm))
        assertEquals("请选择援助事由", ShadowToast.getTextOfLatestToast())
        assertEquals("法律援助事由", dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        Shown.tap(dialog, "工资")
        tap(dialog.findViewById(R.id.dialog_confirm))
        Shown.tap(dialog, "协商、调解代理")
        tap(dialog.findViewById(R.id.dialog_confirm))
        assertFalse(dialog.isShowing)
        val basic = first.get().step()
        // With 协商、调解代理 as the choice, the income row is gone while the work unit row stays.
        assertEquals(View.GONE, basic.findViewById<View>(R.id.row_sqr_ypj_sr).visibility)
        assertEquals(View.VISIBLE, basic.findViewById<View>(R.id.row_gz_dw).visibility)
        basic.type(R.id.et_lx_dh to "13900000000")
        // Backing out and destroying the form keeps the typed phone, as the next launch shows.
        first.get().onBackPressed()
        first.pause().stop().destroy()

        val again = open(SubmitRightsProtectionActivity::class.java, Intent().putExtra("type", SubmitRightsProtectionActivity.SUBMIT))
        assertEquals("13900000000", again.step().findViewById<EditText>(R.id.et_lx_dh).text.toString())
        // The scope dialog shows again on the next launch, and closing it finishes the form.
        val reopened = ShadowDialog.getLatestDialog()
        tap(reopened.findViewById(R.id.dialog_close_iv))
        assertTrue(again.isFinishing)
    }

    // J28
    @Test
    fun rejectedApplicationIsOpenedFromTheRecordsAndResubmitted() {
        signIn()
        val incomeOnServer = "https://h5.customer.example:8843/files/inc-1.png"
        // Adds an income picture to the rejected record s-201 on the server before the app loads
        // it, so the resubmit must carry that picture along.
        supports().single { it.s("id") == "s-201" }.arr("income").add(obj("path" to incomeOnServer, "desc" to ""))
        val records = open(MyRightsProtectionActivity::class.java)
        waitFor { records.texts().contains("未通过") }
        assertTrue(records.texts().containsAll(listOf("协商、调解代理", "劳动仲裁代理", "已指派律师")))
        val list = records.findViewById<View>(R.id.base_rv)
        // Tapping 被拒原因 expands the row to show the reason.
        Shown.tap(list, "被拒原因")
        assertTrue(records.texts().contains("被拒原因：材料不全，请补充证据"))
        Shown.tap(list, "未通过")
        // Tapping the status starts the form only after a reply comes back, so the test waits for
        // the start.
        waitFor { shadowOf(records).peekNextStartedActivity() != null }
        val intent = records.started()
        assertEquals(SubmitRightsProtectionActivity.RE_SUBMIT, intent.getIntExtra("type", 0))

        val form = open(SubmitRightsProtectionActivity::class.java, intent)
        val basic = form.step()
        // The form is filled from the record; the birth date is shown in yyyy-MM-dd form.
        assertEquals("1990-01-02", basic.findViewById<TextView>(R.id.tv_cs_ny_value).text.toString())
        assertEquals("壮族", basic.findViewById<TextView>(R.id.tv_mz_value).text.toString())
        tap(basic.findViewById(R.id.tv_next))
        val case = form.step()
        assertEquals("拖欠工资三个月", case.findViewById<EditText>(R.id.et_content).text.toString())
        case.type(R.id.et_content to "拖欠工资三个月，已补充证据")
        tap(case.findViewById(R.id.tv_next))
        pick(form, R.id.img_rv1, "page2.png")
        pick(form, R.id.img_rv2, "income2.png")
        pick(form, R.id.img_rv3, "wage.png")
        tap(form.step().findViewById(R.id.tv_next))

        waitFor { ShadowDialog.getLatestDialog() is SubmitSuccessDialog }
        val saved = supports().single { it.s("id") == "s-201" }
        // The record is updated in place, found by its id, and its status goes back to "0".
        assertEquals(listOf("0", "拖欠工资三个月，已补充证据", "1"), listOf(saved.s("status"), saved.s("caseReason"), saved.s("sex")))
        val booklet = saved.getAsJsonArray("residenceBooklet").map { it.asJsonObject.s("path") }
        // Each group holds the picture already on the server plus the one just picked: two in the
        // register group and two in income.
        assertEquals(2, booklet.size)
        assertTrue(booklet.contains("https://h5.customer.example:8843/files/rb-1.png"))
        val income = saved.getAsJsonArray("income").map { it.asJsonObject.s("path") }
        assertEquals(2, income.size)
        assertTrue(income.contains(incomeOnServer))
    }

    @Test
    fun feedbackPageOfMyTabListsTheApplicationsAndStartsANewOne() {
        signIn()
        val feedback = open(MyFeedBackActivity::class.java)
        assertEquals("申请反馈", feedback.findViewById<TextView>(R.id.title_tv).text.toString())
        waitFor { feedback.texts().contains("已指派律师") }
        tap(feedback.findViewById(R.id.title_iv_right))
        // The title's right button starts a new application of type SUBMIT.
        assertEquals(SubmitRightsProtectionActivity.SUBMIT, feedback.started().getIntExtra("type", 0))
    }

    @Test
    fun assignedApplicationShowsTheLawyerAndOpensReadOnly() {
        signIn()
        val records = open(MyRightsProtectionActivity::class.java)
        waitFor { records.texts().contains("已指派律师") }
        val list = records.findViewById<View>(R.id.base_rv)
        Shown.tap(list, "律师信息")
        // Expanding 律师信息 shows the lawyer's name and phone in the row.
        assertTrue(records.texts().containsAll(listOf("姓名：陈律师", "联系电话：0771-5550001")))
        Shown.tap(list, "已指派律师")
        waitFor { shadowOf(records).peekNextStartedActivity() != null }
        val intent = records.started()
        assertEquals(SubmitRightsProtectionActivity.ONLY_READ, intent.getIntExtra("type", 0))
        val basic = open(SubmitRightsProtectionActivity::class.java, intent).step()
        // In ONLY_READ mode the values are shown, but the fields and pickers are disabled.
        assertEquals("13800000001", basic.findViewById<EditText>(R.id.et_lx_dh).text.toString())
        assertFalse(basic.findViewById<EditText>(R.id.et_lx_dh).isEnabled)
        assertFalse(basic.findViewById<View>(R.id.tv_mz_value).isEnabled)
    }

    @Test
    fun birthDateIsUnchangedAfterGoingBack() {
        signIn()
        val form = openForm()
        wizard("工资", "协商、调解代理")
        fillBasic(form.step())
        tap(form.step().findViewById(R.id.tv_preview))
        // tv_preview goes back a step; the birth date still shows today's date in yyyy-MM-dd form.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()),
            form.step().findViewById<TextView>(R.id.tv_cs_ny_value).text.toString())
    }

    @Test
    fun deletingAFamilyMemberRemovesThatRowAndRenumbers() {
        signIn()
        val form = openForm()
        wizard("工资", "劳动仲裁代理", "农民工")
        fillBasic(form.step())
        val people = form.step()
        val rows = people.findViewById<ViewGroup>(R.id.people_ll)
        // The family step starts with one row; two adds make three.
        repeat(2) { tap(people.findViewById(R.id.view_add)) }
        listOf("甲", "乙", "丙").forEachIndexed { i, name -> rows.getChildAt(i).findViewById<EditText>(R.id.et_name).setText(name) }
        tap(rows.getChildAt(1).findViewById(R.id.tv_delete))
        // Deleting the middle row leaves the first and third names, and the row headers are
        // renumbered 1 and 2.
        assertEquals(listOf("家庭成员 1 甲", "家庭成员 2 丙"), (0 until rows.childCount).map { rows.getChildAt(it) }
            .map { "${it.findViewById<TextView>(R.id.tv_top).text} ${it.findViewById<EditText>(R.id.et_name).text}" })
        // The family size field follows the row count.
        assertEquals("2", people.findViewById<EditText>(R.id.et_jt_rs).text.toString())
    }

    @Test
    fun incomePicturesAreKeptAndSent() {
        signIn()
        val form = openForm()
        wizard("工资", "协商、调解代理")
        fillBasic(form.step())
        form.step().type(R.id.et_content to "公司拖欠工资三个月")
        tap(form.step().findViewById(R.id.tv_next))
        // The income pictures are picked, then the user steps back and forward; both pictures must
        // still be sent.
        pick(form, R.id.img_rv2, "income1.png", "income2.png")
        tap(form.step().findViewById(R.id.tv_preview))
        tap(form.step().findViewById(R.id.tv_next))
        pick(form, R.id.img_rv1, "page1.png", "page2.png")
        pick(form, R.id.img_rv3, "evidence.png")
        tap(form.step().findViewById(R.id.tv_next))

        waitFor { ShadowDialog.getLatestDialog() is SubmitSuccessDialog }
        assertEquals(2, supports().last().getAsJsonArray("income").size())
    }

    @Test
    fun familyStepFormTakesRowInputAndKeepsWhatWasTypedWhenTheUserComesBack() {
        signIn()
        val form = openForm()
        wizard("工资", "劳动仲裁代理", "农民工")
        form.step().type(R.id.et_zy to "工人")
        // The occupation typed before leaving must still be there after coming back.
        awayAndBack()
        assertEquals("工人", form.step().findViewById<EditText>(R.id.et_zy).text.toString())
        fillBasic(form.step())

        val people = form.step()
        people.type(R.id.et_jt_zz to "青秀区", R.id.et_yb to "530000", R.id.et_jt_dh to "0771-5550002", R.id.et_jt_sr_qk to "务工")
        val row = people.findViewById<ViewGroup>(R.id.people_ll).getChildAt(0)
        tap(row.findViewById(R.id.tv_ybr_gx_value))
        Shown.tap(ShadowDialog.getLatestDialog(), "配偶")
        // The lone "." goes into the income field before the real amount; next must still be
        // enabled once "1500" replaces it.
        row.type(R.id.et_name to "甲", R.id.et_nl to "30", R.id.et_dw_mc to "某厂", R.id.et_lx_fs to "13900000000", R.id.et_ysr to ".")
        row.type(R.id.et_ysr to "1500")
        assertTrue(people.findViewById<View>(R.id.tv_next).isEnabled)
        awayAndBack()
        val rows = people.findViewById<ViewGroup>(R.id.people_ll)
        // After leaving and coming back there is still one row, and both its name and the family
        // address are kept.
        assertEquals(listOf("1", "甲", "青秀区"), listOf(rows.childCount.toString(),
            rows.getChildAt(0).findViewById<EditText>(R.id.et_name).text.toString(), people.findViewById<EditText>(R.id.et_jt_zz).text.toString()))
        tap(people.findViewById(R.id.tv_next))

        val case = form.step()
        case.type(R.id.et_content to "公司拖欠工资三个月")
        awayAndBack()
        assertEquals("公司拖欠工资三个月", case.findViewById<EditText>(R.id.et_content).text.toString())
    }

    @Test
    fun resubmittedFamilyStepApplicationLetsItsOnlyEvidencePictureGo() {
        signIn()
        // Seeds a rejected application (status "1") for the signed-in user that has one evidence
        // picture on the server.
        standIn.backend.data.arr("supports").add(obj("id" to "s-203", "auid" to "u1", "type" to 0, "shape" to "3", "cause" to "130",
            "personType" to "0", "name" to "韦明", "sex" to "1", "birthday" to "19900102", "nation" to "08", "mobile" to "13800000001",
            "domicilePlace" to "南宁市", "occupation" to "工人", "unitAddress" to "南宁市西乡塘区", "homeAddress" to "青秀区",
            "zipCode" to "530000", "tel" to "0771-5550002", "familyIncomeCondition" to "务工", "caseReason" to "拖欠工资", "status" to "1",
            "contacts" to listOf(obj("name" to "甲", "age" to "30", "relation" to "10", "unit" to "某厂", "tel" to "13900000000", "monthlyIncome" to "1500")),
            "residenceBooklet" to listOf(obj("path" to "https://h5.customer.example:8843/files/rb-1.png", "desc" to "")),
            "evidence" to listOf(obj("path" to "https://h5.customer.example:8843/files/ev-1.png", "desc" to "")), "createTime" to "2024-05-01 10:00:00"))
        val records = open(MyRightsProtectionActivity::class.java)
        waitFor { records.texts().contains("未通过") }
        Shown.tap(records.findViewById(R.id.base_rv), "未通过")
        waitFor { shadowOf(records).peekNextStartedActivity() != null }
        val form = open(SubmitRightsProtectionActivity::class.java, records.started())
        // Three nexts pass the basic, family and case steps and reach the pictures.
        repeat(3) { tap(form.step().findViewById(R.id.tv_next)) }

        val evidence = form.findViewById<RecyclerView>(R.id.img_rv3)
        // Deleting the only evidence picture leaves just the add slot, and next is disabled.
        tap(evidence.getChildAt(0).findViewById(R.id.item_delete))
        assertEquals(1, evidence.childCount)
        assertFalse(form.step().findViewById<View>(R.id.tv_next).isEnabled)
        pick(form, R.id.img_rv1, "page2.png")
        pick(form, R.id.img_rv3, "wage.png")
        tap(form.step().findViewById(R.id.tv_next))
        waitFor { ShadowDialog.getLatestDialog() is SubmitSuccessDialog }
        val sent = supports().single { it.s("id") == "s-203" }.getAsJsonArray("evidence").map { it.asJsonObject.s("path") }
        // Only the newly picked picture is sent as evidence; the deleted server picture is not
        // sent back.
        assertFalse(sent.single().endsWith("ev-1.png"))
    }
}
