/*
 * Checks a server for a newer app build, shows a forced or optional update dialog, and downloads
 * and opens the APK installer. checkUpdate only reports the download URL through confirmListener,
 * and downloadApk is a separate entry point that takes a URL. downloadApk fetches the body on IO,
 * and saveFile streams it into the external cache directory while sending percent values to the
 * shared progress dialog on the main thread. doInstall then hands the finished file to the system
 * package installer.
 */
package com.gartatec.soft.gx.ghy.module.version

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.network.Api
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateUtils(var context: Context, private var manager: FragmentManager) {
    /**
     * One dialog instance serves every download started from this object; it is dismissed both on
     * completion and on failure.
     */
    private val progressDialog = ProgressDialogFragment()

    fun checkUpdate(
        scope: CoroutineScope,
        confirmListener: (String) -> Unit,
        callback: (String) -> Unit
    ) {
        // The handler body is empty, so when the request throws, neither listener is called.
        scope.launch(CustomExceptionHandler { }) {
            val response =
                withContext(Dispatchers.IO) { HttpRepository.getApiService(Api::class.java).checkUpdate(66) }
            // A null data field ends the check with no callback; an empty url goes to callback
            // with the server message.
            response.data?.let {
                if (it.url.isEmpty()) {
                    callback.invoke(response.msg)
                    return@let
                }
                // must picks the forced dialog, and in both branches confirming only forwards the
                // url.
                if (it.must) {
                    MyUtils.getHintDialogForce(
                        context,
                        "版本更新",
                        "您需要更新应用才能继续使用\n\n${it.detail}",
                        confirmCallBack = {
                            confirmListener.invoke(it.url)
                        }
                    ).show()
                } else {
                    MyUtils.showHintDialog(context, "版本更新", it.detail) {
                        confirmListener(it.url)
                    }.show()
                }
            }
        }
    }

    fun downloadApk(scope: CoroutineScope, url: String) {
        // Exceptions from the download or from saveFile reach this handler, which shows a toast
        // and closes the dialog.
        scope.launch(CustomExceptionHandler {
            Toasty.normal(context, "下载失败").show()
            progressDialog.dismissAllowingStateLoss()
        }) {
            Toasty.normal(context, "开始下载").show()
            progressDialog.show(manager, "progressDialog")
            withContext(Dispatchers.IO) {
                val body = HttpRepository.getApiService(Api::class.java).downloadFile(url)
                saveFile(body.byteStream(), body.contentLength())
            }
        }
    }

    private suspend fun saveFile(inputStream: InputStream, contentLength: Long) {
        // The millisecond timestamp gives each download a new file name instead of overwriting an
        // earlier one.
        val file =
            File("${context.externalCacheDir?.absolutePath}/${System.currentTimeMillis()}.apk")
        file.parentFile.let {
            if (!it.exists()) {
                it.mkdir()
                file.createNewFile()
            }
        }
        FileOutputStream(file).use { fos ->
            inputStream.use { inputStream ->
                var len: Int
                var currentLength = 0L
                var percent = 0
                val buff = ByteArray(1024)
                // Bytes per one percent: a contentLength of 250000 gives 2500, so after 7500 bytes
                // current is 3. A length below 100, or -1, gives 0.
                val percentSize = (contentLength / 100).toInt()
                while (-1 != inputStream.read(buff).also { len = it }) {
                    fos.write(buff, 0, len)
                    currentLength += len.toLong()
                    // Progress updates only when the total size is known
                    if (percentSize > 0) {
                        val current = (currentLength / percentSize).toInt()
                        // Posting only when the whole percent grows caps main-thread updates at
                        // about 100 instead of one per read.
                        if (current >= 1 && current > percent) {
                            percent = current
                            withContext(Dispatchers.Main) {
                                progressDialog.setProgress(percent)
                            }
                        }
                    }
                }
            }
        }
        // Runs after use has closed both streams, so the file is complete before install.
        withContext(Dispatchers.Main) {
            Toasty.normal(context, "下载完成").show()
            progressDialog.dismissAllowingStateLoss()
        }
        // Still on the IO dispatcher here, since only the block above switched to Main.
        doInstall(file)
    }

    private fun doInstall(apkFile: File) {
        if (apkFile.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri: Uri
            // From API 24 on, a content URI from the FileProvider is used, and the installer is
            // granted read permission on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    apkFile
                )
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                uri = Uri.fromFile(apkFile)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        }
    }
}
