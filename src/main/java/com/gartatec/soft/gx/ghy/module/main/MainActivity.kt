/*
 * Runs a five-page screen with a bottom tab bar. A ViewPager2, with swiping turned off, holds the
 * pages that initData builds, and a DslTabLayout made of inflated tab views drives it through
 * ViewPager2Delegate. init needs initData to have run first, because init reads the lateinit
 * fragments list. Tab styling is kept by hand in tabChange, which recolors the old and new tab and
 * stores the new index in lastPos. Both a user's tab selection and the separate center ImageView
 * click go through tabChange. init also starts side tasks: the update check, a record call, the
 * step refresh, push-payload navigation and loading the home attention text.
 */
package com.gartatec.soft.gx.ghy.module.main

import android.Manifest
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import cn.calnevan.step.lib.stepcounter.YbbStep
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.adapter.PagerAdapter
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.main_center.CenterFragment
import com.gartatec.soft.gx.ghy.module.main_my.MyFragment
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.module.tab_jz.JzFragment
import com.gartatec.soft.gx.ghy.module.tab_main.HomeParentModel
import com.gartatec.soft.gx.ghy.module.tab_main.MainFragment
import com.gartatec.soft.gx.ghy.module.tab_service.ServiceFragment
import com.gartatec.soft.gx.ghy.module.version.UpdateUtils
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class MainActivity : BaseActivityImpl() {

    /**
     * Filled by initData in the same order as titles and the icon arrays, so one index names the
     * same page, label and icon everywhere; index 2 is the center page.
     */
    private lateinit var fragments: ArrayList<Fragment>

    private val titles = arrayOf("首页", "矩阵", "服务卡", "服务", "我的")

    /**
     * Entry 2 reuses the first tab's icon, but getTab hides the center tab's icon and tabChange
     * never sets it, so that entry is never visible.
     */
    private val imgResNormal = intArrayOf(
        R.mipmap.main_tab1_normal,
        R.mipmap.main_tab2_normal,
        R.mipmap.main_tab1_normal,
        R.mipmap.main_tab4_normal,
        R.mipmap.main_tab5_normal
    )

    private val imgResSelect = intArrayOf(
        R.mipmap.main_tab1_press,
        R.mipmap.main_tab2_press,
        R.mipmap.main_tab1_press,
        R.mipmap.main_tab4_press,
        R.mipmap.main_tab5_press
    )

    /**
     * Lazy, so it is built on first use in init, once mContext and supportFragmentManager can be
     * read.
     */
    private val updateUtils: UpdateUtils by lazy {
        UpdateUtils(mContext, supportFragmentManager)
    }

    /**
     * Kept as a field so homeRefreshCallback reaches the same instance that sits at page 0.
     */
    private val mainFragment: MainFragment by lazy { MainFragment() }

    override fun getContentRes(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        fragments = arrayListOf()
        fragments.add(mainFragment)
        fragments.add(JzFragment())
        fragments.add(CenterFragment())
        fragments.add(ServiceFragment())
        fragments.add(MyFragment())
    }


    override fun init() {
        setTitleVisible(false)
        //初始化底部导航
        initIndicator()
        //初始化Fragment
        findViewById<ViewPager2>(R.id.main_vp).offscreenPageLimit = fragments.size
        findViewById<ViewPager2>(R.id.main_vp).adapter = PagerAdapter(this, fragments)
        // Pages change only through the tab bar or the center button, never by swiping.
        findViewById<ViewPager2>(R.id.main_vp).isUserInputEnabled = false
        ViewPager2Delegate.install(
            findViewById<ViewPager2>(R.id.main_vp), findViewById<DslTabLayout>(R.id.main_indicator)
        )
        //检查更新
        updateUtils.checkUpdate(this, { downLoadApk(it) }, {})
        //记录中间页
        addRecord()
        //更新账羊微信运动步数
        updateXXPStep()
        //点击中心Tab
        tabCenterClick()
        //推送跳转
        pushJump()
        //获取首页更多文案
        queryHomeAttentionWord()
    }

    private fun initIndicator() {
        val dslTabLayout = findViewById<DslTabLayout>(R.id.main_indicator)
        dslTabLayout.itemIsEquWidth = true
        dslTabLayout.drawIndicator = false
        // Adds one tab view per title, so the tab layout's child index equals the tab index.
        for ((index, _) in titles.withIndex()) {
            dslTabLayout.addView(getTab(index))
        }
        dslTabLayout.configTabLayoutConfig {
            tabEnableIcoColor = false
            // Only a user picking a different tab moves the pager and restyles; reselecting the
            // current tab or a programmatic selection does nothing here.
            onSelectIndexChange = { fromIndex, selectList, reselect, fromUser ->
                if (fromUser && !reselect) {
                    val toIndex = selectList.first()
                    findViewById<ViewPager2>(R.id.main_vp).setCurrentItem(toIndex, false)
                    tabChange(fromIndex, toIndex)
                }
            }
        }
    }

    /**
     * Index of the tab last styled as selected; starts at 0 to match getTab, and tabCenterClick
     * passes it as fromIndex.
     */
    internal var lastPos = 0

    //Tab切换
    internal fun tabChange(fromIndex: Int, toIndex: Int) {
        //未选中
        val dslTabLayout = findViewById<DslTabLayout>(R.id.main_indicator)
        // Gets the tab view by child position, which matches the order getTab views were added.
        val viewNormal = dslTabLayout[fromIndex]
        // The center tab has a hidden icon, so only its text color is reset.
        if (fromIndex != 2) {
            //非中间Tab
            viewNormal.findViewById<TextView>(R.id.tab_tv).setTextColor(Color.parseColor("#D0D2D5"))
            viewNormal.findViewById<ImageView>(R.id.tab_iv)
                .setImageResource(imgResNormal[fromIndex])
        } else {
            //中间Tab只改文字颜色
            viewNormal.findViewById<TextView>(R.id.tab_tv).setTextColor(Color.parseColor("#D0D2D5"))
        }

        //选中
        val viewSelect = findViewById<DslTabLayout>(R.id.main_indicator)[toIndex]
        // Same rule for the newly selected tab: the center tab gets the theme text color but no
        // icon change.
        if (toIndex != 2) {
            viewSelect.findViewById<TextView>(R.id.tab_tv)
                .setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
            viewSelect.findViewById<ImageView>(R.id.tab_iv)
                .setImageResource(imgResSelect[toIndex])
        } else {
            //中间Tab只改文字颜色
            viewSelect.findViewById<TextView>(R.id.tab_tv)
                .setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
        }
        lastPos = toIndex
    }

    /**
     * Inflated with no parent, so the tab layout supplies layout params when the view is added;
     * tab 0 starts in the selected style.
     */
    private fun getTab(index: Int): View {
        val tabView: View = layoutInflater.inflate(R.layout.layout_main_tab, null)
        val tabTv: TextView = tabView.findViewById(R.id.tab_tv)
        val tabIv: ImageView = tabView.findViewById(R.id.tab_iv)
        //图片处理
        if (index == 2) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            tabIv.visibility = View.INVISIBLE
        } else {
            tabIv.visibility = View.VISIBLE
        }
        if (index == 0) {
            tabTv.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
            tabIv.setImageResource(imgResSelect[0])
        } else {
            tabTv.setTextColor(Color.parseColor("#D0D2D5"))
            tabIv.setImageResource(imgResNormal[index])
        }
        //文字
        tabTv.text = titles[index]
        return tabView
    }

    ////////////////////////////////////检测更新///////////////////////////////////////////
    private fun downLoadApk(url: String) {
        // The download block runs only after both storage permissions are granted.
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::downLoadApkDenied,
            onNeverAskAgain = ::downLoadApkDenied
        ) {
            updateUtils.downloadApk(this, url)
        }
    }

    private fun requestPermission(request: PermissionRequest) {
        // Continues the permission request right away without showing any rationale UI.
        request.proceed()
    }

    /**
     * Shared by the denied and never-ask-again paths.
     */
    private fun downLoadApkDenied() {
        toastError("没有文件读写权限!")
    }

    /////////////////////////////////记录中间页/////////////////////////////////////
    private fun addRecord() = launch(CustomExceptionHandler { }) {
        // The response is discarded; the call only runs on the io dispatcher.
        withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .addRecord(App.instance.registerId)
        }
    }

    var signStatusModel: HomeParentModel.SignStatusModel? = null

    override fun isShowBack() = false

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    /**
     * Forwards to the page-0 fragment held in mainFragment.
     */
    fun homeRefreshCallback(hasFooterData: Boolean) {
        mainFragment.refreshCallback(hasFooterData)
    }

    /////////////////////////////////////微信运动 账羊步数更新///////////////////////////////////
    private fun updateXXPStep() {
        // Any exception from the step library is printed and swallowed, so init goes on.
        try {
            //账羊步数更新
            YbbStep.share().checkCurStep(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //点击中间Tab
    private fun tabCenterClick() {
        val viewTabCenter = findViewById<ImageView>(R.id.main_center_iv)
        viewTabCenter.setOnClickListener {
            val current = System.currentTimeMillis()
            // Debounce: a click counts only if more than 800 ms passed since the time stored on
            // this view; clicks at 1000 and 1500 ms let only the first through. Checkable views
            // always pass.
            if ((current - it.getLastClickTime() > 800) or (it is Checkable)) {
                it.setLastClickTime(current)
                //Tab切换到中间页
                findViewById<ViewPager2>(R.id.main_vp).setCurrentItem(2, false)
                // The pager is moved directly here rather than through the tab callback, so the
                // restyle uses lastPos as the old tab.
                tabChange(lastPos, 2)
            }
        }
    }

    //推送跳转
    private fun pushJump() {
        try {
            // Expects a JSON string whose extrasKey field holds a second JSON string with mode,
            // id, title and jumpUrl.
            val pushData = intent.getStringExtra("push_data")
            if (pushData.isNullOrEmpty()) return
            val jsonObject = JSONObject(pushData)
            val extrasKey =
                jsonObject.optString("extrasKey") ?: return
            if (extrasKey.isEmpty()) return
            val jsonObjectExt = JSONObject(extrasKey)
            val mode = jsonObjectExt.optString("mode")
            // Any non-empty mode opens the detail screen; the mode's value is not otherwise
            // checked.
            if ((mode ?: "").isNotEmpty()) {
                val msgId = jsonObjectExt.optString("id") ?: ""
                val msgTitle = jsonObjectExt.optString("title")
                val msgUrl = jsonObjectExt.optString("jumpUrl")
                NewsDetailActivity.start(this, msgId, msgTitle, msgUrl)
                // Zero resources turn off the transition animation.
                overridePendingTransition(0, 0)
            }
        } catch (e: Exception) {
            // Malformed JSON throws JSONException, caught here, so a bad payload just skips the
            // navigation.
            e.printStackTrace()
        }
    }

    //获取首页更多文案
    private fun queryHomeAttentionWord() = launch(CustomExceptionHandler { }) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .getHomeAttentionWord()
        }
        // Only the first dictionary entry is used, and the label is shown only when its dictName
        // is non-empty.
        if (result.data!!.isNotEmpty()) {
            val homeWord = result.data!![0]
            if (homeWord.dictName.isNotEmpty()) {
                findViewById<TextView>(R.id.home_page_attention_word_tv).text =
                    homeWord.dictName
                findViewById<TextView>(R.id.home_page_attention_word_tv).visibility = View.VISIBLE
                return@launch
            }
        }
        // Reached when the list is empty or the first dictName is empty, so the label is hidden.
        findViewById<TextView>(R.id.home_page_attention_word_tv).visibility = View.GONE
    }
}
