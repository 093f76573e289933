/*
 * Overlay that shows at most one of three state views over the content beneath it: a centred
 * spinner, an empty layout and an error layout. Every public call goes through show, which makes
 * the chosen child visible and hides the other children. Given null, show also hides the whole
 * overlay, so it starts hidden.
 */
package com.custom.baselib.weight

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.custom.baselib.R

/**
 * 盖在内容上的加载 / 空数据 / 错误布局，默认隐藏
 */
class LoadingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val loadingView = ProgressBar(context)
    private val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_custom_empty, this, false)
    private val errorView = LayoutInflater.from(context).inflate(R.layout.layout_custom_error, this, false)

    init {
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(emptyView)
        addView(errorView)
        show(null)
    }

    // Shows one state view over the content, or hides the whole layout for null.
    private fun show(view: View?) {
        for (i in 0 until childCount) {
            // Identity comparison picks the single child; any other child, including one added
            // later by a caller, is hidden too.
            getChildAt(i).visibility = if (getChildAt(i) === view) View.VISIBLE else View.GONE
        }
        visibility = if (view == null) View.GONE else View.VISIBLE
    }

    fun showLoading() = show(loadingView)

    fun hideLoading() = show(null)

    fun showEmpty() = show(emptyView)

    fun showError() = show(errorView)

    fun hideErrorOrEmpty() {
        // Does nothing while the spinner is showing, so resetting the empty or error state can't
        // cut a running load short.
        if (loadingView.visibility != View.VISIBLE) show(null)
    }

    fun setEmptyClickListener(listener: View.OnClickListener) = emptyView.setOnClickListener(listener)

    fun setErrorClickListener(listener: View.OnClickListener) = errorView.setOnClickListener(listener)
}
