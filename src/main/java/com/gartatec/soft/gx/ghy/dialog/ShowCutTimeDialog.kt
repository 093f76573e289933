/*
 * Shows a non-cancelable dialog with a title, three lines of text and two buttons, all taken from
 * a Builder. A countdown updates the button labels each tick, and the buttons stay inert until it
 * runs out. After that, a click reports "cancel" or "ok" to the Builder's callback. The Builder
 * must hold a context and a callback before the dialog is created and shown, or the non-null
 * assertions throw.
 */
package com.gartatec.soft.gx.ghy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.weight.TimeCount

/**
 * The constructor throws if the builder's context was never set or was set to null.
 */
class ShowCutTimeDialog(var builder: Builder) : Dialog(builder.contextBuilder!!, R.style.MyDialogStyle) {

    private lateinit var dialogCallBack: DialogCallBack

    private var showTitleTv: TextView? = null
    private var showContentTv1: TextView? = null
    private var showContentTv2: TextView? = null
    private var showContentTv3: TextView? = null

    private var dialogCancelBt: Button? = null
    private var dialogOkBt: Button? = null

    /**
     * Gates both click handlers; it becomes true only when the countdown reaches zero seconds or
     * finishes.
     */
    private var isFinish = false

    private lateinit var timeCount: TimeCount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_show_cut_time_layout)
        // Back presses and outside touches cannot close the dialog, and neither click handler
        // dismisses it, so the callback receiver must decide when to close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // onCreate runs on the first show, so setCallBack must be called before then; any call,
        // even with null, is enough because of the fallback in setCallBack.
        dialogCallBack = builder.dialogCallBack!!

        initView()
    }

    private fun initView() {

        // The labels set below start at 5 to match this 6000 and 1000 setup before the first tick
        // arrives.
        timeCount = TimeCount(6000, 1000)

        showTitleTv = findViewById(R.id.show_title_tv)

        showContentTv1 = findViewById(R.id.show_content_tv1)
        showContentTv2 = findViewById(R.id.show_content_tv2)
        showContentTv3 = findViewById(R.id.show_content_tv3)

        dialogCancelBt = findViewById(R.id.dialog_cancel_bt)
        dialogOkBt = findViewById(R.id.dialog_ok_bt)

        showTitleTv!!.text = (builder.show_title)

        showContentTv1!!.text = (builder.showContent1)
        showContentTv2!!.text = (builder.showContent2)
        showContentTv3!!.text = (builder.showContent3)

        // Clicks before the unlock are dropped silently.
        dialogCancelBt!!.setOnClickListener {
            if (isFinish) {
                dialogCallBack.onDialogCallBack("cancel")
            }
        }

        dialogOkBt!!.setOnClickListener {
            if (isFinish) {
                dialogCallBack.onDialogCallBack("ok")
            }
        }

        dialogCancelBt!!.text = "放弃认证 5秒"
        dialogOkBt!!.text = "自动认证 5秒"

        timeCount.setTickListener {
            // For example, a tick value of 3000 gives 3, so both labels show the 3-second form.
            val seconds = it / 1000

            // When the tick value drops below 1000 (seconds is 0), the labels switch and the buttons
            // unlock. The finish listener does the same, so either path enables clicks.
            if (seconds > 0) {
                dialogCancelBt!!.text = "放弃认证 ${seconds}秒"
                dialogOkBt!!.text = "自动认证 ${seconds}秒"
                isFinish = false
            } else {
                dialogCancelBt!!.text = "取消认证"
                dialogOkBt!!.text = "自动认证"
                isFinish = true
            }

        }

        timeCount.setFinishListener {
            dialogCancelBt!!.text = "取消认证"
            dialogOkBt!!.text = "自动认证"
            isFinish = true
        }
        // Started only after both listeners are registered, so no tick or finish event is missed.
        timeCount.start()

    }

    class Builder {
        var contextBuilder: Context? = null

        var showContent1: String? = null
            private set
        var showContent2: String? = null
            private set
        var showContent3: String? = null
            private set

        var show_title: String? = null

        var dialogCallBack: DialogCallBack? = null

        fun setBuilderContext(contextBuilder: Context?): Builder {
            this.contextBuilder = contextBuilder
            return this
        }

        fun setShowContent1(showContent1: String?): Builder {
            this.showContent1 = showContent1
            return this
        }

        fun setShowContent2(showContent2: String?): Builder {
            this.showContent2 = showContent2
            return this
        }

        fun setShowContent3(showContent3: String?): Builder {
            this.showContent3 = showContent3
            return this
        }

        fun setShowTitle(show_title: String?): Builder {
            this.show_title = show_title
            return this
        }

        fun setCallBack(dialogCallBack: DialogCallBack?): Builder {
            this.dialogCallBack = dialogCallBack
            // A null callback is replaced by a no-op, so the assertion in onCreate passes and
            // clicks do nothing.
            if (this.dialogCallBack == null) this.dialogCallBack = object : DialogCallBack {
                override fun onDialogCallBack(code: String) {}
            }
            return this
        }

        /**
         * Returns the same instance, ending a setter chain so it can be passed straight to the
         * dialog constructor.
         */
        fun builder(): Builder {
            return this
        }
    }
}
