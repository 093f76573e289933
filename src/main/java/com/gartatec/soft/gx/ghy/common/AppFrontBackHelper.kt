/*
 * Tracks whether the app is in front by counting started activities in callbacks registered on the
 * Application. Call register once: a second call replaces the listener but registers the same
 * callbacks again, so each start and stop would be counted twice.
 */
package com.gartatec.soft.gx.ghy.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 应用前后台监听：counts started activities, so the first start reports onFront and the last stop
 * reports onBack.
 */
class AppFrontBackHelper {

    private var listener: OnAppStatusListener? = null

    private var startedCount = 0

    fun register(application: Application, listener: OnAppStatusListener) {
        this.listener = listener
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Switching between activities doesn't flip the state, because the next activity
            // starts before the previous one stops. For example, A started gives 1, B started
            // gives 2 and A stopped gives 1, so no callback runs.
            startedCount++
            if (startedCount == 1) {
                listener?.onFront()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0) {
                listener?.onBack()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    interface OnAppStatusListener {
        fun onFront()

        fun onBack()
    }
}
