/*
 * Shares images or web pages to WeChat chats or Moments through the JShare SDK, and opens a WeChat
 * mini program. With an image URL, share downloads the file on the IO dispatcher into the external
 * cache, then on the main thread shows a ShareBottomPop whose chosen target goes to doShare along
 * with the saved path. With no URL, or when the download fails, the popup appears at once and
 * doShare uses the given bitmap or the app logo instead. doShare fills ShareParams, sends them and
 * reports the outcome as a toast.
 */
package com.gartatec.soft.gx.ghy.common

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments
import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.news_detail.ShareBottomPop
import com.gartatec.soft.gx.ghy.network.Api
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShareUtils {

    /**
     * shareType: 1-图片，2-页面
     * type: 1-朋友圈，0-微信
     */
    fun share(
        activity: Activity, scope: CoroutineScope, shareType: Int, imageUrl: String = "",
        title: String = "", describe: String = "", url: String = "", shareBm: Bitmap? = null
    ) {
        if (imageUrl.isEmpty()) {
            XPopup.Builder(activity).asCustom(ShareBottomPop(activity) {
                doShare(activity, shareType, it, "", title, describe, url, shareBm)
            }).show()
        } else {
            //启动协程异常时就直接分享
            scope.launch(CustomExceptionHandler {
                XPopup.Builder(activity).asCustom(ShareBottomPop(activity) {
                    doShare(activity, shareType, it, "", title, describe, url, shareBm)
                }).show()
            }) {
                // The download and file write both run on IO. Any exception from them reaches
                // CustomExceptionHandler, whose callback shows the popup with an empty path, so
                // the user can still share.
                withContext(Dispatchers.IO) {
                    val body = HttpRepository.getApiService(Api::class.java).downloadFile(imageUrl)
                    // The file name is the current millis plus the extension of the URL's last path
                    // segment (png when it has none), e.g. ".../pic.png" at 123456 gives
                    // "<externalCacheDir>/123456.png".
                    val path = activity.externalCacheDir?.absolutePath + "/" + System.currentTimeMillis() +
                            "." + imageUrl.substringAfterLast("/").substringAfterLast(".", "png")
                    saveShareImage(path, body.byteStream(), body.contentLength())
                    withContext(Dispatchers.Main) {
                        XPopup.Builder(activity).asCustom(ShareBottomPop(activity) {
                            // shareBm is not passed on this path, so the downloaded file is the
                            // image. doShare checks path before any bitmap in any case.
                            doShare(activity, shareType, it, path, title, describe, url)
                        }).show()
                    }
                }
            }
        }
    }

    /**
     * Copies the stream into savePath in 1024-byte chunks until read returns -1. The use blocks
     * close both the file and the input stream when the loop ends or throws.
     */
    private fun saveShareImage(savePath: String, inputStream: InputStream, contentLength: Long) {
        val file = File(savePath)
        val fileParent = file.parentFile
        // Only a missing parent directory is created here, and mkdir makes just one level. When
        // the parent already exists, FileOutputStream creates or truncates the file itself.
        if (!fileParent.exists()) {
            fileParent.mkdir()
            file.createNewFile()
        }
        val bytes = ByteArray(1024)
        FileOutputStream(file).use { fos ->
            inputStream.use { input ->
                while (true) {
                    val read = input.read(bytes)
                    if (-1 == read) break
                    fos.write(bytes, 0, read)
                }
            }
        }
    }

    private fun doShare(
        activity: Activity, shareType: Int, type: Int, path: String,
        title: String, describe: String, url: String, shareBm: Bitmap? = null
    ) {
        val params = ShareParams()
        // The image source is picked in this order: a saved file path, then the app logo when no
        // bitmap was given, else the bitmap. shareType 1 sets the JShare share type to 2, carrying
        // the image only. shareType 2 sets it to 3 and adds title, text and url. Any other value
        // leaves params without a share type.
        if (shareType == 1) when {
            path.isNotEmpty() -> {
                params.shareType = 2
                params.imagePath = path
            }
            shareBm == null -> {
                params.shareType = 2
                params.imageData =
                    BitmapFactory.decodeResource(App.instance.resources, R.mipmap.gx_app_logo)
            }
            else -> {
                params.shareType = 2
                params.imageData = shareBm
            }
        } else if (shareType == 2) when {
            path.isNotEmpty() -> {
                params.shareType = 3
                params.title = title
                params.text = describe
                params.url = url
                params.imagePath = path
            }
            shareBm == null -> {
                params.shareType = 3
                params.title = title
                params.text = describe
                params.url = url
                params.imageData =
                    BitmapFactory.decodeResource(App.instance.resources, R.mipmap.gx_app_logo)
            }
            else -> {
                params.shareType = 3
                params.title = title
                params.text = describe
                params.url = url
                params.imageData = shareBm
            }
        }
        // type 0 picks the WeChat chat platform, and every other value, not only 1, picks Moments.
        JShareInterface.share(if (type == 0) Wechat.Name else WechatMoments.Name,
            params, object : PlatActionListener {
                override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
                    // Each callback posts its toast through runOnUiThread, so the toast is shown
                    // on the main thread whichever thread the SDK calls back on.
                    activity.runOnUiThread { Toasty.normal(activity, "分享成功").show() }
                }

                override fun onCancel(platform: Platform?, action: Int) {
                    activity.runOnUiThread { Toasty.normal(activity, "分享取消").show() }
                }

                override fun onError(platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {
                    activity.runOnUiThread { Toasty.normal(activity, "分享失败").show() }
                }

            })
    }

    fun openWxMiddle(context: Context) {
        val iwxapi =
            WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", true)
        val req = WXLaunchMiniProgram.Req()
        req.userName = "MINI_PROGRAM_ID"
        req.path = ""
        // Debug builds, as reported by BaseApplication, open the preview build of the mini
        // program, and all other builds open the release build.
        req.miniprogramType =
            if (BaseApplication.baseApp.debugState) WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
            else WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        iwxapi.sendReq(req)
    }

}
