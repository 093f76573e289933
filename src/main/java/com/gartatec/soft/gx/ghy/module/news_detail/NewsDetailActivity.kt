/*
 * Shows a news or resource page in an AgentWeb-hosted WebView, with a native title bar, like,
 * collect, comment and share buttons, and a JavaScript bridge for the page. initData reads resId,
 * title and url from the intent. init then builds the URL, adding the login token only for the
 * app's own hosts, and loads it. It also fetches resource info when resId is non-empty. The
 * WebViewClient keeps url set to the page now loading, and the bridge checks it through onAppHost
 * before handing out the token, user id or member card. Permission-gated helpers save long-pressed
 * images, run share actions and serve the page's file chooser, whose callback waits in
 * uploadMessageAboveL until onActivityResult answers it.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.net.http.SslError
import android.os.Environment
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.MyLog
import com.custom.baselib.utils.singleClick
import com.facebook.fresco.helper.photoview.PhotoX
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.CustomSettings
import com.gartatec.soft.gx.ghy.common.GlideEngine
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.information.InformationListActivity
import com.gartatec.soft.gx.ghy.module.main_my.UserInfo
import com.gartatec.soft.gx.ghy.module.service_contribution.ContributionActivity
import com.gartatec.soft.gx.ghy.module.service_solicitation_activity.SolicitationActivity
import com.gartatec.soft.gx.ghy.module.service_solicitation_activity.SolicitationActivityDetailActivity
import com.google.gson.Gson
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

/**
 * 资讯详情
 */
class NewsDetailActivity : BaseActivityImpl() {

    /**
     * Resource id from KEY_ID. When it is empty, init and refreshOperateData never fetch resource
     * info. It is internal so package-level actions and listeners given this activity can read it.
     */
    internal var resId = ""
    /**
     * Used only once, to set the first title in init. The page can replace that title later
     * through the bridge's setTitle.
     */
    private var topTitle = ""
    // 当前主页面的地址，桥接方法在后台线程读取
    @Volatile
    private var url = ""

    /**
     * Null until init runs. Every use is a safe call, so lifecycle callbacks that arrive before
     * init do nothing.
     */
    internal var agentWeb: AgentWeb? = null

    /**
     * Not assigned anywhere in this class and starts as null.
     */
    internal var resourceInfo: ResourceInfo? = null

    override fun getContentRes(): Int {
        return R.layout.layout_news_detail
    }

    override fun isShowBack(): Boolean {
        return true
    }

    /**
     * Missing extras become "", so later isNotEmpty, startsWith and contains checks need no null
     * handling. The EventBus registration made here is removed in onDestroy.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        resId = intent.getStringExtra(KEY_ID) ?: ""
        topTitle = intent.getStringExtra(KEY_TITLE) ?: ""
        url = intent.getStringExtra(KEY_URL) ?: ""
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        setTitleVisible(false)
        // Titles longer than 8 characters are cut. For example, "ABCDEFGHIJ" becomes "ABCDEFGH..",
        // while a title of 8 or fewer characters shows unchanged.
        if (topTitle.length > 8) {
            setNewsTitle("${topTitle.substring(0, 8)}..")
        } else {
            setNewsTitle(topTitle)
        }

        // getUrl() runs before go() and rewrites the url field, which may add the token. Page
        // scripts reach H5Interface under the name gxunionObject.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById<FrameLayout>(R.id.fl_container), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(resources.getColor(R.color.red_color), 2)
                .setAgentWebWebSettings(CustomSettings())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1) // 不用默认错误页面
                .addJavascriptInterface("gxunionObject", H5Interface(this))
                .setWebChromeClient(MyWebChromeClient())
                .setWebViewClient(wbClient)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(getUrl())
        agentWeb?.webCreator?.webView?.let { webView ->

            webView.setDownloadListener { urlNow: String, _: String?, _: String?, _: String?, _: Long ->
                val uri = Uri.parse(urlNow)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

            // These names are interfaces that older system WebViews register on their own.
            // Removing them keeps them away from page scripts.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }


        if (resId.isNotEmpty()) {
            getResourceInfo()
        }

        initListener()
        // Only the part before "?" is logged, so the token query that getUrl appends does not
        // reach the log.
        MyLog.d("加载的h5地址:${url.substringBefore("?")}")
    }

    /**
     * This is a property initializer, so it already exists when init passes it to AgentWeb, even
     * though it is declared after init.
     */
    private val wbClient = object : WebViewClient() {
        // tel links open the dialer. Document or apk suffixes and non-http schemes go to external
        // apps, and other http(s) links load in this WebView. Every non-empty URL returns true, so
        // the WebView never navigates on its own. An empty URL returns false and is left to the
        // WebView.
        override fun shouldOverrideUrlLoading(view: WebView?, req: WebResourceRequest?): Boolean {

            MyLog.d("shouldOverrideUrlLoading toString : " + req?.url?.toString())
            val strNowUrl = req?.url?.toString()

            if (strNowUrl.isNullOrEmpty()) {
                return false
            }

            if (strNowUrl.startsWith("tel")) {    //打电话

                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(strNowUrl))
                startActivity(intent)
            } else if ((checkUrl(strNowUrl) || !strNowUrl.startsWith("http"))) {    //交给其他应用打开
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strNowUrl))
                    //如果是高德地图
                    if (strNowUrl.contains("amapuri://")) {
                        // amapuri links are pinned to one map app's package. If that app is
                        // missing, startActivity throws and the catch below swallows the error.
                        intent.setPackage("com.autonavi.minimap")
                    }
                    startActivity(intent)
                } catch (ignored: Exception) { //没有应用可以打开
                }
            } else {
                // The link loads in the same WebView, so the back button and agentWeb.back() can
                // return to the previous page.
                view?.loadUrl(strNowUrl)
            }

            return true
        }

        override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
            super.onPageStarted(view, pageUrl, favicon)
            // Tracks the page actually being shown, not the URL first requested. Once the user
            // navigates off the app's hosts, onAppHost turns false and the bridge stops returning
            // the token and user data.
            url = pageUrl ?: ""
        }

        // Cancelling stops the load, and the page never proceeds past a bad certificate.
        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
            // 证书校验失败时不继续加载
            sslErrorHandler?.cancel()
        }
    }


    private inner class MyWebChromeClient : WebChromeClient() {

        /**
         * Returning true means this activity must answer the callback itself. The
         * permission-denied branches in choosePhoto and onActivityResult do that.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            uploadMessageAboveL = filePathCallback
            choosePhoto()
            return true
        }

    }

    /**
     * The match is case-sensitive, so ".PDF" or ".Apk" does not match and such links load inside
     * the WebView.
     */
    private fun checkUrl(url: String): Boolean {
        return  url.endsWith(".apk") ||
                url.endsWith(".pdf") ||
                url.endsWith(".xls") ||
                url.endsWith(".docx") ||
                url.endsWith(".xlsx") ||
                url.endsWith(".pptx")
    }

    private fun permissionDenied() {
        toastError("没有文件读写权限!")
    }

    private fun getUrl(): String {
        MyLog.d("传入的 url:$url")
        // 登录凭证只带给本应用自己的域名
        val appHost = isAppHost(url)

        if (url.contains("{0}")) {
            // This writes back to the field, so onAppHost sees the rewritten URL until
            // onPageStarted replaces it.
            url = url.replace("{0}", if (appHost) App.instance.getToken() else "")
                    .replace("{1}", "")
        }

        if (appHost) url = if (url.contains("?"))
            "$url&token=${App.instance.getToken()}"
        else
            "$url?token=${App.instance.getToken()}"
        MyLog.d("展示的 url:${url.substringBefore("?")}")
        return url
    }

    /**
     * The WebView is paused before the activity and resumed before super.onResume, which keeps it
     * in step with the activity lifecycle.
     */
    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    /**
     * The WebView is released first, then the EventBus subscription registered in initData is
     * dropped.
     */
    override fun onDestroy() {
        //进行WebView的资源释放
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The back key first walks the WebView history and closes the screen only when no history
     * remains.
     */
    override fun onBackPressed() {
        //进行WebView的返回处理
        if (agentWeb?.back() == false) {
            finish()
        }
    }


    /**
     * Launched in this activity's coroutine scope. If the action throws, the exception goes to
     * CustomExceptionHandler with ResourceInfoErrorHandler, and the hideLoading call below is not
     * reached.
     */
    private fun getResourceInfo(): Job = launch(CustomExceptionHandler(ResourceInfoErrorHandler)) {
        showLoading()
        GetResourceInfoAction(this@NewsDetailActivity)(this)
        hideLoading()
    }


    /**
     * pos is passed through to saveFile, where 1 also registers the file with the media scanner. A
     * denial shows the no-permission toast through choosePhotoFailed.
     */
    internal fun downloadFileToSdCard(imgstr: String, pos: Int) {
        withPermissionsCheck(
                permissions = *arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                onShowRationale = ::requestPermission,
                onPermissionDenied = ::choosePhotoFailed,
                onNeverAskAgain = ::choosePhotoFailed,
                requiresPermission = DownloadFileToSdCardAction(this, imgstr, pos))
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1, and use closes both streams.
     * The name is always "<current millis>.png" in the external storage root, whatever the image
     * format.
     */
    internal suspend fun saveFile(inputStream: InputStream, pos: Int) {
        val sdCardDir = Environment.getExternalStorageDirectory()
        val pic = sdCardDir.absolutePath + "/${System.currentTimeMillis()}.png"
        val file = File(pic)
        val parentFile = file.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdir()
            file.createNewFile()
        }
        val buffer = ByteArray(1024)
        val fos = FileOutputStream(file)
        fos.use {
            inputStream.use {
                while (true) {
                    val len = it.read(buffer)
                    if (-1 == len) break
                    fos.write(buffer, 0, len)
                }
            }
        }
        // Toasts and hideLoading must run on the main thread, so the work switches there after the
        // blocking copy.
        withContext(Dispatchers.Main) {
            toastNormal("保存成功")
            if (pos == 1) {
                refreshSystemImg(file)
            }
            hideLoading()
        }
    }

    /**
     * Both MIME types are passed for the single path, and the scan completion callback is ignored.
     */
    private fun refreshSystemImg(file: File) {
        val type = arrayOf("image/jpeg", "image/png")
        MediaScannerConnection.scanFile(mContext, arrayOf(file.absolutePath), type) { _, _ -> }
    }

    /**
     * action runs only after both storage permissions are granted. A denial or never-ask-again
     * only shows a toast.
     */
    internal fun doShare(action: () -> Unit) {
        withPermissionsCheck(
                permissions = *arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                onShowRationale = ::requestPermission,
                onPermissionDenied = ::permissionDenied,
                onNeverAskAgain = ::permissionDenied) {
            action.invoke()
        }
    }

    private fun requestPermission(request: PermissionRequest) {
        // The request proceeds at once, without showing any rationale to the user.
        request.proceed()
    }


    //==============================================================================================
    // 接收H5交互
    class H5Interface(context: Context) {

        /**
         * The cast throws if given any other Context. init constructs this class only with the
         * activity itself.
         */
        private val activity: NewsDetailActivity = context as NewsDetailActivity

        /**
         * 获取登录后的唯一凭证
         */
        @JavascriptInterface
        fun getLoginToken(): String {
            // Returns the token only when the current page is on an app host and the user is
            // logged in, otherwise "". Like the other bridge methods, this is called off the main
            // thread, which is why url is read as a volatile field.
            return if (activity.onAppHost() && activity.checkLogin()) {
                App.instance.getToken()
            } else {
                ""
            }
        }

        /**
         * 获取用户的 ID
         */
        @JavascriptInterface
        fun getID(): String {
            // Pages on foreign hosts get "" instead of the user id.
            return if (activity.onAppHost()) App.instance.userId else ""
        }


        /**
         * 获取会员卡号
         */
        @JavascriptInterface
        fun getMemberCard(): String {
            // Returns "" for foreign hosts and also when the user info or member info is missing.
            return if (activity.onAppHost()) App.instance.myUserInfo?.memberInfo?.memberCard ?: "" else ""
        }


        /**
         * 是否已经登录
         */
        @JavascriptInterface
        fun isLogin(): Boolean {
            // Unlike the token getters, this has no host check, so any page can learn the login
            // state.
            return activity.checkLogin()
        }

        /**
         * 设置标题
         */
        @JavascriptInterface
        fun setTitle(title: String) {
            // Posted to the UI thread because bridge calls arrive off the main thread. No
            // 8-character cut is applied here, unlike in init.
            activity.runOnUiThread { activity.setNewsTitle(title) }
        }

        /**
         * 打开新闻详情
         */
        @JavascriptInterface
        fun openNewsDetail(id: String, title: String, url: String) {
            // Opens another instance of this screen. That instance's getUrl decides separately
            // whether the new URL gets the token.
            start(activity, id, title, url)
        }

        /**
         * 关闭页面
         */
        @JavascriptInterface
        fun finishPage() {
            // Ends this screen directly, skipping the WebView history walk that the back button
            // does.
            activity.finish()
        }

        /**
         * 更新个人消息
         */
        @JavascriptInterface
        fun updateUserInfo(content: String) {
            // Foreign pages are ignored silently. content is parsed as UserInfo JSON and replaces
            // the app-wide user info.
            if (!activity.onAppHost()) return
            val userInfo = Gson().fromJson(content, UserInfo::class.java)
            App.instance.updateUserInfo(userInfo)
        }


        @JavascriptInterface
        fun openNewsList(id: String, title: String) {
            // InformationListActivity.start takes the title before the id, with "" as the last
            // argument.
            InformationListActivity.start(activity, title, id, "")
        }


        /**
         * 是否认证了
         */
        @JavascriptInterface
        fun isMember(): Boolean {
            return activity.checkRz()
        }

        /**
         *投稿
         */
        @JavascriptInterface
        fun openManuscript() {
            activity.start(ContributionActivity::class.java)
        }

        /**
         * 打开活动征集列表
         */
        @JavascriptInterface
        fun openActivityList() {
            activity.start(SolicitationActivity::class.java)
        }

        /**
         * 打开活动征集详情
         */
        @JavascriptInterface
        fun openActivityDetail(id: String) {
            // Any exception from starting the detail screen is printed and does not reach the
            // page.
            try {
                SolicitationActivityDetailActivity.start(activity, id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 展示大图
         */
        @JavascriptInterface
        fun showImages(imgArray: String, pos: Int) {
            try {
                // Example: '["a.jpg","b.jpg"]' with pos 1 opens the viewer on b.jpg. A null entry
                // becomes "" through optString. Invalid JSON throws JSONException, which the catch
                // prints.
                val jsonArray = JSONArray(imgArray)
                val list = ArrayList<String>()
                (0 until jsonArray.length()).forEach {
                    list.add(jsonArray.optString(it))
                }

                PhotoX.with(activity)
                        .enabledAnimation(false)
                        .setPhotoStringList(list)
                        .setCurrentPosition(pos)
                        .start()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }


    /** 当前页面是否在本应用的域名下，只有这样的页面能取得登录凭证和用户信息 */
    private fun onAppHost() = isAppHost(url)

    private fun setNewsTitle(content: String) {
        // Writes to the custom title view. The base title bar is hidden in init.
        findViewById<TextView>(R.id.news_detail_title).text = content
    }

    private fun initListener() {

        // Every button listener gets its view, the activity and 800L, the same value that the
        // close and back singleClick calls use below.
        findViewById<ImageView>(R.id.news_zan).run { setOnClickListener(ZanClickListener(this, 800L, this@NewsDetailActivity)) }

        findViewById<ImageView>(R.id.news_collect).run { setOnClickListener(CollectClickListener(this, 800L, this@NewsDetailActivity)) }

        findViewById<ImageView>(R.id.news_comment).run { setOnClickListener(CommentClickListener(this, 800L, this@NewsDetailActivity)) }

        findViewById<TextView>(R.id.news_comment_tv).run { setOnClickListener(CommentPopClickListener(this, 800L, this@NewsDetailActivity)) }

        findViewById<ImageView>(R.id.news_detail_close).singleClick(800L) {
            finish()
        }

        findViewById<ImageView>(R.id.news_detail_back).singleClick(800L) {
            //进行WebView的返回处理
            if (agentWeb?.back() == false) {
                finish()
            }
        }

        findViewById<ImageView>(R.id.news_detail_share).run { setOnClickListener(NewsDetailShareClickListener(this, 800L, this@NewsDetailActivity)) }

        // 长按保存图片
        agentWeb?.webCreator?.webView?.apply {
            // UNKNOWN_TYPE returns false so the WebView's default long-press handling runs. Images
            // are saved with pos 1, so they also get a media scan. Other hit types are consumed
            // and do nothing.
            setOnLongClickListener {
                val result = hitTestResult
                if (result.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return@setOnLongClickListener false
                }
                if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                    result.extra?.let { downloadFileToSdCard(it, 1) }
                }
                true
            }
        }


    }


    /**
     * 更新信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOperateData(event: EventType) {
        // Reloads resource info on the REFRESH_NEWS_DETAIL_IS_SHUT event, on the main thread. Like
        // init, it skips the reload when resId is empty.
        when {
            event.eventType == MyConstants.REFRESH_NEWS_DETAIL_IS_SHUT -> {
                if (resId.isNotEmpty()) {
                    getResourceInfo()
                }
            }
        }
    }


    //=========================以下是文件上传========================================================
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    private fun choosePhoto() {
        // On denial the pending chooser callback gets null, so the page's file input is released.
        // Otherwise the picker allows exactly one image, offers the camera, compresses the image
        // and returns through onActivityResult with CHOOSE_REQUEST.
        withPermissionsCheck(
                permissions = *arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                onShowRationale = ::requestPermission,
                onPermissionDenied = { choosePhotoFailed(); uploadMessageAboveL?.onReceiveValue(null) },
                onNeverAskAgain = { choosePhotoFailed(); uploadMessageAboveL?.onReceiveValue(null) }) {

            PictureSelector.create(this@NewsDetailActivity)
                    .openGallery(PictureMimeType.ofImage()) // 选择图片 全部传入ofAll() 图片.ofImage() 视频.ofVideo() 音频.ofAudio()
                    .imageEngine(GlideEngine.createGlideEngine()) // Glide加载引擎
                    .maxSelectNum(1) // 可选择图片的数量
                    .minSelectNum(1) // 最小选择数量
                    .isCamera(true)
                    .imageSpanCount(4)
                    .isPreviewImage(true)
                    .isCompress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { //处理点击相册的图片
        // A non-OK result answers the chooser with null. An OK result with another request code
        // leaves the callback untouched.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (null == uploadMessageAboveL) {
                        return
                    }
                    val uriList = ArrayList<Uri>()
                    for (i in selectList.indices) {
                        // compressPath is used because the picker was opened with
                        // isCompress(true).
                        uriList.add(Uri.fromFile(File(selectList[i].compressPath)))
                    }
                    uploadMessageAboveL?.onReceiveValue(uriList.toTypedArray())
                }
            }
        } else {
            uploadMessageAboveL?.onReceiveValue(null)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun choosePhotoFailed() {
        toastError("没有文件读写权限!")
    }

    companion object {
        /**
         * Extra keys are written by start and read back in initData.
         */
        const val KEY_ID = "news_id"
        const val KEY_TITLE = "news_title"
        const val KEY_URL = "news_url"

        /** 地址是否在本应用的 H5 或接口域名下，或是服务页为会员打开的劳模、心理关爱页面 */
        fun isAppHost(url: String): Boolean = App.instance
                .run { listOf(getH5DoMainUrl(), getDoMainUrl(), getPHPDoMainUrl(), "https://h5.service-portal.example:8843/") }
                .any { url.startsWith(Uri.parse(it).run { "$scheme://$authority/" }) }

        /**
         * 启动该界面
         */
        fun start(context: Context, id: String?, title: String?, url: String?) {
            // Null arguments are stored as null extras, which initData turns into "".
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_URL, url)
            context.startActivity(intent)
        }
    }

}
