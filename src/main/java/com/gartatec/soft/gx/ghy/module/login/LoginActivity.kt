/*
 * Signs a user in by phone number and password, or through QQ or WeChat authorization, then hands
 * the returned user info to the app and closes. Every edit to either input field re-runs check,
 * which enables the login button only when both fields have text. If a password login fails with
 * code 10031, a code dialog opens; its callbacks first request an SMS code and then submit it to
 * verify the device, and that path ends the same way as a normal login. QQ results reach
 * qqListener, either directly or through onActivityResult, and lead to a binding check. The
 * EventBus registration and the WeChat broadcast receiver are set up in init and released in
 * onDestroy.
 */
package com.gartatec.soft.gx.ghy.module.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.custom.baselib.model.BaseResponse
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.MD5Utils
import com.custom.baselib.utils.MyLog
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.AESUtil
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.dialog.DialogCallBack
import com.gartatec.soft.gx.ghy.dialog.ShowCodeDialog
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The activity is its own TextWatcher, so one instance is attached to both input fields; only
 * onTextChanged does any work.
 */
class LoginActivity : BaseActivityImpl(), TextWatcher {
    /**
     * Created in regToQQ and null until init runs; doQQLogin does nothing while it is null.
     */
    private var tenCent: Tencent? = null
    /**
     * Created in regToWeChat; doWeChatLogin and wxReceiver skip their calls while it is null.
     */
    private var wxApi: IWXAPI? = null

    override fun init() {
        // Paired with the unregister in onDestroy; finishLogin receives events only while this
        // registration is active.
        EventBus.getDefault().register(this)
        setTitle("登录")
        setTitleElevation(0f)
        // Both SDK objects must exist before the QQ and WeChat buttons can do anything.
        regToQQ()
        regToWeChat()
        val forgetV = findViewById<TextView>(R.id.login_forget)
        forgetV.singleClick {
            // false opens RegisterForgetActivity in its forgotten-password mode; the register
            // button below passes true.
            RegisterForgetActivity.start(mContext, false)
        }

        val registerV = findViewById<TextView>(R.id.login_register)
        registerV.singleClick {
            RegisterForgetActivity.start(mContext, true)
        }

        val et_phone = findViewById<EditText>(R.id.et_phone)
        // Both fields share this activity as listener, so an edit in either one re-evaluates the
        // button state through check.
        et_phone.addTextChangedListener(this)
        val et_pwd = findViewById<EditText>(R.id.et_pwd)
        et_pwd.addTextChangedListener(this)
        val loginV = findViewById<TextView>(R.id.login_btn)
        loginV.singleClick {
            login()
        }
        val qqV = findViewById<ImageView>(R.id.login_qq)
        qqV.singleClick {
            doQQLogin()
        }

        val weChatV = findViewById<ImageView>(R.id.login_we_chat)
        weChatV.singleClick {
            doWeChatLogin()
        }
    }

    // Ignores clicks that come within the given time of the last accepted one, except on checkable views
    private inline fun <T : View> T.singleClick(time: Long = 800L, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is a top-level value shared by every view wired with singleClick, so
            // the throttle spans buttons. For example, with the default 800 ms, a QQ tap 500 ms
            // after a login tap is dropped.
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    /**
     * Receives the QQ SDK result from both the login call and onActivityResultData. Only a
     * response whose ret is 0 continues, using its openid.
     */
    private var qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            response?.let {
                val json = response as JSONObject?
                val ret = json!!.optInt("ret")
                if (ret == 0) {
                    val openID = json.optString("openid")
                    checkIsBindQQ(openID)
                }
            }
        }

        override fun onCancel() {
            toastNormal("操作取消")
        }

        override fun onError(error: UiError?) {
            toastNormal("操作失败")
        }
    }

    fun doQQLogin() {
        tenCent?.let {
            // "all" is the permission scope passed to the QQ login.
            it.login(this, "all", qqListener)
        }
    }

    /**
     * Asks the server whether this QQ openid, sent with type 2, already has an account. If the
     * call throws, the handler hides the loading view and toasts the error message.
     */
    private fun checkIsBindQQ(openId: String) = launch(CustomExceptionHandler {
        hideLoading()
        toastNormal(it.msg)
    }) {
        showLoading()
        val backM: BaseResponse<UserInfo> = withContext(io) {
            (HttpRepository.getApiService(Api::class.java)).checkIsBind(2, openId)
        }
        hideLoading()
        if (backM.data == null) {//还未绑定
            // The user is sent to bind a phone number with the same type 2 and openid; this
            // activity stays open.
            BindPhoneActivity.start(mContext, 2, openId)
        } else {
            // A bound account logs in directly with the returned user.
            loginSuccessCallBack(backM.data!!)
        }
    }

    private fun regToQQ() {
        tenCent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
    }

    private fun regToWeChat() {
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true)
        // Each time this broadcast arrives, the receiver registers the app id with WeChat again.
        // The unregister in onDestroy relies on this call having run.
        registerReceiver(wxReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    private val wxReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            wxApi?.registerApp("YOUR_WECHAT_APP_ID")
        }
    }

    fun doWeChatLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // A millisecond timestamp makes each request's state distinct, such as "login_" followed
        // by the current time.
        req.state = "login_" + System.currentTimeMillis()
        wxApi?.sendReq(req)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Also fires for the setText in onResume, so a restored phone number is reflected in the
        // button state.
        check()
    }

    private fun check() {
        // The button is reset to disabled first, so either early return leaves it disabled; it is
        // enabled only when both fields are non-empty.
        findViewById<TextView>(R.id.login_btn).setBackgroundResource(R.drawable.login_btn_unenable)
        findViewById<TextView>(R.id.login_btn).isEnabled = false
        if (findViewById<EditText>(R.id.et_phone).getContent().isEmpty()) {
            return
        }
        if (findViewById<EditText>(R.id.et_pwd).getContent().isEmpty()) {
            return
        }
        findViewById<TextView>(R.id.login_btn).setBackgroundResource(R.drawable.login_btn_bg)
        findViewById<TextView>(R.id.login_btn).isEnabled = true
    }

    override fun onResume() {
        super.onResume()
        // Restores the phone number that login or toCheckDevice cached once their server call
        // returned; an empty value leaves the field untouched.
        val cachePhone = CacheDiskStaticUtils.getString("cache_phone", "")
        if (cachePhone.isNotEmpty()) {
            val et_phone = findViewById<EditText>(R.id.et_phone)
            et_phone.setText(cachePhone)
        }
    }

    /**
     * Sends the phone number and password. Failures are routed by code: 10004 and 10032 show a
     * hint leading to the password-change screen, 10031 opens the code dialog, and any other code
     * shows an error toast.
     */
    fun login() = launch(CustomExceptionHandler {
        hideLoading()
        when (it.code) {
            10004 ->
                showHintDialog("温馨提示", it.msg, "去修改") {
                    RegisterForgetActivity.start(mContext, false, "修改密码")
                }
            // Showing the dialog is posted to the UI thread.
            10031 -> runOnUiThread {
                showCheckCodeDialog()
            }
            10032 -> showHintDialog("温馨提示", it.msg, "去修改") {
                RegisterForgetActivity.start(mContext, false, "修改密码")
            }
            else -> toastError(it.msg)
        }
    }) {
        showLoading()
        val result = withContext(io) {
            // The password is sent twice: as an MD5 hash of the text plus a fixed suffix, and
            // encrypted by AESUtil.appCBCEncrypt, along with App's registerId.
            HttpRepository.getApiService(Api::class.java).login(
                findViewById<EditText>(R.id.et_phone).getContent(),
                MD5Utils.encode(findViewById<EditText>(R.id.et_pwd).getContent() + "PASSWORD_SALT_PLACEHOLDER"),
                App.instance.registerId,
                AESUtil.appCBCEncrypt(findViewById<EditText>(R.id.et_pwd).getContent())
            )
        }
        hideLoading()
        // The phone is cached as soon as the call returns without an exception, even if data is
        // null.
        CacheDiskStaticUtils.put("cache_phone", findViewById<EditText>(R.id.et_phone).getContent())
        result.data?.let {
            val gson = Gson()
            // Only the user_info object inside data becomes a UserInfo; when data is null the
            // screen stays open without a message.
            val uif = gson.fromJson<UserInfo>(it.getAsJsonObject("user_info").toString(), UserInfo::class.java)
            loginSuccessCallBack(uif)
        }
    }

    fun loginSuccessCallBack(uif: UserInfo) {
        // The event is posted before the user info is stored and the activity finishes.
        EventBus.getDefault().post(EventType(MyConstants.REFRESH_NEWS_DETAIL_IS_SHUT))
        App.instance.updateUserInfo(uif)
        finish()
    }


    override fun getContentRes(): Int = R.layout.layout_login

    override fun initData() {

    }

    override fun isShowBack(): Boolean = true

    override fun emptyClickCallback() {

    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(wxReceiver)
        EventBus.getDefault().unregister(this)
    }

    override fun errorClickCallback() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the activity result to the QQ SDK so that qqListener receives the login
        // outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }

    /**
     * Delivered on the main thread; only FINISH_LOGIN closes this screen, and other event types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishLogin(type: EventType) {
        when (type.eventType) {
            MyConstants.FINISH_LOGIN -> finish()
        }
    }

    /**
     * Assigned only in showCheckCodeDialog. toGetAuthCode and toCheckDevice are reached only from
     * that dialog's callbacks, so it is set before they read it.
     */
    private lateinit var showNewAdviceCodeDialog: ShowCodeDialog
    fun showCheckCodeDialog() {
        val builder = ShowCodeDialog.Builder()
            .setShowTitle(findViewById<EditText>(R.id.et_phone).getContent())
            .setBuilderContext(this)
            .setCallBack(object : DialogCallBack {
                override fun onDialogCallBack(msg: String?) {
                    MyLog.d("这是点击标识：$msg")
                    // The dialog reports actions as strings: "ok" submits the code, "getCode"
                    // requests one, "close" hides loading and "showToast" shows a hint. Any other
                    // value is ignored.
                    when (msg) {
                        "ok" -> {
                            toCheckDevice()
                        }
                        "close" -> {
                            hideLoading()
                        }
                        "getCode" -> {
                            toGetAuthCode()
                        }
                        "showToast" -> {
                            toastNormal("请输入正确的手机验证码")
                        }
                    }
                }
            }).builder()
        showNewAdviceCodeDialog = ShowCodeDialog(builder)
        showNewAdviceCodeDialog.show()
    }


    /**
     * Requests an SMS code for the typed phone number with type 1. The dialog's countdown starts
     * only after the request returns without an error.
     */
    private fun toGetAuthCode() = launch(CustomExceptionHandler {
        hideLoading()
        toastNormal(it.msg)
    }) {
        showLoading()
        val mobile = findViewById<EditText>(R.id.et_phone).getContent()
        withContext(io) {
            (HttpRepository.getApiService(Api::class.java)).getMobileCode(
                mobile,
                1
            )
        }
        hideLoading()
        showNewAdviceCodeDialog.startCutDown()
    }

    /**
     * Sends the phone number, the code typed in the dialog and registerId to verify the device. On
     * success the dialog closes, the phone is cached, and the user info is handled as in login.
     */
    private fun toCheckDevice() = launch(CustomExceptionHandler {
        hideLoading()
        toastNormal(it.msg)
    }) {
        showLoading()
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).toCheckDevice(
                findViewById<EditText>(R.id.et_phone).getContent(),
                showNewAdviceCodeDialog.backCode(),
                App.instance.registerId
            )
        }
        hideLoading()
        showNewAdviceCodeDialog.dismiss()
        CacheDiskStaticUtils.put("cache_phone", findViewById<EditText>(R.id.et_phone).getContent())
        result.data?.let {
            val gson = Gson()
            val uif = gson.fromJson<UserInfo>(it.getAsJsonObject("user_info").toString(), UserInfo::class.java)
            loginSuccessCallBack(uif)
        }
    }
}
