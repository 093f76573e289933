/*
 * Runs a QR scanner that returns one decoded result to the calling screen and then closes. Text
 * can come from the live camera view's read callback or from one gallery image decoded on the io
 * context. Both paths end in codeRead, which puts SCAN_DATA and SCAN_TYPE into the result intent,
 * sets RESULT_OK and finishes. The camera is started in onResume and stopped in onPause, and
 * isOpen holds the torch state for the light button.
 */
package com.gartatec.soft.gx.ghy.module.main_scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Checkable
import android.widget.ImageView
import com.custom.baselib.network.CustomExceptionHandler
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.GlideEngine
import com.gartatec.soft.gx.ghy.common.QRCodeDecoder
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

/**
 * 二维码扫描
 */
class QRCodeActivity : BaseActivityImpl(),
    QRCodeReaderView.OnQRCodeReadListener {

    companion object {
        const val SCAN_CODE = 20001
        const val SCAN_DATA = "scan_data"
        //请求code类型（1：值  2：空）
        const val SCAN_TYPE = "scan_type"
        /**
         * codeRead sends TYPE_VALUE with non-empty text, and TYPE_EMPTY when the text is empty or
         * null.
         */
        const val TYPE_VALUE = 1
        const val TYPE_EMPTY = 2
    }

    override fun getContentRes(): Int {
        return R.layout.layout_qrcode
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun initData() {

    }

    /**
     * isOpen starts as false, so the first accepted click on the light button calls
     * setTorchEnabled(true). Each later accepted click flips the flag and swaps the icon.
     */
    internal var isOpen = false

    override fun init() {
        setTitleVisible(false)
        findViewById<QRCodeReaderView>(R.id.qr_code_view).setOnQRCodeReadListener(this)
        findViewById<QRCodeReaderView>(R.id.qr_code_view).setQRDecodingEnabled(true)
        // The reader refocuses every 2000 ms.
        findViewById<QRCodeReaderView>(R.id.qr_code_view).setAutofocusInterval(2000L)
        findViewById<QRCodeReaderView>(R.id.qr_code_view).setTorchEnabled(true)
        findViewById<QRCodeReaderView>(R.id.qr_code_view).setFrontCamera()
        findViewById<QRCodeReaderView>(R.id.qr_code_view).setBackCamera()

        //动画效果-扫描线
        val scanIv = findViewById<ImageView>(R.id.scan_line)
        // The line moves from the top (0) to 90% of the parent's height over 3000 ms. It jumps
        // back to the top and repeats forever.
        val mAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f
        )
        mAnimation.duration = 3000
        mAnimation.repeatCount = Animation.INFINITE
        mAnimation.repeatMode = Animation.RESTART
        mAnimation.interpolator = LinearInterpolator()
        scanIv.animation = mAnimation

        // 防重复点击：800ms 内只响应一次
        val openLightIv = findViewById<ImageView>(R.id.open_light_iv)
        openLightIv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is stored on each view and changes only when a click is accepted. For
            // example, after a click at 1000 ms, a click at 1500 ms is ignored (500 ≤ 800), and
            // one at 1900 ms is accepted (900 > 800). A Checkable view would skip this time check.
            if (currentTimeMillis - openLightIv.lastClickTime > 800 || openLightIv is Checkable) {
                openLightIv.lastClickTime = currentTimeMillis
                if (!isOpen) {
                    findViewById<QRCodeReaderView>(R.id.qr_code_view).setTorchEnabled(true)
                    isOpen = true
                    findViewById<ImageView>(R.id.open_light_iv).setImageResource(R.mipmap.qr_code_light_open)
                } else {
                    findViewById<QRCodeReaderView>(R.id.qr_code_view).setTorchEnabled(false)
                    isOpen = false
                    findViewById<ImageView>(R.id.open_light_iv).setImageResource(R.mipmap.qr_code_light_unopen)
                }
            }
        }

        val topBack = findViewById<ImageView>(R.id.top_back)
        topBack.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - topBack.lastClickTime > 800 || topBack is Checkable) {
                topBack.lastClickTime = currentTimeMillis
                finish()
            }
        }

        val photoIv = findViewById<ImageView>(R.id.iv_photo)
        photoIv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - photoIv.lastClickTime > 800 || photoIv is Checkable) {
                photoIv.lastClickTime = currentTimeMillis
                takePhoto()
            }
        }
    }

    /**
     * 扫码结果回调
     */
    override fun onQRCodeRead(text: String?, points: Array<PointF>?) {
        // A null read becomes "", so codeRead reports it as TYPE_EMPTY.
        codeRead(text ?: "")
    }

    /**
     * The reader can call back many times. The lock and the isFinishing check let only the first
     * call set a result, and every later call returns early.
     */
    @Synchronized
    private fun codeRead(codeText: String) {
        if (isFinishing) {
            return
        }
        val result = Intent()
        if (!TextUtils.isEmpty(codeText)) {
            result.putExtra(SCAN_DATA, codeText)
            result.putExtra(SCAN_TYPE, TYPE_VALUE)
        } else {
            // When nothing was decoded, SCAN_DATA carries this user-facing message instead of code
            // text.
            result.putExtra(SCAN_DATA, "该图片内没有可识别的二维码")
            result.putExtra(SCAN_TYPE, TYPE_EMPTY)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The camera runs only while the screen is in the foreground, and onPause stops it again.
        findViewById<QRCodeReaderView>(R.id.qr_code_view).startCamera()
    }

    override fun onPause() {
        super.onPause()
        findViewById<QRCodeReaderView>(R.id.qr_code_view).stopCamera()
    }


    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    /**
     * 从相册选择图片
     */
    private fun takePhoto() {
        // When a rationale is needed, the request proceeds at once with no prompt. If the
        // permission is denied or blocked for good, only a toast is shown. The gallery opens only
        // when the permission is granted.
        withPermissionsCheck(Manifest.permission.READ_EXTERNAL_STORAGE,
            onShowRationale = { request ->
                requestPermission(
                    request
                )
            },
            onPermissionDenied = { takePhotoFailed() },
            onNeverAskAgain = { takePhotoFailed() }) {
            // Exactly one image is chosen, with no camera entry. The pick comes back to
            // onActivityResult under CHOOSE_REQUEST.
            PictureSelector.create(this@QRCodeActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isCamera(false)
                .isPreviewImage(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    private fun takePhotoFailed() {
        toastError("没有文件读取权限")
    }

    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the pick is cancelled, nothing happens and the screen keeps scanning.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                // 图片选择
                val selectList = PictureSelector.obtainMultipleResult(data)
                // The handler is empty, so if decoding throws, the error is dropped and no result
                // is set. Reading selectList[0] depends on minSelectNum(1).
                launch(CustomExceptionHandler { }) {
                    val result = withContext(io) {
                        QRCodeDecoder.syncDecodeQRCode(selectList[0].path)
                    }
                    codeRead(result ?: "")
                }
            }
        }
    }
}
