/*
 * Covers RegisterForgetActivity in register and forgot-password modes, reached from
 * LoginActivity's links via fromLogin or launched directly with is_register. fill enters a phone,
 * requests a code and waits until the code button is disabled. It then copies backend.lastCode
 * into the code field along with both passwords. submit zeroes the button's lastClickTime so
 * repeated submits in one test are not dropped. Results are read back from the users in
 * standIn.backend.data, the cache_phone cache and the latest toast.
 */
package com.gartatec.soft.gx.ghy.module.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.common.lastClickTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J44 register, J45 forgot password: both reached from the login page. */
class RegisterForgetActivityTest : WithStandIn() {

    private fun fromLogin(link: Int): RegisterForgetActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<View>(link).performClick()
        // The shadow's next started intent carries the extras the login link chose, so the page
        // shows the title and fields for that link's mode.
        return Robolectric.buildActivity(RegisterForgetActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    private fun RegisterForgetActivity.fill(phone: String, pwd: String, confirm: String = pwd) {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_get_code).performClick()
        // Waiting for the button to turn off ensures the code request went out before lastCode is
        // read.
        waitFor { !findViewById<View>(R.id.tv_get_code).isEnabled }
        findViewById<EditText>(R.id.et_code).setText(standIn.backend.lastCode(phone))
        findViewById<EditText>(R.id.et_pwd).setText(pwd)
        findViewById<EditText>(R.id.et_pwd_confirm).setText(confirm)
    }

    private fun RegisterForgetActivity.submit() {
        val btn = findViewById<View>(R.id.register_btn)
        // Zeroing lastClickTime lets each submit through even when a test clicks several times in
        // quick succession.
        btn.lastClickTime = 0
        btn.performClick()
    }

    private fun user(account: String) = standIn.backend.data.getAsJsonArray("users").map { it.asJsonObject }
        .firstOrNull { it["account"].asString == account }

    private fun title(page: RegisterForgetActivity) = page.findViewById<TextView>(R.id.title_tv).text.toString()

    @Test
    fun registersNewAccount() {
        val page = fromLogin(R.id.login_register)
        assertEquals("注册", title(page))
        page.fill("13900000009", "Reg12345")
        assertFalse(page.findViewById<View>(R.id.tv_get_code).isEnabled)
        page.findViewById<View>(R.id.cb).performClick()
        page.submit()
        waitFor { page.isFinishing }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertEquals("Reg12345", user("13900000009")?.get("pwd")?.asString)
        assertEquals("13900000009", CacheDiskStaticUtils.getString("cache_phone", ""))
    }

    @Test
    fun registerRefusesWithoutAgreementMatchingPasswordsOrRightCode() {
        // Launched directly in register mode with an empty title, skipping the login page.
        val page = launch(RegisterForgetActivity::class.java, Intent().putExtra("is_register", true).putExtra("title", ""))
        page.fill("13900000008", "Reg12345", "Reg54321")
        page.submit()
        // Both the box and the passwords are wrong here, yet only the agreement toast shows, so
        // the agreement is checked first.
        assertEquals("请勾选同意《用户服务协议和隐私政策》", ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.cb).performClick()
        page.submit()
        // These toasts are read without waitFor, so they are raised on the spot before any request
        // is made.
        assertEquals("两次密码输入不一致!", ShadowToast.getTextOfLatestToast())
        page.findViewById<EditText>(R.id.et_pwd_confirm).setText("Reg12345")
        page.findViewById<EditText>(R.id.et_code).setText("000000")
        page.submit()
        // With agreement and passwords now valid, the wrong code is the only failing check; its
        // refusal arrives asynchronously, hence the wait.
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        assertNull(user("13900000008"))

        // a number already registered gets no code
        page.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        // The get-code button was already clicked during fill, so its lastClickTime is reset too
        // before clicking it again.
        page.findViewById<View>(R.id.tv_get_code).lastClickTime = 0
        page.findViewById<View>(R.id.tv_get_code).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "该手机号已注册" }
        // No code is stored for the registered number, so the request is refused before any code
        // is issued.
        assertNull(standIn.backend.lastCode("13800000001"))
    }

    @Test
    fun forgottenPasswordIsReplaced() {
        val page = fromLogin(R.id.login_forget)
        assertEquals("忘记密码", title(page))
        // Submit later succeeds without ticking cb, so the agreement check applies only when
        // registering.
        assertEquals(View.GONE, page.findViewById<View>(R.id.register_xx_ll).visibility)
        page.fill("13800000002", "New22345")
        page.submit()
        waitFor { page.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("New22345", user("13800000002")?.get("pwd")?.asString)
    }
}
