/*
 * Shows one category of news as a two-column grid, paging through the information list API for the
 * cached city. initData must run before initLazy, because it creates the list and adapter that
 * initLazy attaches before the first load. Retry callbacks, refresh and EventBus events all go
 * through getData. getData replaces the list on page 1 and appends on later pages, then reports
 * the result to the base list logic and to a hosting MainActivity.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeInformationListFragment : BaseListFragment() {

    private lateinit var adapter: HomeInformationAdapter
    private lateinit var dataList: MutableList<InformationModel>
    private var cateId: String = ""

    companion object {
        private const val CATE_ID = "cate_id"
        /**
         * Stores the category id in the arguments bundle, so initData reads it back even when the
         * system recreates the fragment.
         */
        fun newInstance(cateId: String): HomeInformationListFragment {
            val fragment = HomeInformationListFragment()
            val bundle = Bundle()
            bundle.putString(CATE_ID, cateId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun refresh() {
        page = 1
        getData()
    }

    /**
     * Leaves page as it is, so getData requests whatever page the base class currently holds.
     */
    override fun loadMore() {
        getData()
    }

    override fun initLazy() {
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableOverScrollBounce(false)
        val baseRv = requireView().findViewById<RecyclerView>(R.id.base_rv)
        // Two columns match the adapter's even/odd padding, which treats position parity as the
        // column.
        baseRv.layoutManager = GridLayoutManager(mContext, 2)
        baseRv.adapter = adapter
        getData()
    }

    override fun initData() {
        showCustomLoading()
        dataList = mutableListOf()
        adapter = HomeInformationAdapter(mContext, dataList)
        // Greys the tapped title at once, without waiting for a rebind, and records the id through
        // setClickStatus before opening the detail screen.
        adapter.setOnItemClickListener { _, view, position ->
            view.findViewById<TextView>(R.id.information_title).setTextColor(Color.parseColor("#999999"))
            CommonUtils.setClickStatus(dataList[position].newsId)
            NewsDetailActivity.start(mContext, dataList[position].newsId, dataList[position].newsTitle, dataList[position].newsDetailUrl)
        }
        cateId = arguments?.getString(CATE_ID) ?: ""
        // This registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun getTopRes(): Int = 0

    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }

    /**
     * Any failure in the request block lands in this handler. It hides the loader, passes the
     * current list to error and tells MainActivity that the refresh failed.
     */
    private fun getData() = launch(CustomExceptionHandler {
        hideCustomLoading()
        error(dataList)
        homeRefreshCallback(false)
    }) {
        // Falls back to city code 450100 when no city has been cached.
        val cityCode = CacheDiskStaticUtils.getString("CITY_KEY") ?: "450100"
        val searchMap = HashMap<String, String>()
        searchMap["cityCode"] = cityCode
        searchMap["pageIndex"] = page.toString()
        searchMap["pageSize"] = MyConstants.PAGE_SIZE.toString()
        searchMap["categoryId"] = cateId

        val indexList = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getInformationList(searchMap)
        }
        hideCustomLoading()
        // Only the first page replaces earlier rows and later pages are appended, so any reload
        // must set page to 1 first.
        if (1 == page) {
            dataList.clear()
        }
        dataList.addAll(indexList.data as ArrayList<InformationModel>)
        adapter.setList(dataList)
        // success receives only this page's items, not the accumulated list.
        success(indexList.data as ArrayList<InformationModel>)
        homeRefreshCallback(true)
    }

    /**
     * Nothing happens when the host activity is not MainActivity.
     */
    private fun homeRefreshCallback(flag: Boolean) {
        val act = activity
        if (act is MainActivity) {
            act.homeRefreshCallback(flag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeCityRefresh(event: EventType) {
        // A city change and IFM_COLLECT_CODE both reload from the first page. Other event types
        // are ignored.
        when (event.eventType) {
            MyConstants.CHANGE_CITY_REFRESH, MyConstants.IFM_COLLECT_CODE -> {
                page = 1
                getData()
            }
            else -> {}
        }

    }
}
