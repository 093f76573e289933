/*
 * Drives the home tab: it shows two banners, two grids of column shortcuts, category tabs with
 * paged information lists, and the weather for the current city, and it routes every tap to a web
 * detail screen, a native activity or the step SDK. The city name and code live in two fields.
 * They are seeded from the disk cache in initData and replaced by a one-shot AMap fix, a
 * city-change EventBus event or the manual picker. Each change reruns getHomeData, which updates
 * the label, the home data and the weather together. Pull-to-refresh is handed to the visible page
 * fragment, which reports back through refreshCallback.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cn.calnevan.step.lib.stepcounter.YbbStep

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.DslTabLayoutConfig
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.BaseApplication
import com.custom.baselib.adapter.PagerAdapterFg
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.DensityUtil
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.adapter.ImageTitleAdapter
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.AESUtil
import com.gartatec.soft.gx.ghy.common.CodeCreator
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.ShareUtils
import com.gartatec.soft.gx.ghy.common.dpi
import com.gartatec.soft.gx.ghy.common.getDrawable
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.column_rights_protection.RightsProtectionActivity
import com.gartatec.soft.gx.ghy.module.information.HomeInformationListFragment
import com.gartatec.soft.gx.ghy.module.labor_movement.LaborMovementActivity
import com.gartatec.soft.gx.ghy.module.main_information.IfmMainActivity
import com.gartatec.soft.gx.ghy.module.main_location.LocationActivity
import com.gartatec.soft.gx.ghy.module.main_my.MyCollectActivity
import com.gartatec.soft.gx.ghy.module.main_scan.QRCodeActivity
import com.gartatec.soft.gx.ghy.module.main_search.SearchActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NormalNewsDetailActivity
import com.gartatec.soft.gx.ghy.module.workservice.WorkServiceActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.gartatec.soft.gx.ghy.weight.MyBanner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.indicator.CircleIndicator

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class MainFragment : BaseFragmentImpl() {

    /**
     * Created in initLocationService and released in onDestroyView; every call goes through ?. so
     * nothing happens if the client was never built.
     */
    private var mLocationClient: AMapLocationClient? = null

    private var cityName = "南宁"
    /**
     * Sent to the weather API, and its first four characters go into the weather page link, so it
     * must hold at least four characters.
     */
    internal var cityCode = "450100"

    /**
     * The same list object is given to fragmentAdapter and indexed by pager position in the
     * refresh listener, so tabs, pages and this list must stay index-aligned.
     */
    private var fragments = ArrayList<Fragment>()
    private lateinit var fragmentAdapter: PagerAdapterFg

    /**
     * Click listeners index these lists while the adapters hold copies made by toMutableList, so
     * any reload must replace both in the same order or taps resolve to the wrong item.
     */
    internal lateinit var firstColumnData: List<HomeColumnModel>
    internal lateinit var secondColumnData: List<HomeColumnModel>

    internal lateinit var columnAdapter: MainColumnAdapter
    internal lateinit var column1Adapter: MainColumn1Adapter

    internal var banner: MyBanner<BannerModel, ImageTitleAdapter>? = null
    internal var beltBanner: MyBanner<BannerModel, ImageTitleAdapter>? = null
    private lateinit var topBannerAdapter: ImageTitleAdapter
    private lateinit var beltAdapter: ImageTitleAdapter
    /**
     * The same list is handed to the banner adapter and indexed by the click listener, so updates
     * must go through this list to keep positions matching.
     */
    internal lateinit var topBannerData: MutableList<BannerModel>
    internal lateinit var beltBannerData: MutableList<BannerModel>

    override fun getContentRes(): Int = R.layout.layout_main

    override fun initData() {
        showCustomLoading()
        topBannerData = ArrayList()
        beltBannerData = ArrayList()
        topBannerAdapter = ImageTitleAdapter(topBannerData)
        beltAdapter = ImageTitleAdapter(beltBannerData, false)

        firstColumnData = ArrayList()
        secondColumnData = ArrayList()

        // Built here, before init runs, so the automatic startLocation(1) finds a client to start.
        initLocationService()
        // A missing cache entry returns null and falls back to the default city.
        cityName = CacheDiskStaticUtils.getString("CITY_NAME") ?: "南宁"
        cityCode = CacheDiskStaticUtils.getString("CITY_KEY") ?: "450100"
        requireView().findViewById<TextView>(R.id.tv_main_location).text = cityName

        columnAdapter = MainColumnAdapter(firstColumnData.toMutableList())
        // Reads firstColumnData rather than the adapter's own copy.
        columnAdapter.setOnItemClickListener { adapter, view, position -> columnSkip(firstColumnData[position]) }

        column1Adapter = MainColumn1Adapter(secondColumnData.toMutableList())
        column1Adapter.setOnItemClickListener { adapter, view, position -> column1Skip(secondColumnData[position]) }

        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun init() {
        // initViews binds the adapters created in initData, so that must have run first.
        initViews()
        initListener()
        getHomeData()
        // Posting the location request as a later message lets init return and the views finish
        // setting up before the permission prompt appears.
        Handler().postDelayed({
            startLocation(1)
        }, 1)
    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.main_column_rv).apply {
            layoutManager = GridLayoutManager(mContext, 4)
            adapter = columnAdapter
        }
        // The second grid uses two columns, and ?. skips it if the view is absent.
        requireView().findViewById<RecyclerView>(R.id.main_column1_rv)?.apply {
            layoutManager = GridLayoutManager(mContext, 2)
            adapter = column1Adapter
        }

        // If there is no root view, both banner fields stay null and every later banner call is
        // skipped.
        getRootView()?.apply {
            banner = findViewById(R.id.main_banner)
            setBannerAttribute()
            beltBanner = findViewById(R.id.belt_banner)
            setBeltBannerAttribute()
        }

        initIndicator()
        fragmentAdapter = PagerAdapterFg(this, fragments)
        requireView().findViewById<ViewPager2>(R.id.main_pager).adapter = fragmentAdapter

        CommonUtils.setRefreshAttribute(
            mContext, requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh_layout)
        )
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_main_scan).singleClick(800) {
            startScan()
        }

        requireView().findViewById<TextView>(R.id.tv_main_search).singleClick(800) {
            start(SearchActivity::class.java)
        }

        requireView().findViewById<LinearLayout>(R.id.location_ll).singleClick(800) {
            startLocation(2)
        }

        requireView().findViewById<ConstraintLayout>(R.id.weather_cl).singleClick(800) {
            // Example: cityCode "110100" gives cityId=1101.
            val webUrl = MyUtils.getH5Url("weatherForecast") + "?cityId=${cityCode.substring(0, 4)}"
            NewsDetailActivity.start(mContext, "", "天气预报", webUrl)
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_sign_cl).singleClick(800) {
            NewsDetailActivity.start(mContext, "", "党费管理",
                MyUtils.getH5Url("partyMembership"))
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_msg_cl).singleClick(800) {
            checkLogin {
                NewsDetailActivity.start(mContext, "", "消息中心",
                    MyUtils.getH5Url("messageCenter"))
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_collect_cl).singleClick(800) {
            checkLogin {
                start(MyCollectActivity::class.java)
            }
        }

        // With no pages, getOrNull returns null and the spinner is closed as failed at once;
        // otherwise the page's refresh is expected to call refreshCallback when it finishes.
        requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh_layout)
            .setOnRefreshListener {
                (fragments.getOrNull(requireView().findViewById<ViewPager2>(R.id.main_pager)
                    .currentItem) as HomeInformationListFragment?)?.refresh() ?: it.finishRefresh(false)
            }
    }

    private fun initLocationService() {
        mLocationClient = AMapLocationClient(mContext)
        mLocationClient?.apply {
            // Null locations are dropped.
            setLocationListener { location -> if (location != null) locationCallback(location) }
            val option = AMapLocationClientOption()
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // One-shot mode, so each startLocation call yields a single callback.
            option.isOnceLocation = true
            option.isOnceLocationLatest = true
            setLocationOption(option)
        }
    }

    private fun locationCallback(aMapLocation: AMapLocation) {
        // Continues on any error or on success with a city; a success with an empty city is
        // ignored without a dialog.
        if (aMapLocation.errorCode != 0 || !aMapLocation.city.isNullOrEmpty()) {
            if (aMapLocation.errorCode == 0) {
                // A different city asks the user before switching; the same city is applied
                // directly, which also reloads the data.
                if (cityName != aMapLocation.city) {
                    showHintDialog("温馨提示", "您当前的位置信息已变更，是否切换？", "切换") {
                        locationSuccessCallBack(aMapLocation)
                    }
                } else locationSuccessCallBack(aMapLocation)
            } else showHintDialog("温馨提示", "没有获取到您当前的位置信息", "去选择") {
                // When no fix is obtained, the dialog offers the manual picker (type 2).
                startLocation(2)
            }
        }
    }

    private fun locationSuccessCallBack(aMapLocation: AMapLocation) {
        cityName = aMapLocation.city //城市名称，如：北京市
        // Example: adCode "110105" gives "1101" + "00" = "110100".
        cityCode = aMapLocation.adCode.substring(0, 4) + "00" //城市编码，如：110105 --> 11 + 01 + 05  --》 1101

        // getHomeData reads the fields, so they are assigned first.
        getHomeData()
        // Written to the same keys that initData and changeCityRefresh read back.
        CacheDiskStaticUtils.put("CITY_NAME", aMapLocation.city)
        CacheDiskStaticUtils.put("CITY_KEY", cityCode)
    }

    private fun getHomeData() {
        // The label is refreshed before the requests so it always matches the city being fetched.
        requireView().findViewById<TextView>(R.id.tv_main_location).text = cityName
        getData()
        getWeather()
    }

    @SuppressLint("SetTextI18n")
    private fun getWeather() =
        launch(CustomExceptionHandler { }) {
            fetchWeather()
        }

    // 高德实况天气：lives[0] 的天气现象与气温
    private suspend fun fetchWeather() {
        // The request runs on the io dispatcher and returns the raw body text, which is parsed by
        // hand below.
        val body = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getWeather(cityCode = cityCode).string()
        }
        // Returns without touching the views if "lives" is missing or empty.
        val live = JSONObject(body).optJSONArray("lives")?.optJSONObject(0) ?: return
        val weather = live.optString("weather")
        requireView().findViewById<ImageView>(R.id.iv_weather)
            .setImageResource(MyUtils.getWeatherIcon(mContext, weather))
        // Example: weather "晴" and temperature "25" give "晴 25℃".
        requireView().findViewById<TextView>(R.id.tv_weather).text =
            "$weather ${live.optString("temperature")}℃"
    }

    private fun getData() =
        launch(CustomExceptionHandler { showCustomError() }) {
            loadHomeData()
        }

    private fun startLocationFailed() {
        toastError("定位权限被拒绝")
    }

    internal fun startLocation(type: Int) {
        // The rationale step proceeds straight to the system prompt; denial and never-ask-again
        // both only show a toast.
        withPermissionsCheck(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::startLocationFailed,
            onNeverAskAgain = ::startLocationFailed
        ) {
            // Type 1 starts a one-shot fix; any other value opens the city picker.
            if (1 == type) mLocationClient?.startLocation() else {
                start(LocationActivity::class.java)
            }
        }
    }

    private fun setBannerAttribute() {
        banner?.apply {
            // Height keeps a 750:422 ratio to the screen width. Example: 1080 px gives 1080 * 422
            // / 750 = 607 with integer division.
            layoutParams.height = DensityUtil.getScreenWidth(mContext) * 422 / 750
            setDelayTime(8000)
            setScrollTime(600)
            setAdapter(topBannerAdapter)
            setIndicator(CircleIndicator(mContext))
            setIndicatorSelectedColor(Color.RED)
            setIndicatorNormalColor(Color.WHITE)
            setIndicatorGravity(2)
            setOnBannerListener { _, position -> bannerClickSkip(topBannerData[position]) }
        }
    }

    private fun setBeltBannerAttribute() {
        beltBanner?.apply {
            // Height keeps a 375:100 ratio. Example: 1080 px gives 288.
            layoutParams.height = DensityUtil.getScreenWidth(mContext) * 100 / 375
            setDelayTime(8000)
            setScrollTime(600)
            setAdapter(beltAdapter)
            setOnBannerListener { _, position -> bannerClickSkip(beltBannerData[position]) }
        }
    }

    /**
     * Empty and error retries both show loading and reload everything for the current city.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getHomeData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getHomeData()
    }

    internal fun startScan() {
        withPermissionsCheck(
            android.Manifest.permission.CAMERA,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::startScanFailed,
            onNeverAskAgain = ::startScanFailed
        ) {
            // The result arrives in onActivityResult under SCAN_CODE.
            startActivityForResult(Intent(mContext, QRCodeActivity::class.java),
                QRCodeActivity.SCAN_CODE)
        }
    }

    private fun startScanFailed() {
        toastError("相机访问权限被拒绝")
    }

    private fun requestPermission(request: PermissionRequest) {
        // No rationale UI is shown; the request goes straight to the system dialog.
        request.proceed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeCityRefresh(event: EventType) {
        if (event.eventType == MyConstants.CHANGE_CITY_REFRESH) {
            // Reads the city back from the cache keys, with the same defaults as initData.
            cityName = CacheDiskStaticUtils.getString("CITY_NAME") ?: "南宁"
            cityCode = CacheDiskStaticUtils.getString("CITY_KEY") ?: "450100"
            getHomeData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mLocationClient?.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun columnSkip(cm: HomeColumnModel) {
        // The ids are string keys; an unmatched id does nothing.
        when (cm.id) {
            "100" -> checkLogin {
                NewsDetailActivity.start(mContext, "", cm.name, MyUtils.getH5Url("initiate"))
            }
            "200" -> NewsDetailActivity.start(mContext, "", cm.name, MyUtils.getPHPUrl("s=/w1/Lamor/Wap/index.html"))
            "300" -> checkLogin {
                NormalNewsDetailActivity.start(mContext, cm.name, BaseApplication.baseApp.getDoMainUrl() + "user/learn/client/login")
            }
            "400" -> NewsDetailActivity.start(mContext, "", cm.name, MyUtils.getH5Url("blindDate"))
            "500" -> checkLogin {
                // This entry opens AppConfig.HandPrize and does not use cm.name as a title.
                NormalNewsDetailActivity.start(mContext, "", AppConfig.HandPrize)
            }
            "600" -> NewsDetailActivity.start(mContext, "", cm.name, MyUtils.getPHPUrl("s=/w1/Job/Wap/index"))
            "700" -> start(RightsProtectionActivity::class.java)
            "800" -> start(WorkServiceActivity::class.java)
            "900" -> ColumnSkipAction(this).invoke()
        }
    }

    private fun column1Skip(cm: HomeColumnModel) {
        when (cm.id) {
            "1001" -> checkLogin { start(IfmMainActivity::class.java) }
            "1002" -> NewsDetailActivity.start(mContext, "", cm.name, MyUtils.getH5Url("LUservice"))
            "1003" -> checkLogin {
                NewsDetailActivity.start(mContext, "", cm.name,
                    MyUtils.getH5Url("actInteract"))
            }
            "1004" -> start(LaborMovementActivity::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful scans that return data are handled.
        if (requestCode == QRCodeActivity.SCAN_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A missing SCAN_DATA extra becomes an empty string.
            val scanData = data.getStringExtra(QRCodeActivity.SCAN_DATA) ?: ""
            val scanType = data.getIntExtra(QRCodeActivity.SCAN_TYPE, QRCodeActivity.TYPE_EMPTY)
            when(scanType) {
                QRCodeActivity.TYPE_VALUE -> {
                    // The order of checks matters: the two substring matches are tested before the
                    // host check, and anything unmatched opens as a plain web page.
                    if (scanData.contains("reservationApplyManager")) {
                        checkSignStatus(scanData)
                    } else if (scanData.contains("culture/getSignInfo")) {
                        checkRz(OpenVenueSubscribeListAction(scanData, this))
                    } else if (isXxpLink(scanData)) {
                        jumpXXP(scanData)
                    } else NormalNewsDetailActivity.start(mContext, "", scanData)
                }
                QRCodeActivity.TYPE_EMPTY -> {
                    // Non-link scan text is only shown as a toast.
                    if (!TextUtils.isEmpty(scanData)) toastNormal(scanData)
                }
            }
        }
    }

    private fun checkSignStatus(url: String) {
        // A failure hides the loading state and shows the handler's message.
        launch(CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            fetchSignStatus(url)
        }
    }

    override fun onStart() {
        super.onStart()
        // Banners autoplay only between onStart and onStop, and are destroyed with the fragment.
        banner?.start()
        beltBanner?.start()
    }

    override fun onStop() {
        super.onStop()
        banner?.stop()
        beltBanner?.stop()
    }

    override fun onDestroy() {
        banner?.destroy()
        beltBanner?.destroy()
        super.onDestroy()
    }

    private fun getUnreadCount() =
        launch(CustomExceptionHandler {
            // Any failure hides the unread badge.
            requireView().findViewById<TextView>(R.id.tv_un_read_count).visibility = View.GONE }) {
            val result = withContext(io) {
                unreadCountResult()
            }
            val data = result.data
            // Null data leaves the badge as it was.
            if (data != null) {
                val unreadAllCount = data.get("unreadAllCount").asInt //未读消息总数
                requireView().findViewById<TextView>(R.id.tv_un_read_count).apply {
                    // Example: 3 shows "3"; 0 hides the badge.
                    visibility = if (unreadAllCount > 0) View.VISIBLE else View.GONE
                    text = unreadAllCount.toString()
                }
            }
        }

    private suspend fun unreadCountResult() =
        HttpRepository.getApiService(Api::class.java).getUnReadCount()!!

    override fun onResume() {
        super.onResume()
        // The unread count is fetched again on every resume.
        getUnreadCount()
    }

    internal fun loadCategoryData(categoryData: List<HomeCategoryModel>) {
        // A reload (city changed, retry) replaces the category tabs and pages rather than adding more
        requireView().findViewById<DslTabLayout>(R.id.main_column_indicator).removeAllViews()
        // The old pages are cleared together with the tab views so the indices of both start at
        // zero again.
        fragments.clear()
        categoryData.forEachIndexed { pos, model ->
            requireView().findViewById<DslTabLayout>(R.id.main_column_indicator)
                .addView(getTabView(pos, model.categoryName, categoryData.size))
            fragments.add(HomeInformationListFragment.newInstance(model.id))
        }
        // Setting the limit to the page count keeps every page alive; a single page keeps the
        // default.
        if (fragments.size > 1)
            requireView().findViewById<ViewPager2>(R.id.main_pager)
                .offscreenPageLimit = fragments.size
        fragmentAdapter.setNewData(fragments)
    }

    private fun getTabView(pos: Int, content: String, allCount: Int): View {
        // Inflated without a parent, so the root is the TextView itself, which the cast below
        // expects.
        val view = layoutInflater.inflate(R.layout.layout_home_column_tab, null)
        (view as TextView).apply {
            textSize = 14f
            text = content

            // First tab gets extra left padding and last tab extra right padding; with one tab
            // only the first branch applies.
            if (pos == 0) setPadding(20 * dpi, 0, 10 * dpi, 0)
            else if (pos == allCount - 1) setPadding(10 * dpi, 0, 20 * dpi, 0)
        }
        return view
    }

    private fun initIndicator() {
        requireView().findViewById<DslTabLayout>(R.id.main_column_indicator)
            .configTabLayoutConfig(indicatorConfig())
        // Links the pager and the tab layout so swipes and tab taps stay in sync.
        ViewPager2Delegate.install(requireView().findViewById<ViewPager2>(R.id.main_pager),
            requireView().findViewById<DslTabLayout>(R.id.main_column_indicator))
    }

    /**
     * Applied by configTabLayoutConfig in initIndicator; selected tabs scale up to 1.05 and others
     * down to 0.95.
     */
    private fun indicatorConfig(): DslTabLayoutConfig.() -> Unit = {
        setTabMaxScale(1.05F)
        setTabMinScale(0.95F)
        setTabEnableGradientScale(true)
        setTabSelectColor(Color.parseColor("#E50D0D"))
        setTabDeselectColor(Color.parseColor("#999999"))
        requireView().findViewById<DslTabLayout>(R.id.main_column_indicator).tabIndicator.run {
            setIndicatorWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            setIndicatorHeight(2 * dpi)
            setIndicatorDrawable(getDrawable(R.drawable.indicator_bottom_line))
            setIndicatorStyle(18)
        }
    }


    /**
     * The spinner is finished only while a refresh is running, so callbacks from non-refresh loads
     * leave the layout alone.
     */
    fun refreshCallback(isSuccess: Boolean) {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh_layout)
                .state == RefreshState.Refreshing)
            requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh_layout)
                .finishRefresh(isSuccess)
    }

    private fun bannerClickSkip(bannerModel: BannerModel) {
        // loginFlag 1 jumps after the login check, 2 hands the check a BannerClickSkipAction, and
        // any other value jumps without a check.
        when(bannerModel.loginFlag) {
            1 -> checkLogin { doBannerJump(bannerModel) }
            2 -> checkLogin(BannerClickSkipAction(this, bannerModel))
            else -> doBannerJump(bannerModel)
        }
    }

    internal  fun doBannerJump(bannerModel: BannerModel) {
        // "0" asks the server for the link, "1" opens detailUrl if it is non-empty, and any other
        // value does nothing.
        when(bannerModel.realLink) {
            "0" -> getRealLink(bannerModel.id, bannerModel.sdkType)
            "1" -> { //内链接
                if (!bannerModel.detailUrl.isNullOrEmpty())
                    NewsDetailActivity.start(mContext,
                        bannerModel.id, bannerModel.title, bannerModel.detailUrl)
            }
        }
    }

    private fun getRealLink(id: String, sdkType: String) =
        launch(CustomExceptionHandler { hideLoading() }) {
            fetchRealLink(id, sdkType)
        }

    // 取真实链接后打开：小小跑链接走计步 SDK，其余用普通网页
    private suspend fun fetchRealLink(id: String, sdkType: String) {
        showLoading()
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getRealLink(id)
        }
        // Loading is hidden once the request returns; null data opens nothing.
        hideLoading()
        response.data?.let { link ->
            if (isXxpLink(link)) jumpXXP(link) else NormalNewsDetailActivity.start(mContext, "", link)
        }
    }

    private fun isXxpLink(url: String): Boolean {
        // Matches only https links to that exact host, ignoring case; a null scheme or host gives
        // false.
        val uri = Uri.parse(url)
        return uri.scheme.equals("https", true) &&
                uri.host.equals("learningrun.calnevan.cn", true)
    }

    private fun jumpXXP(data: String) {
        // The code parameter is the user-identity JSON from getXxpSign, encrypted with AES.
        val sign = AESUtil.encrypt(getXxpSign(), AESUtil.AES_KEY)
        // Appends code with "&" or "?" as needed, then replaces every "+" in the whole link with
        // %2B so it is not decoded as a space.
        val newLink = if (data.contains("?")) {
            "$data&code=$sign"
        } else {
            "$data?code=$sign"
        }.replace("+", "%2B")
        doJumpXXPByUrl(newLink)
    }

    internal fun doJumpXXPByUrl(url: String) {
        // The callback gets this fragment so later share requests can come back to doShare and
        // xxpShare.
        YbbStep.share().inApp(mContext, url, XxpShareCallBack(this))
    }

    internal fun doShare(invoke: () -> Unit) {
        // There is no denial handler, so a refused permission does nothing.
        withPermissionsCheck(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission
        ) {
            invoke()
        }
    }

    internal fun xxpShare(activity: Activity, link: String) {
        // Escapes "+" the same way as jumpXXP before encoding the link into a 200-size QR image.
        val content = link.replace("+", "%2B")
        ShareUtils.share(activity, this, 1, "", "", "", "",
            CodeCreator.changeColor(CodeCreator.createQRCode(content, 200)))
    }

    private fun getXxpSign(): String {
        val obj = JSONObject()
        // A null value for a key removes that entry from the JSON rather than writing null.
        obj.put("mobile", App.instance.myUserInfo?.mobile)
        obj.put("openId", App.instance.userId)
        obj.put("realName", App.instance.userName)
        return obj.toString()
    }
}
