/*
 * Exercises LoginActivity against the users kept in standIn.backend.data. It covers a password
 * login on a known device, a new device that must pass an SMS code in ShowCodeDialog, refused
 * logins, and a QQ login that binds a phone on BindPhoneActivity before logging in. logIn fills
 * the phone and password fields and clicks the button, and user reads a user's JSON record back so
 * tests can check the devices and binds the backend wrote. Success is judged by the activity
 * finishing and App.instance.myUserInfo being set. Codes are typed from backend.lastCode only
 * after the get-code click has gone through.
 */
package com.gartatec.soft.gx.ghy.module.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.dialog.ShowCodeDialog
import com.tencent.tauth.Tencent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J43 log in (and the new-device SMS check), J46 QQ login and binding a phone. */
class LoginActivityTest : WithStandIn() {

    /**
     * Tencent.openId is set on the class by the QQ test; clearing it after each test keeps later
     * tests from logging in as that QQ user.
     */
    @After
    fun noQqUser() {
        Tencent.openId = null
    }

    private fun LoginActivity.logIn(phone: String, pwd: String) {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<EditText>(R.id.et_pwd).setText(pwd)
        findViewById<View>(R.id.login_btn).performClick()
    }

    /**
     * first throws when no user has that account, failing the test instead of returning null.
     */
    private fun user(account: String) = standIn.backend.data.getAsJsonArray("users").map { it.asJsonObject }
        .first { it["account"].asString == account }

    @Test
    fun knownDeviceLogsInWithPassword() {
        val login = launch(LoginActivity::class.java)
        login.logIn("13800000001", "Gx123456")
        waitFor { login.isFinishing }
        assertTrue(login.isFinishing)
        val me = App.instance.myUserInfo!!
        assertEquals("13800000001", me.mobile)
        assertEquals("南宁市总工会", me.memberInfo?.deptName)
        assertTrue(me.token.isNotEmpty())
    }

    @Test
    fun newDeviceIsClearedWithSmsCode() {
        val login = launch(LoginActivity::class.java)
        login.logIn("13800000002", "Gx223456")
        waitFor { ShadowDialog.getLatestDialog() is ShowCodeDialog }
        val dialog = ShadowDialog.getLatestDialog() as ShowCodeDialog
        assertEquals("13800000002", dialog.findViewById<TextView>(R.id.show_content_tv).text.toString())
        // Until the code is confirmed no user info is stored, so the password alone does not log a
        // new device in.
        assertNull(App.instance.myUserInfo)

        dialog.findViewById<View>(R.id.dialog_tv_get_code).performClick()
        // lastCode stays null until the dialog's get-code request reaches the backend, so the code
        // can only be read after this wait.
        waitFor { standIn.backend.lastCode("13800000002") != null }
        dialog.findViewById<EditText>(R.id.dialog_et_code).setText(standIn.backend.lastCode("13800000002"))
        dialog.findViewById<View>(R.id.dialog_bt).performClick()
        waitFor { login.isFinishing }
        assertFalse(dialog.isShowing)
        assertEquals("13800000002", App.instance.myUserInfo?.mobile)
        // Confirming the code adds the device to the user's record, leaving exactly one entry.
        assertTrue(user("13800000002").getAsJsonArray("devices").size() == 1)
    }

    @Test
    fun refusedLoginsTellWhy() {
        val login = launch(LoginActivity::class.java)
        login.logIn("13800000001", "wrong-pwd")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        // The page stays open after the refusal toast, so the user can try again.
        assertFalse(login.isFinishing)

        // an expired password (10032) leads to changing it
        val again = launch(LoginActivity::class.java)
        again.logIn("13800000003", "Gx323456")
        waitFor { Shown.dialog("去修改") != null }
        // Shown.dialog finds the dialog by its button text; tapping that button is what starts
        // RegisterForgetActivity.
        Shown.tap(Shown.dialog("去修改")!!, "去修改")
        val next = shadowOf(again).nextStartedActivity
        assertEquals(RegisterForgetActivity::class.java.name, next.component?.className)
        // The default is true, so this fails both when the extra is missing and when it asks for
        // register mode.
        assertFalse(next.getBooleanExtra("is_register", true))
        assertEquals("修改密码", next.getStringExtra("title"))
        assertNull(App.instance.myUserInfo)
    }

    @Test
    fun qqLoginBindsPhoneThenLogsStraightIn() {
        Tencent.openId = "qq-openid-new"
        val login = launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.login_qq).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // BindPhoneActivity is built from the intent the QQ click started, so it sees only the
        // extras LoginActivity passed.
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        bind.findViewById<EditText>(R.id.bind_et_phone).setText("13800000002")
        bind.findViewById<View>(R.id.tv_get_code).performClick()
        waitFor { standIn.backend.lastCode("13800000002") != null }
        bind.findViewById<EditText>(R.id.bind_et_code).setText(standIn.backend.lastCode("13800000002"))
        bind.findViewById<View>(R.id.bind_finish_btn).performClick()
        waitFor { bind.isFinishing }
        // The backend stores the openid under key "2" of the user's binds object.
        assertEquals("qq-openid-new", user("13800000002").getAsJsonObject("binds")["2"].asString)
        assertEquals("13800000002", App.instance.myUserInfo?.mobile)
        // Finishing the bind also finishes the login page beneath it, so the user returns past
        // both screens.
        assertTrue(login.isFinishing)

        // Clearing the user info logs out but leaves the bind in the backend, so the second QQ
        // login must find the bound account.
        App.instance.updateUserInfo(null)
        val second = launch(LoginActivity::class.java)
        second.findViewById<View>(R.id.login_qq).performClick()
        waitFor { second.isFinishing }
        assertEquals("13800000002", App.instance.myUserInfo?.mobile)
        // No activity is started this time: an already bound openid logs in without the bind page.
        assertNull(shadowOf(second).nextStartedActivity)
    }
}
