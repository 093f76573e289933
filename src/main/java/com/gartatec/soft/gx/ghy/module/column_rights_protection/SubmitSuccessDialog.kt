package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime

/**
 * themeResId defaults to R.style.MyDialogStyle, so callers normally pass only the context and the
 * callback.
 */
class SubmitSuccessDialog(context: Context, themeResId:Int=R.style.MyDialogStyle, val confirmInvoke:()->Unit) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_submit_rights_protection_success)
        // Back presses and outside touches cannot close the dialog, so the only ways out are the
        // two listeners below, and each of them runs confirmInvoke.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Taps within 800 ms of the previous one are ignored (unless the view is Checkable)
        val confirmButton = findViewById<TextView>(R.id.tv_btn)
        confirmButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // For example, if the last recorded click was at t=1000, a tap at t=1500 gives 500,
            // which is not over 800, and is dropped. A tap at t=1900 gives 900 and goes through.
            if (currentTimeMillis - getLastClickTime(confirmButton) > 800L || confirmButton is Checkable) {
                // The time is recorded before confirmInvoke runs, so the next tap is measured from
                // this one.
                setLastClickTime(confirmButton, currentTimeMillis)
                confirmInvoke()
                dismiss()
            }
        }

        val closeButton = findViewById<ImageView>(R.id.dialog_close_iv)
        closeButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(closeButton) > 800L || closeButton is Checkable) {
                setLastClickTime(closeButton, currentTimeMillis)
                // The close icon runs the same callback as the confirm button, so closing the
                // dialog has the same effect as confirming.
                confirmInvoke()
                dismiss()
            }
        }
    }
}
