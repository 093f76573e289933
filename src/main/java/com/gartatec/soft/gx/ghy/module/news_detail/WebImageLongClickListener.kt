/*
 * On a long press in the WebView, checks whether an image was hit and, if so, opens a
 * single-choice dialog whose selection downloads that image through the activity.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.webkit.WebView

import com.gartatec.soft.gx.ghy.R

internal class WebImageLongClickListener(private val webView: WebView, private val activity: NewsDetailActivity) :
    View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val hitTestResult = webView.hitTestResult
        // Plain images and images inside links both count. Returning true consumes the press even
        // when there is no URL, and false leaves it to other handlers.
        return if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            hitTestResult.extra?.let { url ->
                activity.showSingleDialog(R.array.wb_pic_select) { pos, _ ->
                    activity.downloadFileToSdCard(url,pos)
                }.show()
            }
            true
        } else false
    }
}
