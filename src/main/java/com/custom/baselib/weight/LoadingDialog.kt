/*
 * Builds a modal loading dialog through a fluent builder. The setters record the message, whether
 * it shows and the cancel flags. create() inflates the dialog_loading layout, applies those
 * settings to a new LoadingDialog and returns it. The builder is passed into the dialog, so its
 * settings stay reachable from the instance.
 */
package com.custom.baselib.weight

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.custom.baselib.R

/**
 * Gets its content and cancel behaviour only from Builder.create(); constructing it directly
 * leaves the content view unset.
 */
class LoadingDialog constructor(
    context: Context,
    themeResId: Int,
    var builder: LoadingDialog.Builder
) : Dialog(context, themeResId) {


    class Builder(private val context: Context) {
        /**
         * 设置对话框显示文字
         */
        private lateinit var message: String

        /**
         * 设置是否显示文字
         */
        private var isShowMessage: Boolean = false

        /**
         * 设置触摸对话框以外可以取消
         */
        private var isCancelOutside: Boolean = false

        /**
         * 设置对话框是否可以取消
         */
        private var isCancelable: Boolean = false

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setShowMessage(isShowMessage: Boolean): Builder {
            this.isShowMessage = isShowMessage
            return this
        }

        fun setCancelable(isCancelable: Boolean): Builder {
            this.isCancelable = isCancelable
            return this
        }

        fun setCancelOutside(isCancelOutside: Boolean): Builder {
            this.isCancelOutside = isCancelOutside
            return this
        }

        /**
         * Each call inflates a fresh view and returns a new dialog that is not yet shown, so the
         * caller must call show().
         */
        fun create(): LoadingDialog {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.dialog_loading, null)
            val dialog = LoadingDialog(context, R.style.MyDialogStyle, this@Builder)
            // The layout must contain a TextView with id tipTextView, otherwise findViewById
            // returns null and the cast throws.
            val tipTextView = view.findViewById(R.id.tipTextView) as TextView

            // 提示文字
            if (isShowMessage) {
                // message is lateinit, so with setShowMessage(true) setMessage must be called
                // before create(), or reading it here throws.
                tipTextView.text = message
            } else {
                // GONE rather than INVISIBLE, so the hidden text takes no space in the layout.
                tipTextView.visibility = View.GONE
            }
            // 设置内容视图
            dialog.setContentView(view)
            // Both flags default to false, so an unconfigured dialog cannot be dismissed by the
            // back key or by an outside touch.
            dialog.setCancelable(isCancelable)
            dialog.setCanceledOnTouchOutside(isCancelOutside)

            return dialog

        }
    }
}
