/*
 * Stateless Android helpers for views and resources: keyboard and focus handling, random strings,
 * dates, pull-to-refresh styling, drawables, file URIs and loading dialogs. It also keeps a
 * disk-cached list of clicked ids. setClickStatus adds ids to one comma-terminated string in
 * CacheDiskStaticUtils, and getClickStatus splits that string to test membership. setTextColor
 * then greys out text whose id has been recorded.
 */
package com.custom.baselib.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.custom.baselib.R
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.weight.LoadingDialog
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

object CommonUtils {

    fun toggleSoftInput(context: Context) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flips the keyboard between shown and hidden; HIDE_NOT_ALWAYS leaves it open if it was
        // shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun hideSoftInput(context: Context, view: View) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view's window token is used, so the view must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 清除焦点
     */
    fun removeFocus(view: View) {
        // Focus is removed from other views by handing it to this view; both flags are set so
        // requestFocus can succeed in touch mode too.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    /**
     * 生成随机小写字母（a-i）
     */
    fun getRandomString(len: Int): String {
        val keyString = CharArray(len)
        val r = Random()
        //97 为 'a'
        for (i in 0..len - 1) {
            // nextInt(9) returns 0 to 8, so characters range from 'a' (97) to 'i' (105); for
            // example 3 gives 'd'. A len of 0 gives an empty string.
            keyString[i] = (r.nextInt(9) + 'a'.toInt()).toChar()
        }
        return String(keyString)

    }

    private fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getDateStr(format: String): String {
        // The pattern comes from the caller, for example "yyyy-MM-dd", and Locale.CHINA fixes
        // locale-dependent text such as month names; an invalid pattern throws
        // IllegalArgumentException.
        val dateformat = SimpleDateFormat(format, Locale.CHINA)
        return dateformat.format(Date(System.currentTimeMillis()))
    }

    /**
     * 设置 刷新控件属性
     */
    fun setRefreshAttribute(ctx: Context, refresh: SmartRefreshLayout) {
        //回弹动画
        refresh.setReboundDuration(500)
        // Both automatic and manual load-more are off, so the footer set below shows only if a
        // caller enables load-more again.
        refresh.setEnableAutoLoadMore(false)
        refresh.setEnableLoadMore(false)
        refresh.setRefreshHeader(getRefreshHeader(ctx))
        refresh.setRefreshFooter(getRefreshFooter(ctx))
    }

    /**
     * 设置 下拉刷新头部属性
     */
    private fun getRefreshHeader(ctx: Context): ClassicsHeader {
        val header = ClassicsHeader(ctx)
        //标题字体大小
        header.setTextSizeTitle(14f)
        //不显示最后刷新时间
        header.setEnableLastTime(false)
        header.setArrowResource(R.mipmap.ic_pulltorefresh_arrow)
        header.setDrawableSize(15f)
        header.setDrawableMarginRight(7f)

        header.setFinishDuration(500)//延迟500毫秒结束刷新动画
        return header
    }


    /**
     * 设置 上拉加载底部属性
     */
    private fun getRefreshFooter(ctx: Context): ClassicsFooter {
        val footer = ClassicsFooter(ctx)
        //标题字体大小
        footer.setTextSizeTitle(14f)
        footer.setArrowResource(R.mipmap.ic_pulltorefresh_arrow)
        footer.setDrawableSize(15f)
        footer.setDrawableMarginRight(7f)
        footer.setFinishDuration(500)//延迟500毫秒结束刷新动画
        // Unlike the header, the footer gets an explicit white background.
        footer.setBackgroundColor(Color.WHITE)
        return footer
    }

    /**
     * 获取本地图片并设置边界
     */
    fun getResDrawable(ctx: Context, res: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(ctx, res)
        // Bounds are set to the minimum size so the drawable can be passed straight to
        // TextView.setCompoundDrawables, which needs bounds; a null drawable is returned
        // unchanged.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    fun getFileUri(ctx: Context, file: File): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    fun getLoadingDialog(ctx: Context): LoadingDialog {
        // This dialog has no message text and closes on an outside tap; the overload below shows
        // msg and ignores outside taps.
        return LoadingDialog.Builder(ctx)
            .setMessage("")
            .setCancelable(true)
            .setShowMessage(true)
            .setCancelOutside(true)
            .create();
    }


    fun getLoadingDialog(ctx: Context, msg: String): LoadingDialog {
        return LoadingDialog.Builder(ctx)
            .setMessage(msg)
            .setCancelable(true)
            .setShowMessage(true)
            .setCancelOutside(false)
            .create();
    }

    /**
     * Ids are kept in one string, each followed by a comma, e.g. "12,34,". An id already stored
     * there is not added again.
     */
    fun setClickStatus(resId: String?) {
        // Null or empty ids are ignored, which also keeps empty tokens out of the stored string.
        if (null == resId || resId.isEmpty()) return
        val status = CacheDiskStaticUtils.getString(BaseConstants.INFORMATION_CLICK_STATUS)
        if (status.isNullOrEmpty())
            CacheDiskStaticUtils.put(BaseConstants.INFORMATION_CLICK_STATUS, "$resId,")
        else if (!status.split(",").contains(resId))
            CacheDiskStaticUtils.put(BaseConstants.INFORMATION_CLICK_STATUS, "$status$resId,")
    }

    /**
     * 获取点击状态
     */
    private fun getClickStatus(resId: String?): Boolean {
        // Returns false for null or empty ids and when nothing has been stored yet.
        if (null == resId || resId.isEmpty()) return false
        val status = CacheDiskStaticUtils.getString(BaseConstants.INFORMATION_CLICK_STATUS)
        return if (status.isNullOrEmpty())
            false
        else
            status.split(",").contains(resId)
    }

    /**
     * 设置文本颜色
     */
    fun setTextColor(tv: TextView?, resId: String?) {
        if (null == tv) return
        // Both branches set a color, so a reused TextView never keeps the color from an earlier
        // id: recorded ids get #999999 and others get #333333.
        if (getClickStatus(resId)) {
            tv.setTextColor(Color.parseColor("#999999"))
        } else {
            tv.setTextColor(Color.parseColor("#333333"))
        }
    }
}
