/*
 * Shows a bottom sheet with two share targets and a cancel button, and reports the chosen target
 * to the caller. onCreate wires click handlers onto views from the layout given by
 * getImplLayoutId. An accepted tap on a share target passes 0 or 1 to the caller's callback and
 * then dismisses the sheet.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.content.Context
import android.widget.Checkable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.lxj.xpopup.core.BottomPopupView

class ShareBottomPop : BottomPopupView {
    /**
     * Only the two-argument constructor sets this, so a share tap on a sheet built with the
     * one-argument constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var callBack: (Int) -> Unit
    constructor(context: Context): super(context)
    constructor(context: Context, invoke: (Int) -> Unit): this(context) {
        callBack = invoke
    }

    override fun onCreate() {
        super.onCreate()
        // Each button ignores repeated clicks within 800 ms
        val weChatView = findViewById<ConstraintLayout>(R.id.share_we_chat_cl)
        weChatView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The gap is measured from the last accepted tap, because lastClickTime is updated
            // only inside this branch. Taps at 1000 and 1500 ms give a gap of 500, so the second
            // is ignored; a tap at 1900 gives 900 and is accepted.
            if (currentTimeMillis - weChatView.lastClickTime > 800L || weChatView is Checkable) {
                weChatView.lastClickTime = currentTimeMillis
                callBack(0)
                dismiss()
            }
        }
        val circleView = findViewById<ConstraintLayout>(R.id.share_circle_cl)
        circleView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - circleView.lastClickTime > 800L || circleView is Checkable) {
                circleView.lastClickTime = currentTimeMillis
                callBack(1)
                dismiss()
            }
        }
        val cancelView = findViewById<TextView>(com.custom.baselib.R.id.tv_cancel)
        cancelView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - cancelView.lastClickTime > 800L || cancelView is Checkable) {
                cancelView.lastClickTime = currentTimeMillis
                // Cancel closes the sheet without calling callBack.
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_news_share
}
