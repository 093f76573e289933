/*
 * Opens from a tapped push notification, reads its payload, routes to the news detail or splash
 * screen, then finishes itself. handleOpenClick tries three sources in order: the intent data URI,
 * the "JMessageExtra" extra, and the "push_extra" extra set by JPushReceiver. The first two are
 * vendor-channel JSON wrappers parsed by channelCallBack, which also reports the open to JPush.
 * The third goes straight to operate.
 */
package com.gartatec.soft.gx.ghy.jpush

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import cn.jpush.android.api.JPushInterface

import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.ui.activity.SplashActivity

import org.json.JSONException
import org.json.JSONObject

class PushMiddleActivity : FragmentActivity() {

    private val MSG_ID = "msg_id"
    private val ROM_TYPE = "rom_type"
    private val N_TITLE = "n_title"
    private val N_CONTENT = "n_content"
    private val N_EXTRAS = "n_extras"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleOpenClick()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, handleOpenClick would read the notification that first created the
        // activity.
        setIntent(intent)
        handleOpenClick()
    }

    /**
     * 处理点击事件
     */
    private fun handleOpenClick() {
        var url = ""
        if (intent.data != null) {
            url = intent.data.toString()
            channelCallBack(url)
        }
        if (TextUtils.isEmpty(url)) {
            if (intent?.extras != null) {
                url = intent?.extras?.getString("JMessageExtra") ?: ""
                channelCallBack(url)
            }
        }
        // An empty or missing extra still reaches operate, where parsing "" throws and the
        // activity finishes.
        if (TextUtils.isEmpty(url)) {
            url = intent?.getStringExtra("push_extra") ?: ""
            jPushCallBack(url)
        }
    }

    /**
     * 从极光推送提供的api，进到此处
     * @param data
     */
    private fun jPushCallBack(data: String) {
        operate(data)
    }

    /**
     * 从各个手机厂商提供的api，进到此处
     * @param data
     */
    private fun channelCallBack(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val msgId = jsonObject.optString(MSG_ID)
            // For example, rom_type 2 is logged as "huawei" and is passed back as byte 2 when
            // reporting the open.
            val romType = jsonObject.optInt(ROM_TYPE).toByte()
            val extras = jsonObject.optString(N_EXTRAS)
            val msg = "推送渠道->${getPushSDKName(romType)}"
            println(msg)
            operate(extras)
            JPushInterface.reportNotificationOpened(this, msgId, romType)
        } catch (e: JSONException) {
            e.printStackTrace()
            finishPushMiddle()
        }
    }

    /**
     * 进行跳转操作
     */
    private fun operate(data: String?) {
        try {
            if (data != null) {
                val pushExtra = JSONObject(data)
                val extras = pushExtra.optString("extrasKey")
                // extrasKey holds a second JSON string with mode, id, title and jumpUrl; a missing
                // key gives "" and throws.
                val serverObj = JSONObject(extras)
                val mode = serverObj.optString("mode")
                if (mode.isNotEmpty()) {
                    // When true, the detail screen opens directly; otherwise SplashActivity gets
                    // the raw payload under "push_data".
                    if (App.instance.receptionFlag) {
                        NewsDetailActivity.start(
                            this,
                            serverObj.optString("id") ?: "", serverObj.optString("title"),
                            serverObj.optString("jumpUrl")
                        )
                        overridePendingTransition(0, 0)
                    } else {
                        // This runs 300 ms later, after finishPushMiddle below has already been
                        // called.
                        Handler().postDelayed({
                            val intent = Intent(this, SplashActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("push_data", data)
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                        }, 300)
                    }
                }

            }
            finishPushMiddle()
        } catch (e: Exception) {
            e.printStackTrace()
            finishPushMiddle()
        }

    }

    @Synchronized
    private fun finishPushMiddle() {
        // Several paths can call this, and the check turns repeat calls into no-ops.
        if (isFinishing) return
        finish()
    }


    /**
     * Used only for the log line; unlisted codes such as 7 fall back to "jpush".
     */
    private fun getPushSDKName(whichPushSDK: Byte):String {
        return when (whichPushSDK.toInt()) {
            0 -> "jpush"
            1 -> "xiaomi"
            2 -> "huawei"
            3 -> "meizu"
            4 -> "oppo"
            5 -> "vivo"
            6 -> "asus"
            8 -> "fcm"
            else -> "jpush"
        }
    }

}
