/*
 * Receives share requests from the web view and runs them on the UI thread through the fragment's
 * doShare. An "image" type shares targetUrl via xxpShare, and "text" shares the image, title,
 * description and link through ShareUtils. Any other type does nothing.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import cn.calnevan.step.lib.stepcounter.js.ShareBridgeHandler
import cn.calnevan.step.lib.stepcounter.js.YbbWebViewActivity
import com.gartatec.soft.gx.ghy.common.ShareUtils

//网页分享回调，在主线程中执行分享
class XxpShareCallBack(private val fragment: MainFragment) : YbbWebViewActivity.CallBack {
    override fun onShareBridgeHandler(
        activity: YbbWebViewActivity,
        model: ShareBridgeHandler.ShareModel
    ) {
        // If the fragment is detached, activity is null and the share request is dropped.
        fragment.activity?.runOnUiThread {
            fragment.doShare {
                if (model.type == "image")
                    fragment.xxpShare(activity, model.targetUrl)
                else if (model.type == "text") {
                    ShareUtils.share(activity, fragment, 2,
                        model.imageUrl,
                        model.title, model.description, model.targetUrl
                    )
                }
            }
        }
    }
}
