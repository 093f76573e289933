/*
 * Receives JPush SDK callbacks. On registration it saves the registration ID to the disk cache and
 * to the App instance. When a notification is opened it starts PushMiddleActivity with the
 * notification extras under "push_extra".
 */
package com.gartatec.soft.gx.ghy.jpush

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.App

class JPushReceiver : JPushMessageReceiver() {
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        notificationClick(context,message)
    }


    override fun onCommandResult(context: Context?, message: CmdMessage?) {
        super.onCommandResult(context, message)
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        // A null ID leaves both the cached value and App.instance.registerId untouched.
        if (registrationId != null) {
            CacheDiskStaticUtils.put("push_register_key", registrationId)
            App.instance.registerId = registrationId
        }
    }

    private fun notificationClick(context: Context, msg: NotificationMessage) {
        val notificationIntent = Intent(context, PushMiddleActivity::class.java)
        // NEW_TASK is required because the start comes from a receiver context, not from an
        // activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notificationIntent.putExtra("push_extra", msg.notificationExtras)
        context.startActivity(notificationIntent)
    }

}
