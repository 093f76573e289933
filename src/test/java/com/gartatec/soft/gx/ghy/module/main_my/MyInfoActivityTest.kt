/*
 * Edits the profile in MyInfoActivity against the backend data. The nickname goes through
 * UpdateActivity, the sex through a choice dialog and the avatar through PictureSelector's
 * gallery. Each change is checked in both the backend's users and App.instance.myUserInfo.
 * Activities started for result are built from the captured intent, and their result is handed
 * back with receiveResult. A member's name and sex are fixed and must open neither a dialog nor an
 * activity.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J48: editing the profile (avatar, nickname, sex) from 个人信息. */
class MyInfoActivityTest : WithStandIn() {

    /**
     * Reads the backend's user at index i afresh on each call, so it reflects the writes the app
     * has made.
     */
    private fun serverUser(i: Int) = standIn.backend.data.getAsJsonArray("users")[i].asJsonObject

    private fun MyInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun editsNicknameAndSex() {
        signIn("13800000002")
        val info = launch(MyInfoActivity::class.java)
        assertEquals("小李", info.text(R.id.my_info_nc))
        assertEquals("女", info.text(R.id.my_info_sex))

        info.findViewById<View>(R.id.view_nc).performClick()
        // The captured intent serves twice: once to build UpdateActivity, and again later to route
        // its result back to the info page.
        val edit = shadowOf(info).nextStartedActivityForResult
        val update = Robolectric.buildActivity(UpdateActivity::class.java, edit.intent).setup().get()
        assertEquals("昵称", update.findViewById<TextView>(R.id.title_tv).text.toString())
        val save = update.findViewById<View>(R.id.tv_save)
        save.performClick()
        // Saving an empty field is refused with a toast, and the page stays open.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        update.findViewById<EditText>(R.id.et_content).setText("李小华")
        // Resetting lastClickTime keeps the second tap from being dropped as a repeat click on the
        // same view.
        save.lastClickTime = 0
        save.performClick()
        waitFor { update.isFinishing }
        assertEquals("李小华", serverUser(1)["nickname"].asString)
        // Only after this hand-delivered result does the info page show the new nickname and
        // update the user in memory.
        shadowOf(info).receiveResult(edit.intent, shadowOf(update).resultCode, shadowOf(update).resultIntent)
        assertEquals("李小华", info.text(R.id.my_info_nc))
        assertEquals("李小华", App.instance.myUserInfo?.nickName)

        info.findViewById<View>(R.id.view_sex).performClick()
        Shown.tap(Shown.dialog("请选择")!!, "男")
        waitFor { info.text(R.id.my_info_sex) == "男" }
        assertEquals("男", info.text(R.id.my_info_sex))
        // The backend stores the choice 男 as "1".
        assertEquals("1", serverUser(1)["sex"].asString)
    }

    @Test
    fun avatarFromGalleryIsUploaded() {
        signIn("13800000002")
        // Storage permissions are granted up front, so the avatar dialog goes straight on to the
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = launch(MyInfoActivity::class.java)
        info.findViewById<View>(R.id.view_head).performClick()
        Shown.tap(Shown.dialog("从相册选择")!!, "从相册选择")
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(188, pick.requestCode)
        // A small temp file stands in for the picked image, and both path and compressPath point
        // at it.
        val png = File.createTempFile("head", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        val media = LocalMedia().apply { path = png.path; compressPath = png.path }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        val uploaded = "https://gateway.customer.example:8843/files/"
        // The upload is asynchronous. It counts as done once the user's avatar starts with the
        // files address, and the backend then holds the same value.
        waitFor { App.instance.myUserInfo?.avatar?.startsWith(uploaded) == true }
        assertTrue(serverUser(1)["avatar"].asString.startsWith(uploaded))
        assertEquals(serverUser(1)["avatar"].asString, App.instance.myUserInfo?.avatar)
    }

    @Test
    fun memberCannotChangeNameOrSex() {
        signIn("13800000001")
        val info = launch(MyInfoActivity::class.java)
        // For a member right_icon4 is hidden and the sex and name rows ignore clicks, which no
        // latest dialog and no started activity prove.
        assertEquals(View.GONE, info.findViewById<View>(R.id.right_icon4).visibility)
        info.findViewById<View>(R.id.view_sex).performClick()
        info.findViewById<View>(R.id.view_name).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(info).nextStartedActivity)
    }
}
