/*
 * Gives fragments the same login and membership gates as BaseActivityImpl, reading
 * App.instance.myUserInfo on each call. Each gate either runs the optional action and returns
 * true, or shows a hint dialog and returns false.
 */
package com.gartatec.soft.gx.ghy.base

import com.custom.baselib.base.BaseFragment
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity

abstract class BaseFragmentImpl : BaseFragment() {

    open override fun getTopRes(): Int {
        return 0
    }

    /**
     * With no stored user, the dialog's button opens LoginActivity and invoke is skipped.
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
     * Passes only when vipLevel equals 2. Other levels see a dialog that opens the certification
     * H5 page through NewsDetailActivity, and a missing user returns false with no dialog at all.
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

    /**
     * Same check as above without an action, for callers that only need the boolean.
     */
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

}
