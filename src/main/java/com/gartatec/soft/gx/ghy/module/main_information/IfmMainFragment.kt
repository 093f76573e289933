/*
 * Builds a tabbed news screen: a DslTabLayout strip drives a ViewPager2, and each page is an
 * InformationListFragment with one tab per column. init relies on the fragment list and adapter
 * that initData creates, and initData also registers with EventBus. init then links the tabs to
 * the pager, hooks up the header buttons through singleClick and fetches the column data.
 * loadColumnData rebuilds the tabs and pages from the response and caches both column lists on
 * disk. refreshData later rebuilds the tabs from that cache when a refresh event arrives.
 */
package com.gartatec.soft.gx.ghy.module.main_information

import android.Manifest
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.adapter.PagerAdapterFg
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.dpi
import com.gartatec.soft.gx.ghy.common.getDrawable
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.information.InformationListFragment
import com.gartatec.soft.gx.ghy.module.main_location.LocationActivity
import com.gartatec.soft.gx.ghy.module.main_search.SearchActivity
import com.gartatec.soft.gx.ghy.network.Api

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class IfmMainFragment : BaseFragmentImpl() {


    /**
     * The adapter keeps this same list object, and loadColumnData and refreshData clear and refill
     * it in place before handing it back through setNewData.
     */
    private lateinit var fragments: MutableList<Fragment>
    private lateinit var fragmentAdapter: PagerAdapterFg

    override fun getContentRes(): Int {
        return R.layout.layout_ifm_main
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // This loading view is hidden by getColumnData once the request returns; if the request
        // fails, the error handler replaces it with the error view.
        showCustomLoading()
        fragments = ArrayList()
        fragmentAdapter = PagerAdapterFg(this, fragments)
        // Paired with the unregister in onDestroyView. Both refreshData and changeCityRefresh
        // receive every EventType, so each one checks eventType before acting.
        EventBus.getDefault().register(this)
    }


    /**
     * 初始化view
     */
    override fun init() {
        initVp()
        initIndicator()

        requireView().findViewById<ImageView>(R.id.ifm_iv_back).singleClick {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.ifm_main_add).singleClick {
            start(ColumnEditActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.ifm_main_location).singleClick {
            startLocation()
        }
        requireView().findViewById<TextView>(R.id.ifm_main_search).singleClick {
            start(SearchActivity::class.java)
        }


        //初始化城市
        requireView().findViewById<TextView>(R.id.ifm_main_location).text =
            CacheDiskStaticUtils.getString("CITY_NAME") ?: "南宁"



        // The fetch starts only after the pager and tab strip are set up, because loadColumnData
        // fills both of them.
        getColumnData()

    }

    /**
     * 初始化vp
     */
    private fun initVp() {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.ifm_main_vp)
        viewPager.adapter = fragmentAdapter
    }

    /**
     * 获取栏目数据
     */
    private fun getColumnData() = launch(CustomExceptionHandler {
        // Runs when the request fails: it shows the message and the error view, and tapping the
        // error view retries through errorClickCallback.
        this@IfmMainFragment.toastError(it.msg)
        showCustomError()
    }) {
        // The network call runs on the io dispatcher, and the code resumes on the launching
        // context, so the views are touched only after the result is back.
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getColumnData()
        }
        hideCustomLoading()
        // When data is null, loading is hidden but nothing is rebuilt, so the earlier tabs and
        // pages stay.
        result.data?.also { data ->
            loadColumnData(data)
        }

    }

    /**
     * 加载栏目数据
     */
    private fun loadColumnData(parentModel: ColumnParentModel) {


        // Tabs and pages are added in the same order as own, so tab index i always matches page
        // index i, which the tab-selection listener relies on.
        val own = parentModel.own

        // The old cached list is dropped before the rebuild and rewritten under the same key
        // further down.
        CacheDiskStaticUtils.remove("register_column")

        val registerColumn = JSONArray()
        fragments.clear()
        // Clearing the tabs first stops a reload or retry from adding a second set after the old
        // ones.
        requireView().findViewById<DslTabLayout>(R.id.ifm_main_indicator).removeAllViews()
        for (model in own) {
            requireView().findViewById<DslTabLayout>(R.id.ifm_main_indicator)
                .addView(getTabView(model.name))
            fragments.add(InformationListFragment.newInstance(model.id))

            //缓存已注册的栏目数据
            val jsonObject = JSONObject()
            // Only id and name are cached, and these are the two fields refreshData reads back.
            jsonObject.put("id", model.id)
            jsonObject.put("name", model.name)
            registerColumn.put(jsonObject)


        }


        // Setting the limit to the page count keeps every page alive. coerceAtLeast(1) is there
        // because ViewPager2 does not accept 0: an empty own gives a limit of 1.
        requireView().findViewById<ViewPager2>(R.id.ifm_main_vp).offscreenPageLimit =
            fragments.size.coerceAtLeast(1)
        fragmentAdapter.setNewData(fragments)

        CacheDiskStaticUtils.put("register_column", registerColumn)



        //缓存未注册栏目数据
        val unRegisterColumn = JSONArray()
        // channelList entries are only cached under a separate key and get no tab or page here.
        for (model in parentModel.channelList) {
            val jsonObject = JSONObject()
            jsonObject.put("id", model.id)
            jsonObject.put("name", model.name)
            unRegisterColumn.put(jsonObject)
        }
        CacheDiskStaticUtils.put("un_register_column", unRegisterColumn)


    }


    private fun initIndicator() {
        val indicator = requireView().findViewById<DslTabLayout>(R.id.ifm_main_indicator)
        indicator.configTabLayoutConfig {
            // The selected tab scales up to 1.05 and the others shrink to 0.95, and the gradient
            // setting blends the scale while the pager scrolls.
            tabMaxScale = 1.05f
            tabMinScale = 0.95f
            tabEnableGradientScale = true
            tabSelectColor = Color.parseColor("#E12617")
            tabDeselectColor = Color.parseColor("#333333")
            // Only a user tap on another tab moves the pager here. It jumps straight to the tab's
            // page without a smooth scroll.
            onSelectIndexChange = { _, selectIndexList, reselect, fromUser ->
                if (fromUser && !reselect) {
                    val index = selectIndexList.first()
                    requireView().findViewById<ViewPager2>(R.id.ifm_main_vp).setCurrentItem(
                        index,
                        false
                    )

                }

            }

            indicator.tabIndicator.apply {
                indicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                indicatorHeight = dpi * 2
                indicatorDrawable = getDrawable(R.drawable.indicator_bottom_line)
                indicatorStyle = 18
            }
        }
        val viewPager = requireView().findViewById<ViewPager2>(R.id.ifm_main_vp)
        // The delegate moves the tab selection when the user swipes the pager. With
        // onSelectIndexChange above, this links tabs and pages both ways.
        ViewPager2Delegate.install(viewPager, indicator)

    }

    /**
     * The view is inflated without a parent, so the caller's addView attaches it to the tab strip.
     * The textSize set in code takes precedence over any size in the layout.
     */
    private fun getTabView(content: String): View {
        return (layoutInflater.inflate(R.layout.layout_column_tab, null) as TextView).apply {
            textSize = 15F
            text = content
        }
    }

    /**
     * 点击空布局的回调
     */
    override fun emptyClickCallback() {
        // Retries the whole column fetch, and the loading view comes back first.
        showCustomLoading()
        getColumnData()

    }

    /**
     * 点击error布局的回调
     */
    override fun errorClickCallback() {
        // Same retry path as an empty-view click.
        showCustomLoading()
        getColumnData()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    //刷新页面数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: EventType) {
        // Only REFRESH_IFM_MAIN events rebuild the tabs; any other event type is ignored here.
        if (event.eventType == MyConstants.REFRESH_IFM_MAIN) {
            // If nothing is cached, an empty array is used, so every tab and page is removed and
            // the pager is left empty.
            val registerColumnArray = CacheDiskStaticUtils.getJSONArray("register_column")?: JSONArray()
            fragments.clear()
            requireView().findViewById<DslTabLayout>(R.id.ifm_main_indicator).removeAllViews()
            val length = registerColumnArray.length()
            for (i in 0 until length) {
                val optJSONObject = registerColumnArray.optJSONObject(i)
                val columnName = optJSONObject.optString("name")
                // optString returns the id as a string even if it was cached as a number.
                fragments.add(InformationListFragment.newInstance(optJSONObject.optString("id").toString()))
                requireView().findViewById<DslTabLayout>(R.id.ifm_main_indicator)
                    .addView(getTabView(columnName))

            }

            requireView().findViewById<ViewPager2>(R.id.ifm_main_vp).offscreenPageLimit =
                fragments.size.coerceAtLeast(1)
            fragmentAdapter.setNewData(fragments)
        }

    }

    fun startLocation() {
        // A rationale request proceeds straight away. A denial or "never ask again" both show the
        // same toast, and only a grant opens LocationActivity.
        this.withPermissionsCheck(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::startLocationFailed,
            onNeverAskAgain = ::startLocationFailed
        ) {
            start(LocationActivity::class.java)
        }
    }

    private fun startLocationFailed() {
        toastError("定位权限被拒绝")
    }

    private fun requestPermission(request: PermissionRequest) {
        // Continues with the system permission request without showing any rationale UI first.
        request.proceed()
    }

    // =================================================以下为事件处理======================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeCityRefresh(event: EventType) {
        if (event.eventType == MyConstants.CHANGE_CITY_REFRESH) {

            // Reads the city again from the cache and falls back to the same default used in init.
            requireView().findViewById<TextView>(R.id.ifm_main_location).text =
                CacheDiskStaticUtils.getString("CITY_NAME") ?: "南宁"
        }
    }

}

/**
 * 防止重复点击：间隔超过 time 毫秒（或为 Checkable 控件）时才响应
 */
private inline fun <T : View> T.singleClick(time: Long = 800, crossinline block: (T) -> Unit) {
    // The last-click time is read and written through getLastClickTime and setLastClickTime rather
    // than kept inside this listener.
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // With time 800: a click 500 ms after the last accepted one is dropped, and a click 900 ms
        // after it runs. A Checkable view always runs, so its toggle is never skipped.
        if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
            // The time is stored before the block runs, so a block that throws still starts a new
            // interval.
            setLastClickTime(currentTimeMillis)
            block(this)
        }
    }
}
