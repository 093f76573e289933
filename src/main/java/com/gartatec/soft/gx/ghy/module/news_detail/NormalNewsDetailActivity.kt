/*
 * Shows a news or notice page in an AgentWeb view inside fl_container, with its own title bar and
 * close and back buttons. start() passes the title and URL as extras, initData() reads them, and
 * init() shortens the title, builds the web view and loads the address from getUrl(), which adds
 * the login token. wbClient decides which links stay in the web view and which go to other apps.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.custom.baselib.utils.MyLog
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.CustomSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebViewClient

/**
 *新闻公告类的详情页
 */
class NormalNewsDetailActivity : BaseActivityImpl() {
    /**
     * Public so NormalNewsDetailBackClickListener can call back(); it stays null until init()
     * builds it.
     */
    var agentWeb: AgentWeb? = null
    private var topTitle = ""
    private var url = ""

    companion object {
        const val KEY_TITLE = "news_title"
        const val KEY_URL = "news_url"
        fun start(context: Context, title: String?, url: String?) {
            val intent = Intent(context, NormalNewsDetailActivity::class.java)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_URL, url)
            context.startActivity(intent)
        }
    }
    override fun isShowBack(): Boolean= true

    override fun getContentRes(): Int = R.layout.layout_news_detail

    override fun initData() {
        topTitle = intent.getStringExtra(KEY_TITLE) ?: ""
        url = intent.getStringExtra(KEY_URL) ?: ""
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        setTitleVisible(false)
        // Titles longer than 8 characters are cut to 8 and followed by "..", e.g. a 10-character
        // title shows its first 8 characters and then "..".
        if(topTitle.length > 8){
            setNewsTitle(topTitle.substring(0,8) + "..")
        }else{
            setNewsTitle(topTitle)
        }

        // wbClient is set here, so every link followed on the page goes through its
        // shouldOverrideUrlLoading.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.fl_container), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(ContextCompat.getColor(mContext, R.color.red_color),2)
            .setAgentWebWebSettings(CustomSettings())
            .setWebViewClient(wbClient)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .createAgentWeb()
            .ready()
            .go(getUrl())

        findViewById<ImageView>(R.id.news_detail_close).run {
            setOnClickListener(NormalNewsDetailCloseClickListener(this, 800,this@NormalNewsDetailActivity))
        }

        findViewById<ImageView>(R.id.news_detail_back).run {
            setOnClickListener(NormalNewsDetailBackClickListener(this, 800,this@NormalNewsDetailActivity))
        }



    }

    private fun getUrl():String{
        // 登录凭证只带给本应用自己的域名
        val appHost = NewsDetailActivity.isAppHost(url)
        // On the app's own hosts {0} becomes the token, and everywhere else it becomes an empty
        // string; {1} is always removed.
        if(url.contains("{0}")){
            url =  url.replace("{0}",if (appHost) App.instance.getToken() else "")
            url =  url.replace("{1}","")
        }

        // The token is added with & when a query already exists and with ? otherwise, e.g.
        // page?x=1 becomes page?x=1&token=T.
        if(appHost && url.contains("?")){
            url += "&token=${App.instance.getToken()}"
        }else if(appHost){
            url += "?token=${App.instance.getToken()}"
        }

        return url
    }


    /**
     * AgentWeb is paused before the activity's own onPause, and it is resumed and destroyed before
     * super.onResume and super.onDestroy.
     */
    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()

    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    /**
     * The back key walks back through web history first and finishes only when there is no earlier
     * page; while agentWeb is null the press is ignored.
     */
    override fun onBackPressed() {
        agentWeb?.let {
            if (!it.back())
             finish()
        }

    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {
    }


    private val wbClient = object : WebViewClient(){
        // Returning false lets the WebView load the URL itself; every non-empty URL returns true,
        // so the branches below decide alone where it goes.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val loadNewUrl  = request?.url?.toString()
            MyLog.d("loadNewUrl:$loadNewUrl")
            if (loadNewUrl.isNullOrEmpty()) {
                return false
            }
            try {
                when {
                    loadNewUrl.startsWith("tel:", true) -> {
                        //通知打电话
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val data = Uri.parse(loadNewUrl)
                        intent.data = data
                        startActivity(intent)
                    }
                    checkUrl(loadNewUrl) -> {
                        //通知跳转到系统自带游览器。
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val data = Uri.parse(loadNewUrl)
                        intent.data = data
                        startActivity(intent)
                    }
                    loadNewUrl.startsWith("http") -> view?.loadUrl(loadNewUrl)
                    else -> {
                        //通知跳转到系统自带游览器。
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val data = Uri.parse(loadNewUrl)
                        intent.data = data
                        startActivity(intent)
                    }
                }
            }catch (e : Exception){ }
            // Failures, such as no app being able to handle the intent, are swallowed, and the URL
            // still counts as handled.
            return true
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling stops loading any page whose certificate fails the check.
            handler?.cancel()
        }

    }

    private fun setNewsTitle(content: String?){
        findViewById<TextView>(R.id.news_detail_title).run {
            text = content
        }
    }

    private fun checkUrl(url: String): Boolean {
        return (url.endsWith(".apk") || url.endsWith(".pdf")
                || url.endsWith(".xls") || url.endsWith(".docx")
                || url.endsWith(".xlsx") || url.endsWith(".pptx") || url.contains("guipin://"))
    }
}
