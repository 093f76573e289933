/*
 * Adds login and membership gates, JPush lifecycle hooks and a grayscale display switch to the
 * shared activity base. Each gate reads App.instance.myUserInfo at call time. It then either runs
 * the given action and returns true, or shows a hint dialog and returns false. setDarkStyle and
 * setDefaultStyle toggle a filtered layer on the window's decor view.
 */
package com.gartatec.soft.gx.ghy.base

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.custom.baselib.base.BaseActivity
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity

abstract class BaseActivityImpl : BaseActivity() {

    override fun getBottomRes(): Int {
        return 0
    }

    override fun getTopRes(): Int {
        return 0
    }

    /**
     * With no stored user this shows a dialog whose button opens LoginActivity and returns false,
     * so invoke never runs for a logged-out user.
     */
    fun checkLogin(invoke: () -> Unit): Boolean {
        return if (App.instance.myUserInfo == null) {
            showHintDialog("温馨提示", "您还没有登录", "去登录") {
                start(LoginActivity::class.java)
            }
            false
        } else {
            invoke.invoke()
            true
        }
    }

    fun checkLogin(): Boolean {
        return if (App.instance.myUserInfo == null) {
            showHintDialog("温馨提示", "您还没有登录", "去登录") {
                start(LoginActivity::class.java)
            }
            false
        } else {
            true
        }
    }

    /**
     * Only vipLevel 2 passes. A logged-in user at any other level gets a dialog that opens the
     * certification page. With no stored user it returns false silently, without a login prompt.
     */
    fun checkRz(invoke: () -> Unit): Boolean {
        val myUserInfo: UserInfo? = App.instance.myUserInfo
        if (myUserInfo != null) {
            if (myUserInfo.vipLevel == 2) {
                invoke.invoke()
                return true
            }
            showHintDialog(
                "温馨提示",
                "您尚未认证会员,请前往认证!", "去认证"
            ) {
                NewsDetailActivity.start(mContext,"","会员认证",MyUtils.getH5Url("initiate/memberCertification?from=service"))
            }
        }
        return false
    }

    fun checkRz(): Boolean {
        val myUserInfo: UserInfo? = App.instance.myUserInfo
        if (myUserInfo != null) {
            if (myUserInfo.vipLevel == 2) {
                return true
            }
            showHintDialog(
                "温馨提示",
                "您尚未认证会员,请前往认证!", "去认证"
            ) {
                NewsDetailActivity.start(mContext,"","会员认证",MyUtils.getH5Url("initiate/memberCertification?from=service"))
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Forwarded after the superclass call, paired with the onPause call below.
        JPushInterface.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        JPushInterface.onPause(this)
    }

    /**
     * 设置页面全局变灰
     */
    fun setDarkStyle() {
        // A saturation of 0 strips all colour. Drawing the decor view's hardware layer through
        // this paint therefore renders the whole window in grayscale until setDefaultStyle removes
        // the layer.
        var mPaint = Paint()
        var cm = ColorMatrix()
        cm.setSaturation(0f)
        var filter = ColorMatrixColorFilter(cm)
        mPaint.colorFilter = filter
        window.decorView.setLayerType(
            View.LAYER_TYPE_HARDWARE,
            mPaint
        )
    }

    /**
     * 恢复页面正常显示
     */
    fun setDefaultStyle() {
        window.decorView.setLayerType(
            View.LAYER_TYPE_NONE,
            null
        )
    }
}
