/*
 * Downloads the file at the given URL on the IO dispatcher and passes its byte stream, together
 * with the chosen position, to the activity's saveFile, showing a loading indicator while this
 * runs.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DownloadFileToSdCardAction(private val activity: NewsDetailActivity, private val url: String, private val pos: Int) : () -> Unit {
    override fun invoke() {
        // If anything in this coroutine fails, the handler shows a failure toast and hides the
        // loading indicator; this block never hides the indicator itself on success.
        activity.launch(CustomExceptionHandler {
            activity.toastNormal("保存失败"); activity.hideLoading()
        }) {
            activity.setLoadingText("正在保存..");activity.showLoading()
            withContext(Dispatchers.IO) {
                val byteStream = HttpRepository.getApiService(Api::class.java)
                    .downloadFile(url)
                    .byteStream()
                activity.saveFile(byteStream,pos)
            }
        }
    }
}
