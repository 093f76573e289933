package com.gartatec.soft.gx.ghy.weight

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.TextView
import android.widget.Toast

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity

import kotlin.system.exitProcess

/**
 * A dialog that cannot be dismissed without a choice. It turns the bracketed title in its text
 * into a clickable, coloured link to the service agreement page. Cancel ends the process. Confirm
 * works only with the consent box ticked: it writes AGREEMENT_FIRST to the disk cache, dismisses,
 * and calls confirmInvoke. SplashActivity checks that key so the dialog is shown only until
 * consent is stored.
 */
class AgreementDialog : Dialog {


    companion object {
        /**
         * The cache key written on confirm and read by SplashActivity. Any non-empty value counts
         * as consent.
         */
        const val AGREEMENT_FIRST = "first_open_agreement"
    }

    /**
     * Assigned only by the two-argument constructor that takes a callback.
     */
    private lateinit var confirmInvoke: () -> Unit

    constructor(context: Context, confirmInvoke: () -> Unit) : super(context) {
        this.confirmInvoke = confirmInvoke
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_agreement_dialog)
        // Together these stop Back and outside taps from closing the dialog, so the user must
        // choose cancel or confirm.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        var tv_content = findViewById<TextView>(R.id.tv_content)!!
        val content = context.resources.getString(R.string.agreement_content)
        val builder = SpannableStringBuilder(content)
        // The span runs from the first 《 through the first 》, with +1 because the end index is
        // exclusive. For example, in "读《AB》" it covers 1 to 5. Both brackets must be present,
        // because indexOf returns -1 otherwise and setSpan then throws.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                NewsDetailActivity.start(
                    context, "", "用户服务协议",
                    BaseApplication.baseApp.getH5DoMainUrl() + "rules"
                )
            }
        }, content.indexOf("《"), content.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        builder.setSpan(
            NoUnderlineSpan(),
            content.indexOf("《"),
            content.indexOf("》") + 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        //设置文字的前景色
        val span = ForegroundColorSpan(Color.parseColor("#108EE9"))
        builder.setSpan(
            span,
            content.indexOf("《"),
            content.indexOf("》") + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        tv_content.text = builder
        // Without this movement method, the ClickableSpan would not receive taps.
        tv_content.movementMethod = LinkMovementMethod.getInstance()
        val tv_desc = findViewById<TextView>(R.id.tv_desc)!!
        // clicks within 800 ms of the previous one are ignored, except on checkable views
        tv_desc.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tv_desc.getLastClickTime() > 800 || tv_desc is Checkable) {
                tv_desc.setLastClickTime(currentTimeMillis)
                NewsDetailActivity.start(
                    context, "", "用户服务协议",
                    BaseApplication.baseApp.getH5DoMainUrl() + "rules"
                )
            }
        }
        // Uses the same bracket rule as tv_content, so this text also needs both 《 and 》.
        val descBuilder = SpannableStringBuilder(tv_desc.getContent())
        descBuilder.setSpan(
            span,
            tv_desc.getContent().indexOf("《"),
            tv_desc.getContent().indexOf("》") + 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tv_desc.text = descBuilder
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)!!
        tv_cancel.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tv_cancel.getLastClickTime() > 800 || tv_cancel is Checkable) {
                tv_cancel.setLastClickTime(currentTimeMillis)
                // The app ends outright instead of continuing without consent.
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        }
        val cb = findViewById<CheckBox>(R.id.rbConsent)!!
        val tv_confirm = findViewById<TextView>(R.id.tv_confirm)!!
        tv_confirm.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tv_confirm.getLastClickTime() > 800 || tv_confirm is Checkable) {
                tv_confirm.setLastClickTime(currentTimeMillis)
                // If the box is unticked, only a toast is shown; nothing is stored and the dialog
                // stays open.
                if (cb.isChecked) {
                    // Consent is persisted before the dialog is dismissed and confirmInvoke is
                    // called.
                    CacheDiskStaticUtils.put(AGREEMENT_FIRST, "first_open_agreement")
                    dismiss()
                    // In SplashActivity this schedules SDK initialization and the move to the main
                    // screen.
                    confirmInvoke()
                } else {
                    Toast.makeText(context, "请勾选同意《用户服务协议和隐私政策》", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
