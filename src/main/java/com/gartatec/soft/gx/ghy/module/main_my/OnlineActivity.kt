/*
 * Posts a message and a second text field to the server, then closes the page on success. Every
 * text change in the message box calls check(), which enables the submit view only while the
 * message is non-empty. Clicks on the submit view are throttled, then a coroutine sends both
 * fields on the io context and shows either the server's message or the error as a toast.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.network.Api
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * desc   : 在线留言页面
 */

class OnlineActivity : BaseActivityImpl(), TextWatcher {

    override fun getContentRes(): Int = R.layout.layout_online

    override fun init() {
        setTitle("在线留言")
        findViewById<EditText>(R.id.et_content).addTextChangedListener(this)

        val tvSubmit = findViewById<TextView>(R.id.tv_submit)
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 防重复点击
                val currentTime = System.currentTimeMillis()
                // A click is accepted only if more than 800 ms have passed since the last accepted
                // one. For example, a click at 1000 is accepted, one at 1500 is ignored and one at
                // 1900 is accepted. The stored time moves only on accepted clicks, and Checkable
                // views skip the throttle.
                if (currentTime - tvSubmit.lastClickTime > 800 || tvSubmit is Checkable) {
                    tvSubmit.lastClickTime = currentTime
                } else {
                    return
                }
                // 请求接口
                launch(CustomExceptionHandler {
                    hideLoading()
                    toastError(it.msg)
                }) {
                    showLoading()
                    val data = withContext(io) {
                        HttpRepository
                            .getApiService(Api::class.java)
                            .postOnline(findViewById<EditText>(R.id.et_content).getContent(),
                                findViewById<EditText>(R.id.et_lx_fs).getContent())
                    }
                    // This is reached only on success: the server's msg is shown and the page
                    // closes.
                    hideLoading()
                    toastNormal(data.msg)
                    finish()
                }
            }
        })
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        check()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * The view is disabled first and re-enabled only when the message is non-empty, so the early
     * return leaves it disabled.
     */
    private fun check() {
        findViewById<TextView>(R.id.tv_submit).setBackgroundResource(R.drawable.submit_btn_unenable)
        findViewById<TextView>(R.id.tv_submit).isEnabled = false

        if (findViewById<EditText>(R.id.et_content).getContent().isEmpty()) {
            return
        }

        findViewById<TextView>(R.id.tv_submit).setBackgroundResource(R.drawable.submit_btn_bg)
        findViewById<TextView>(R.id.tv_submit).isEnabled = true
    }

    override fun isShowBack(): Boolean = true

    override fun initData() {

    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

}
