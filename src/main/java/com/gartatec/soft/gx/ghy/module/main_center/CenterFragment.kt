/*
 * Shows the member centre tab and sends its buttons to login, the certification web page or a
 * waiting screen. CenterFragment wires the clicks in init() through singleClick. Each onResume
 * rebuilds the panels from App.instance.myUserInfo. For the top tier, a barcode and a QR code for
 * the member card are made off the main thread and set into image views.
 */
package com.gartatec.soft.gx.ghy.module.main_center

import android.view.View
import android.widget.Checkable
import android.widget.TextView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.DensityUtil
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.CodeCreator
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.ui.activity.WaitActivity

import kotlinx.android.synthetic.main.layout_center.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 防重复点击：两次点击间隔超过 time 毫秒才响应，Checkable 控件不受限制
 */
private inline fun <T : View> T.singleClick(time: Long = 800, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // lastClickTime is kept in each view's tag, so the window applies to each view on its own.
        // Checkable views always pass, yet still reset the window.
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}

class CenterFragment : BaseFragmentImpl() {

    override fun getContentRes(): Int {
        return R.layout.layout_center
    }

    override fun initData() {
    }

    override fun init() {
        // Opens login while no user is held, otherwise the member certification web page; the
        // button is only visible for no user or vipLevel 0.
        center_go_btn.singleClick {
            if (App.instance.myUserInfo == null) {
                start(LoginActivity::class.java)
            } else {
                NewsDetailActivity.start(mContext, "", "会员认证", MyUtils.getH5Url("initiate/memberCertification?from=service"))
            }
        }

        center_column01.singleClick {
            checkLogin {
                NewsDetailActivity.start(mContext, "", "工会服务", MyUtils.getH5Url("LUservice"))
            }
        }

        center_column02.singleClick {
            // Columns two to four all open the same WaitActivity, without any login check.
            start(WaitActivity::class.java)
        }

        center_column03.singleClick {
            start(WaitActivity::class.java)
        }

        center_column04.singleClick {
            start(WaitActivity::class.java)
        }
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from LoginActivity or a web page shows the current
        // user state without a manual refresh.
        loadUserInfo()
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        val myUserInfo = App.instance.myUserInfo
        if (myUserInfo == null) {
            center_un_login_group.visibility = View.VISIBLE
            center_login_group.visibility = View.GONE
            center_desc_tv.setText(R.string.main_center_un_login_desc)
            center_go_btn.text = "去登录"
            center_go_btn.visibility = View.VISIBLE
            // Cleared in every non-card state so a card number from an earlier resume does not
            // linger.
            tv_card.text = ""
        } else {
            // 0 shows the not-joined text with a certify button, 1 the checking text with no
            // button, and 2 the card panel; any other level matches no branch, so the views keep
            // their earlier state.
            when (myUserInfo.vipLevel) {
                0 -> {
                    center_un_login_group.visibility = View.VISIBLE
                    center_login_group.visibility = View.GONE
                    center_desc_tv.setText(R.string.main_center_un_join_desc)
                    center_go_btn.text = "去认证"
                    center_go_btn.visibility = View.VISIBLE
                    tv_card.text = ""
                }
                1 -> {
                    center_un_login_group.visibility = View.VISIBLE
                    center_login_group.visibility = View.GONE
                    center_go_btn.visibility = View.GONE
                    center_desc_tv.setText(R.string.main_center_un_checking_desc)
                    tv_card.text = ""
                }
                2 -> {
                    center_un_login_group.visibility = View.GONE
                    center_login_group.visibility = View.VISIBLE
                    center_go_btn.visibility = View.GONE

                    // A missing memberInfo or card gives "", which skips code generation and
                    // leaves both image views as they were.
                    val memberCard = myUserInfo.memberInfo?.memberCard ?: ""
                    tv_card.text = memberCard

                    if (memberCard.isNotEmpty()) {
                        // The two launches are independent: each builds its bitmap inside
                        // withContext(io), then sets it once that returns, and any exception goes
                        // to an empty CustomExceptionHandler.
                        launch(CustomExceptionHandler { }) {
                            center_sdv_card1.setImageBitmap(withContext(io) {
                                CodeCreator.BarcodeFormatCode(myUserInfo.memberInfo?.memberCard)
                            })
                        }

                        launch(CustomExceptionHandler { }) {
                            center_sdv_card2.setImageBitmap(withContext(io) {
                                // The QR side is 165 dp turned into pixels, so on a density of 3
                                // it is 495 px.
                                CodeCreator.createQRCode(myUserInfo.memberInfo?.memberCard, DensityUtil.dp2px(mContext, 165f))
                            })
                        }
                    }
                }
            }
        }
    }

}
