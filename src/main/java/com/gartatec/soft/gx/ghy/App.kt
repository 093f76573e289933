/*
 * Sets up the application process. It stores itself as a singleton, gives WebView a per-process
 * data directory on Android P and later, and tracks foreground state through AppFrontBackHelper.
 * The push, share, popup, rich-text image and step-counter libraries start only once a non-empty
 * first_open_agreement value is cached. The remaining properties read the cached user object from
 * the base class and derive a display name, a sex label and an id, falling back to guest or empty
 * values when no user is present.
 */
package com.gartatec.soft.gx.ghy

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import cn.calnevan.step.lib.stepcounter.YbbStep
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatformConfig
import cn.jpush.android.api.JPushInterface
import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.common.AppFrontBackHelper
import com.gartatec.soft.gx.ghy.common.MyImageControllerListener
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.lxj.xpopup.XPopup
import com.sendtion.xrichtext.IImageLoader
import com.sendtion.xrichtext.XRichText

class App : BaseApplication() {
    var registerId = "" //JPush
    /**
     * The listener registered in onCreate sets this to true in onFront and false in onBack; it
     * stays false until the first callback.
     */
    var receptionFlag = false


    companion object {
        private lateinit var app: App

        /**
         * Reading this before onCreate has run throws, because the lateinit field is assigned only
         * there.
         */
        val instance: App
            get() = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            // From Android P, WebViews in several processes cannot share one data directory. Each
            // secondary process therefore gets its process name as a suffix, while the main
            // process, whose name equals the package name, keeps the default.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        val appFrontBackHelper = AppFrontBackHelper()
        appFrontBackHelper.register(app, object : AppFrontBackHelper.OnAppStatusListener {
            override fun onFront() {
                //应用前台展示
                receptionFlag = true
            }

            override fun onBack() {
                //应用后台展示
                receptionFlag = false
            }
        })
        // A missing or empty agreement value skips initSdk on this launch, so no SDK starts here.
        CacheDiskStaticUtils.getString("first_open_agreement")?.let {
            if (it.isNotEmpty()) {
                initSdk()
            }
        }
    }

    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches the current pid against the running processes and returns null when none
        // matches.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    fun initSdk() {
        JPushInterface.setDebugMode(debugState)
        val platformConfig = PlatformConfig()
        platformConfig.setWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        JPushInterface.init(this) // 初始化推送
        JShareInterface.init(this, platformConfig) // 初始化分享
        // Read with an empty default, so registerId stays empty until a value has been cached
        // under push_register_key.
        registerId =
            CacheDiskStaticUtils.getString("push_register_key", "")  // 设备推送ID
        // 配置弹窗
        XPopup.setPrimaryColor(ContextCompat.getColor(this, R.color.theme_color))
        //设置图片加载器
        XRichText.getInstance().setImageLoader(object : IImageLoader {
            override fun loadImage(imgPath: String?, imageView: SimpleDraweeView, imgWidth: Int) {
                // A positive imgWidth becomes the height of a full-width layout, so space is
                // reserved before the image loads; for example, 300 gives MATCH_PARENT by 300 px
                // with a 10 px bottom margin. Zero or a negative value leaves the layout untouched
                // and attaches MyImageControllerListener instead.
                if (imgWidth > 0) {
                    //网络图片，固定宽高，有利于提前计算图片占位大小
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgWidth)
                    params.bottomMargin = 10
                    imageView.layoutParams = params
                    Phoenix.with(imageView).load(imgPath)
                } else {
                    //显示本地图片，不需要设置布局宽高
                    Phoenix.with(imageView)
                        .setControllerListener(MyImageControllerListener(imageView))
                        .load(imgPath)
                }
            }
        })
        // 注册计步SDK
        YbbStep.share().initSDK(this)
    }

    // 获取用户信息
    val myUserInfo: UserInfo? get() = if (userInfo != null) userInfo as UserInfo else null

    // 用户姓名
    val userName: String get() {
        // Precedence: memberInfo.name if not null (even when empty), then a non-empty realName,
        // then a non-empty nickName, then 游客; 游客 is also used when no user is cached.
        return myUserInfo?.let {
            it.memberInfo?.name ?: if (!it.realName.isNullOrEmpty()) it.realName else if (!it.nickName.isNullOrEmpty()) it.nickName else "游客"
        } ?: "游客"
    }

    // 用户性别
    val sex: String get() {
        return myUserInfo?.let {
            // memberInfo wins even when its sex is null, which yields 未知; the top-level sex is
            // read only without memberInfo, "1" mapping to 男 and "2" to 女.
            if (it.memberInfo != null) {
                when (it.memberInfo?.sex) {
                    "1" -> "男"
                    "2" -> "女"
                    else -> "未知"
                }
            } else {
                if (!it.sex.isNullOrEmpty()) {
                    when (it.sex) {
                        "1" -> "男"
                        "2" -> "女"
                        else -> "未知"
                    }
                } else {
                    "未知"
                }
            }
        } ?: "未知"
    }

    // 用户ID
    val userId: String get() {
        // Empty string when no user is cached or uid is null, whereas currentUserId keeps null in
        // those cases.
        return myUserInfo?.let {
            it.uid
        } ?: ""
    }

    // 当前登录用户的ID，未登录为null
    val currentUserId: String? get() = myUserInfo?.uid
}
