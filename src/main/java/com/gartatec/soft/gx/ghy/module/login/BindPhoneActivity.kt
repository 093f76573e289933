/*
 * Links a phone number to a WeChat or QQ login whose type and open id arrive through the launch
 * intent. The user requests an SMS code, which starts a 60-second countdown on the send button.
 * The submit button is enabled only while both fields hold text. Submitting first verifies the
 * code with the server and, if that succeeds, sends the bind request, stores the returned user
 * info, posts a sticky finish-login event and closes. Both network steps use the same error
 * handler, which hides the loading view and shows the error message.
 */
package com.gartatec.soft.gx.ghy.module.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.RegexUtils
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.content
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.network.Api
import com.gartatec.soft.gx.ghy.weight.TimeCount
import kotlinx.android.synthetic.main.layout_bind_phone.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 *  功能描述:      关联手机号
 */
class BindPhoneActivity : BaseActivityImpl(), TextWatcher {


    /**
     * init reads both extras back under these keys; type is meant to be one of the two TYPE
     * constants.
     */
    companion object {
        const val TYPE_WE_CHAT = 1
        const val TYPE_QQ = 2
        private const val KEY_TYPE = "login_type"
        private const val KEY_ID = "open_id"
        fun start(context: Context, type: Int, openId: String) {
            val intent = Intent(context, BindPhoneActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_ID, openId)
            context.startActivity(intent)
        }
    }

    private var openId = ""
    private var loginType = -1
    /**
     * Passed unchanged to MyUtils.getMobileCode as the code type, and nothing reassigns it.
     */
    private var sendMobileCodeType = 2
    /**
     * Created in init; onDestroy cancels it so the countdown stops when the screen goes away.
     */
    private lateinit var timeCount: TimeCount
    override fun init() {
        setTitle("关联手机号")
        openId = intent.getStringExtra(KEY_ID)
        loginType = intent.getIntExtra(KEY_TYPE, -1)
        bind_et_phone.addTextChangedListener(this)
        bind_et_code.addTextChangedListener(this)
        bind_finish_btn.singleClick(800) {
            checkMobileCode()
        }
        // Counts down 60000 ms in 1000 ms steps; a tick with 59000 ms left shows "59秒", and the
        // finish listener restores the label and re-enables the button.
        timeCount = TimeCount(60 * 1000L, 1000L)
        timeCount.setTickListener {
            tv_get_code.text = "${it / 1000}秒"
        }
        timeCount.setFinishListener {
            tv_get_code.text = "发送验证码"
            tv_get_code.isEnabled = true
        }
        tv_get_code.singleClick(800) {
            // The empty check runs before the format check, so blank input gets its own message
            // instead of the format error.
            if (bind_et_phone.content.isEmpty()) {
                toastError("请输入您的手机号码")
                return@singleClick
            }
            if (!RegexUtils.isMobileSimple(bind_et_phone.content)) {
                toastError("请输入正确的手机号码")
                return@singleClick
            }

            MyUtils.getMobileCode(
                this, bind_et_phone.content, sendMobileCodeType,
                {
                    timeCount.start()
                    tv_get_code.isEnabled = false
                    // Set right away so the label changes before the first tick arrives; the
                    // button stays disabled until the countdown finishes.
                    tv_get_code.text = "59秒"
                }
            ) {
                toastNormal(it)
            }
        }
    }

    /**
     * If verification throws, the handler runs and doBind is never started. On success, the
     * loading view stays up and doBind hides it.
     */
    private fun checkMobileCode() = launch(context = CustomExceptionHandler {
        hideLoading()
        toastNormal(it.msg)
    }) {
        showLoading()
        withContext(io) {
            HttpRepository.getApiService(Api::class.java).checkMobileCode(
                bind_et_phone.content,
                bind_et_code.content
            )
        }
        doBind()
    }
    private fun doBind() =
        launch(context = CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            val response = withContext(io) {
                HttpRepository.getApiService(Api::class.java).bindQQOrWeChat(
                    loginType, bind_et_phone.content,
                    "0", openId
                )
            }
            hideLoading()
            // When data is null, no user info is saved and no event is posted, but the screen
            // still finishes.
            response.data?.let {
                loginSuccessCallBack(it)
            }
            finish()
        }

    override fun onDestroy() {
        super.onDestroy()
        timeCount.cancel()
    }

    fun loginSuccessCallBack(uif: UserInfo) {
        App.instance.updateUserInfo(uif)
        // Posted as sticky so subscribers that register after this call still receive
        // FINISH_LOGIN.
        EventBus.getDefault().postSticky(EventType(MyConstants.FINISH_LOGIN))
    }


    override fun getContentRes(): Int {
        return R.layout.layout_bind_phone
    }
    override fun initData() {
    }
    override fun isShowBack(): Boolean {
        return true
    }
    override fun errorClickCallback() {
    }
    override fun emptyClickCallback() {
    }

    // 手机号和验证码都已填写时才启用提交按钮
    private fun check() {
        // Resetting to disabled first means that clearing a filled field disables the button
        // again. onTextChanged calls this for every edit to either field.
        bind_finish_btn.setBackgroundResource(R.drawable.login_btn_unenable)
        bind_finish_btn.isEnabled = false
        if (bind_et_phone.content.isEmpty()) return
        if (bind_et_code.content.isEmpty()) return
        bind_finish_btn.setBackgroundResource(R.drawable.login_btn_bg)
        bind_finish_btn.isEnabled = true
    }

    override fun afterTextChanged(s: Editable?) {
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        check()
    }


}
