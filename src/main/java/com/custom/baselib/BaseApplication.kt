/*
 * Application base that stores itself in a static field and on start sets up logging, image
 * loading and the saved user. doMainType drives debugState and the three address getters, so
 * changing it switches every endpoint together. userInfo is kept in memory and in a disk cache
 * under one key, and updateUserInfo keeps the two in step.
 */
package com.custom.baselib

import android.content.Context
import android.os.Build
import android.os.StrictMode
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.model.BaseUserInfo
import com.custom.baselib.network.DoMainEnum
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.facebook.fresco.helper.Phoenix
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

open class BaseApplication : MultiDexApplication() {

    companion object {
        /**
         * Set in onCreate; reading it before then throws because it is lateinit.
         */
        lateinit var baseApp: BaseApplication
    }

    //开启线上域名的时候，请把 doMainType 的值改为 DoMainEnum.OFFICIAL
    private val doMainType = DoMainEnum.OFFICIAL

    /**
     * True only for CLOSE_BETA, so with doMainType as OFFICIAL it is false.
     */
    val debugState: Boolean = doMainType == DoMainEnum.CLOSE_BETA

    var userInfo: BaseUserInfo? = null

    override fun onCreate() {
        super.onCreate()
        baseApp = this
        init()
    }

    private fun init() {
        Logger.addLogAdapter(AndroidLogAdapter())
        Phoenix.init(this)
        // Restores the user saved by updateUserInfo so a login survives restarts; the cast throws
        // if a non-null value of another type is stored under that key.
        userInfo = CacheDiskStaticUtils.getSerializable(BaseConstants.USER_CACHE_KEY) as BaseUserInfo?
        initMode()
    }

    private fun initMode() {
        if (Build.VERSION.SDK_INT >= 24) {
            // Installs a VM policy with no checks enabled, replacing the current one.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        }
    }

    /** 配置接口的主域名 */
    fun getDoMainUrl(): String =
        when (doMainType) {
            DoMainEnum.CLOSE_BETA -> {
                //内部预览阶段使用
                "https://gateway-test.vendor.example/app/api/"
            }
            DoMainEnum.OFFICIAL -> {
                // 线上环境使用
                "https://gateway.customer.example:8843/app/api/"
            }
        }

    /** 配置h5页面的主域名 */
    fun getH5DoMainUrl(): String =

        when (doMainType) {
            DoMainEnum.CLOSE_BETA -> {
                //内部预览阶段使用
                "https://h5-test.vendor.example/"
            }
            DoMainEnum.OFFICIAL -> {
                // 线上环境使用
                "https://h5.customer.example:8843/"
            }
        }

    /** 配置PHP接口的主域名 */
    fun getPHPDoMainUrl(): String {
        return when (doMainType) {
            DoMainEnum.CLOSE_BETA -> {
                //测试阶段
                "https://php-test.vendor.example/php/index.php?"
            }
            DoMainEnum.OFFICIAL -> {
                //线上
                "https://php.customer.example:8843/index.php?"
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * A null argument logs out by removing the cache entry and clearing userInfo; otherwise the
     * value is kept in memory and written to disk.
     */
    fun updateUserInfo(uif: BaseUserInfo?) {
        uif?.let {
            userInfo = it
            CacheDiskStaticUtils.put(BaseConstants.USER_CACHE_KEY, it)
        } ?: let {
            CacheDiskStaticUtils.remove(BaseConstants.USER_CACHE_KEY)
            userInfo = null
        }
    }

    /**
     * Yields the current user's token, or an empty string when userInfo is null.
     */
    fun getToken(): String {
        userInfo?.let {
            return it.token
        } ?: let {
            return ""
        }
    }
}
