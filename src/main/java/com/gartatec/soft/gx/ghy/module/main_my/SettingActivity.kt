/*
 * Builds a settings screen whose rows open the profile, reset the password, show and clear the
 * cache size, check for app updates, log out and open the user agreement. Every click listener
 * applies the same 800 ms throttle, keyed on a per-view lastClickTime, before it acts. Cache size
 * is read and cleared inside coroutines that do the disk work on the io context and then write the
 * result to the screen. An update found by UpdateUtils goes through a storage-permission check
 * before the same UpdateUtils instance downloads it.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.Manifest
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.CacheClearUtils
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.module.login.RegisterForgetActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.module.version.UpdateUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class SettingActivity : BaseActivityImpl() {
    /**
     * Lazy, so it is created on first tap, and the update check and the APK download both use this
     * one instance.
     */
    private val updateUtils: UpdateUtils by lazy { UpdateUtils(mContext, supportFragmentManager) }

    override fun getContentRes(): Int = R.layout.layout_setting

    override fun isShowBack(): Boolean = true

    override fun initData() {
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    override fun init() {
        setTitle("设置")
        val viewInfo = findViewById<View>(R.id.view_info)
        viewInfo.setOnClickListener {
            // Ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // A tap passes only if more than 800 ms have passed since the last accepted tap. For
            // example, a tap at 1000 is accepted and stored, a tap at 1500 (500 ms later) is
            // ignored, and one at 1900 (900 ms later) is accepted. Checkable views skip this
            // throttle.
            if (currentTimeMillis - viewInfo.lastClickTime > 800L || viewInfo is Checkable) {
                viewInfo.lastClickTime = currentTimeMillis
                // MyInfoActivity is started only from inside the checkLogin block.
                checkLogin {
                    start(MyInfoActivity::class.java)
                }
            }
        }
        val viewAccount = findViewById<View>(R.id.view_account)
        viewAccount.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - viewAccount.lastClickTime > 800L || viewAccount is Checkable) {
                viewAccount.lastClickTime = currentTimeMillis
            }
        }

        val viewCache = findViewById<View>(R.id.view_cache)
        viewCache.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - viewCache.lastClickTime > 800L || viewCache is Checkable) {
                viewCache.lastClickTime = currentTimeMillis
                clearCache()
            }
        }
        val viewCheck = findViewById<View>(R.id.view_check)
        viewCheck.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - viewCheck.lastClickTime > 800L || viewCheck is Checkable) {
                viewCheck.lastClickTime = currentTimeMillis
                // The first callback gets the download URL and passes it to downLoadApk. The
                // second shows its message as a normal toast.
                updateUtils.checkUpdate(this, {
                    downLoadApk(it)
                }, { toastNormal(it) })
            }
        }

        val viewAccountForget = findViewById<View>(R.id.view_account)
        viewAccountForget.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - viewAccountForget.lastClickTime > 800L || viewAccountForget is Checkable) {
                viewAccountForget.lastClickTime = currentTimeMillis
                checkLogin {
                    RegisterForgetActivity.start(mContext, false)
                }
            }
        }

        // Starts the async size lookup, so the tv_cache label fills in once the io work finishes.
        loadCache()

        findViewById<TextView>(R.id.tv_version).text = "1.0.1.66"
        // The logout button is made visible only when user info is present. Otherwise it keeps its
        // layout visibility.
        if (App.instance.myUserInfo != null) {
            findViewById<TextView>(R.id.exit_btn).visibility = View.VISIBLE
        }

        val exitBtn = findViewById<TextView>(R.id.exit_btn)
        exitBtn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - exitBtn.lastClickTime > 800L || exitBtn is Checkable) {
                exitBtn.lastClickTime = currentTimeMillis
                // The block runs only on confirm. It drops the cached rights_protection_info
                // entry, clears the app-wide user info, and closes this screen.
                showHintDialog("温馨提示", "确认退出登录?", "确认") {
                    CacheDiskStaticUtils.remove("rights_protection_info")
                    App.instance.updateUserInfo(null)
                    finish()
                }
            }
        }

        val tvPrivacy = findViewById<TextView>(R.id.tv_privacy)
        tvPrivacy.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvPrivacy.lastClickTime > 800L || tvPrivacy is Checkable) {
                tvPrivacy.lastClickTime = currentTimeMillis
                // Opens the agreement page at the H5 domain followed by "rules", with the Chinese
                // title for user service agreement.
                NewsDetailActivity.start(
                    mContext,
                    "",
                    "用户服务协议",
                    "${BaseApplication.baseApp.getH5DoMainUrl()}rules"
                )
            }
        }
    }

    fun downLoadApk(url: String) {
        // If the storage permissions are granted, the download runs. A rationale request proceeds
        // straight away, and both a denial and never-ask-again show an error toast.
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::downLoadApkDenied,
            onNeverAskAgain = ::downLoadApkDenied
        ) {
            updateUtils.downloadApk(this, url)
        }
    }

    private fun downLoadApkDenied() {
        toastError("没有文件读写权限!")
    }

    private fun requestPermission(request: PermissionRequest) {
        // Proceeds with the system permission request without showing the user any explanation
        // first.
        request.proceed()
    }

    /**
     * Exceptions go to a handler with an empty body, so a failed lookup leaves the label
     * unchanged.
     */
    private fun loadCache() = launch(CustomExceptionHandler { }) {
        val totalCacheSize = withContext(io) {
            CacheClearUtils.getTotalCacheSize(mContext)
        }
        findViewById<TextView>(R.id.tv_cache).text = totalCacheSize
    }

    fun clearCache() = launch(CustomExceptionHandler { }) {
        withContext(io) {
            CacheClearUtils.clearAllCache(mContext)
        }
        // The label is set directly to "0K" after clearing instead of measuring the size again.
        findViewById<TextView>(R.id.tv_cache).text = "0K"
        toastNormal("清除成功")

    }
}
