/*
 * Drives one screen that handles both sign-up and password reset, chosen by the is_register extra
 * that start puts on the intent. initData reads the extras and wires a countdown to the get-code
 * button. init then sets the title and agreement row for the chosen mode and attaches the click
 * and text listeners. Every edit to the four fields reruns check, which enables submit only when
 * all of them are filled. Submitting validates the input and verifies the SMS code with the
 * server, and only after that succeeds does it call register or forgetPwd, which send their
 * request on io and close the screen on success.
 */
package com.gartatec.soft.gx.ghy.module.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.MD5Utils
import com.custom.baselib.utils.RegexUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.AESUtil
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.news_detail.NormalNewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.gartatec.soft.gx.ghy.weight.TimeCount

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
注册忘记密码
 */
class RegisterForgetActivity : BaseActivityImpl(), TextWatcher {

    companion object {
        /**
         * Passes an empty title, so in forget mode init falls back to the default forget-password
         * title.
         */
        fun start(context: Context,isRegister:Boolean){
            start(context,isRegister,"")
        }

        fun start(context: Context,isRegister:Boolean,title:String){
            val intent = Intent(context,RegisterForgetActivity::class.java)
            intent.putExtra("is_register",isRegister)
            intent.putExtra("title",title)
            context.startActivity(intent)
        }
    }

    private lateinit var timeCount:TimeCount

    /**
     * Rendered through Html.fromHtml in init so the agreement name shows in its font color;
     * tapping this text opens the agreement page.
     */
    private val xxContent = "同意<font color='#F89E8A'>《用户服务协议和隐私政策》</font>"

    private var isRegister = true
    private var showTitle = ""
    private var sendMobileCodeType = 0
    override fun initData() {

        // Defaults to true when the extra is missing, so the screen opens in register mode.
        isRegister = intent.getBooleanExtra("is_register",true)
        showTitle = intent.getStringExtra("title")

        // The tick listener divides the tick value by 1000, so a value of 45000 shows "45秒". The
        // finish listener restores the label and re-enables the button that the send-code success
        // callback disabled.
        timeCount = TimeCount(60000,1000)
        timeCount.setTickListener {
            findViewById<TextView>(R.id.tv_get_code).text = (it/1000).toString() + "秒"
        }
        timeCount.setFinishListener {
            findViewById<TextView>(R.id.tv_get_code).text = "发送验证码"
            findViewById<TextView>(R.id.tv_get_code).isEnabled = true
        }
    }

    override fun init() {
        setTitle("注册")
        setTitleElevation(0f)

        findViewById<TextView>(R.id.register_xx).text = Html.fromHtml(xxContent)

        // 0：注册，1：忘记密码
        sendMobileCodeType = 0

        // In forget mode the passed title wins if it is non-empty. The agreement row is hidden,
        // the button is renamed and the code type switches to 1, which is later passed to
        // getMobileCode.
        if (!isRegister){
            if (showTitle.isNotEmpty()){
                setTitle(showTitle)
            }else {
                setTitle("忘记密码")
            }

            findViewById<LinearLayout>(R.id.register_xx_ll).visibility = View.GONE
            findViewById<TextView>(R.id.register_btn).text = "确定"
            sendMobileCodeType = 1
        }

        // One TextWatcher serves all four fields, so an edit to any of them reruns check.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_pwd_confirm).addTextChangedListener(this)

        val tvGetCode = findViewById<TextView>(R.id.tv_get_code)
        tvGetCode.setOnClickListener {
            // 防止 800ms 内重复点击
            val currentTimeMillis = System.currentTimeMillis()
            // Runs only when more than 800 ms have passed since this view's stored last click, or
            // when the view is Checkable. With clicks at 1000 ms and 1500 ms, the second is
            // ignored. The time is stored before validation, so even a rejected tap starts a new
            // window.
            if (currentTimeMillis - tvGetCode.getLastClickTime() > 800 || tvGetCode is Checkable){
                tvGetCode.setLastClickTime(currentTimeMillis)

                // 获取短信验证码
                if (findViewById<EditText>(R.id.et_phone).getContent().isEmpty()){

                    toastError("请输入您的手机号码")
                    return@setOnClickListener
                }

                // The format check runs only after the emptiness check, so each case gets its own
                // message.
                if (!RegexUtils.isMobileSimple(findViewById<EditText>(R.id.et_phone).getContent())){

                    toastError("请输入正确的手机号码")
                    return@setOnClickListener
                }

                // The countdown starts only in the success callback. The label is set to 59秒 at
                // once so it shows before the first tick arrives. The failure callback only toasts
                // the message, so the button stays enabled for a retry.
                MyUtils.getMobileCode(this@RegisterForgetActivity,findViewById<EditText>(R.id.et_phone).getContent(),sendMobileCodeType,{
                    timeCount.start()
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                    findViewById<TextView>(R.id.tv_get_code).text = "59秒"
                },{
                    toastError(it)
                })
            }
        }

        val registerBtn = findViewById<TextView>(R.id.register_btn)
        registerBtn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Uses the same 800 ms throttle to keep a quick double tap from sending two
            // submissions.
            if (currentTimeMillis - registerBtn.getLastClickTime() > 800 || registerBtn is Checkable){
                registerBtn.setLastClickTime(currentTimeMillis)
                checkMobileCode()
            }
        }

        val registerXx = findViewById<TextView>(R.id.register_xx)
        registerXx.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - registerXx.getLastClickTime() > 800 || registerXx is Checkable){
                registerXx.setLastClickTime(currentTimeMillis)
                // 跳转到H5 用户协议界面
                NormalNewsDetailActivity.start(mContext,"用户服务协议",BaseApplication.baseApp.getH5DoMainUrl() + "rules")
            }
        }

    }

    /**
     * 校验验证码
     */
    fun checkMobileCode(){
        // The agreement checkbox is required only in register mode, because its row is hidden in
        // forget mode.
        if (isRegister){
            if (!findViewById<CheckBox>(R.id.cb).isChecked){
                Toast.makeText(mContext,"请勾选同意《用户服务协议和隐私政策》",Toast.LENGTH_SHORT).show()
                return
            }
        }

        // 检测验证码是否有效
        if (findViewById<EditText>(R.id.et_phone).getContent().isEmpty()){

            toastError("请输入您的手机号码")
            return
        }

        if (findViewById<EditText>(R.id.et_code).getContent().isEmpty()){

            toastError("请输入验证码")
            return
        }

        if (findViewById<EditText>(R.id.et_pwd).getContent().isEmpty()){

            toastError("请输入您的密码")
            return
        }

        if (findViewById<EditText>(R.id.et_pwd_confirm).getContent().isEmpty()){

            toastError("请再次输入您的密码")
            return
        }

        // The match between the two passwords is checked only here, not in check, so the button
        // can be enabled while they still differ.
        if (findViewById<EditText>(R.id.et_pwd).getContent() != findViewById<EditText>(R.id.et_pwd_confirm).getContent()){

            toastError("两次密码输入不一致!")
            return
        }

        // If code verification throws, this handler hides loading and shows the message, and
        // neither register nor forgetPwd runs.
        launch(CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {

            showLoading()

            withContext(io) {
                HttpRepository.getApiService(Api::class.java).checkMobileCode(
                    findViewById<EditText>(R.id.et_phone).getContent(),
                    findViewById<EditText>(R.id.et_code).getContent()
                )
            }

            // Reached only when checkMobileCode returned without throwing. Loading is left shown;
            // the next method launches its own coroutine and calls showLoading again, and its own
            // handler or success path hides it.
            if (isRegister){
                register()
            }else {
                forgetPwd()
            }
        }
    }

    /**
     * 注册
     */
    fun register(){

        launch(CustomExceptionHandler {
            hideLoading()
            toastError(it.msg)
        }) {
            showLoading()

            withContext(io) {
                // The password is sent in two forms: an MD5 of the password with a fixed suffix
                // appended, and the result of AESUtil.appCBCEncrypt. The phone and code are sent
                // as typed.
                HttpRepository.getApiService(Api::class.java).registerUser(
                    findViewById<EditText>(R.id.et_phone).getContent(),
                    MD5Utils.encode(findViewById<EditText>(R.id.et_pwd).getContent() + "YOUR_PASSWORD_SALT"),
                    findViewById<EditText>(R.id.et_code).getContent(),
                    AESUtil.appCBCEncrypt(findViewById<EditText>(R.id.et_pwd).getContent())
                )
            }

            hideLoading()
            toastNormal("注册成功")
            // The phone is cached under cache_phone only after a successful registration, just
            // before the screen closes.
            CacheDiskStaticUtils.put("cache_phone",findViewById<EditText>(R.id.et_phone).getContent())
            finish()
        }
    }

    /**
     * 忘记密码
     */
    fun forgetPwd(){

        launch(CustomExceptionHandler {
            toastError(it.msg)
            hideLoading()
        }) {
            showLoading()

            // Unlike register, this keeps the response so the server's own message can be shown on
            // success.
            val baseResponse = withContext(io) {
                HttpRepository.getApiService(Api::class.java).forgetPwd(
                    findViewById<EditText>(R.id.et_phone).getContent(),
                    MD5Utils.encode(findViewById<EditText>(R.id.et_pwd).getContent() + "YOUR_PASSWORD_SALT"),
                    findViewById<EditText>(R.id.et_code).getContent(),
                    AESUtil.appCBCEncrypt(findViewById<EditText>(R.id.et_pwd).getContent())

                )
            }

            hideLoading()
            toastNormal(baseResponse.msg)
            finish()
        }
    }

    override fun getContentRes(): Int {
        return R.layout.layout_register_forget
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Fires on every character change in any of the four watched fields.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        check()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Disables the button first, so any early return leaves it disabled. Only when all four fields
     * are non-empty does it switch to the enabled background and turn the button back on.
     */
    private fun check(){
        findViewById<TextView>(R.id.register_btn).setBackgroundResource(R.drawable.login_btn_unenable)
        findViewById<TextView>(R.id.register_btn).isEnabled = false

        if (findViewById<EditText>(R.id.et_phone).getContent().isEmpty()){
            return
        }

        if (findViewById<EditText>(R.id.et_code).getContent().isEmpty()){
            return
        }

        if (findViewById<EditText>(R.id.et_pwd).getContent().isEmpty()){
            return
        }

        if (findViewById<EditText>(R.id.et_pwd_confirm).getContent().isEmpty()){
            return
        }

        findViewById<TextView>(R.id.register_btn).setBackgroundResource(R.drawable.login_btn_bg)
        findViewById<TextView>(R.id.register_btn).isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so its listeners stop writing to views after destroy. This relies
        // on initData having set timeCount; otherwise the lateinit access throws.
        timeCount.cancel()
    }
}
