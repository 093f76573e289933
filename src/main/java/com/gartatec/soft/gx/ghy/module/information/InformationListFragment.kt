/*
 * Shows a paged list of information items fetched from the network and narrowed by the filters
 * given to newInstance. newInstance stores the filters in the arguments Bundle, initData reads
 * them back and builds the adapter around the shared dataList, and initLazy attaches that adapter
 * and loads the first page. Every load goes through getData, which builds the query from the
 * cached city code and any non-empty filters, fetches on the io context, then replaces dataList on
 * page 1 or appends to it otherwise. Refresh, retry clicks and two EventBus event types all
 * restart getData.
 */
package com.gartatec.soft.gx.ghy.module.information

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InformationListFragment : BaseListFragment() {

    private lateinit var adapter: InformationAdapter

    /**
     * The same list instance the adapter is built with in initData; getData edits it in place and
     * then hands it to setList.
     */
    private lateinit var dataList: MutableList<InformationModel>

    private var isCollect = false

    private var cateId = ""

    private var keyWord = ""

    private var orgId = ""

    override fun refresh() {
        page = 1
        getData()
    }

    override fun loadMore() {
        getData()
    }

    override fun initLazy() {
        // The adapter is lateinit and is only assigned in initData, so reading it here before
        // initData has run throws UninitializedPropertyAccessException.
        view!!.findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getData()
    }

    override fun getTopRes() = 0

    override fun initData() {
        showCustomLoading()
        dataList = ArrayList()
        adapter = InformationAdapter(dataList)
        cateId = arguments?.getString(CATE_ID) ?: ""
        keyWord = arguments?.getString(KEY_WORD) ?: ""
        isCollect = arguments?.getBoolean(KEY_IS_COLLECT) ?: false
        orgId = arguments?.getString(ORG_ID) ?: ""
        EventBus.getDefault().register(this)
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }

    /**
     * If the request block throws, this handler hides the loading view and passes the list it
     * still holds to error, so rows from earlier pages stay in dataList.
     */
    private fun getData() = launch(CustomExceptionHandler {
        hideCustomLoading()
        error(dataList)
    }) {
        // The fixed code is used only when no city has been cached under CITY_KEY.
        val cityCode = CacheDiskStaticUtils.getString("CITY_KEY") ?: "450100"
        val params: MutableMap<String, String> = HashMap()
        params["cityCode"] = cityCode
        // Empty filters are left out of the query. For example, newInstance("5") sends only
        // cityCode, categoryId=5, pageIndex and pageSize.
        if (keyWord.isNotEmpty()) {
            params["keyword"] = keyWord
        }
        if (cateId.isNotEmpty()) {
            params["categoryId"] = cateId
        }
        if (orgId.isNotEmpty()) {
            params["orgId"] = orgId
        }
        if (isCollect) {
            params["isCollected"] = "1"
        }
        // page is read when the request is built, so refresh and the event handler set it to 1
        // before they call getData.
        params["pageIndex"] = page.toString()
        params["pageSize"] = MyConstants.PAGE_SIZE.toString()
        // Only the network call runs on io. The list updates below resume on the context the
        // coroutine was launched on.
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getInformationList(params)
        }
        hideCustomLoading()
        // Clearing on page 1 makes a refresh replace the rows instead of appending a duplicate
        // first page.
        if (1 == page) {
            dataList.clear()
        }
        dataList.addAll(response.data as ArrayList<InformationModel>)
        adapter.setList(dataList)
        // success receives only this page's items, not the accumulated list.
        success(response.data as ArrayList<InformationModel>)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeCityRefresh(event: EventType) {
        // Only these two event types reload, and both restart from page 1. Any other EventType is
        // ignored.
        if (event.eventType == MyConstants.CHANGE_CITY_REFRESH || event.eventType == MyConstants.IFM_COLLECT_CODE) {
            page = 1
            getData()
        }
    }


    companion object {
        private const val CATE_ID = "cate_id"
        private const val KEY_WORD = "search_key"
        private const val KEY_IS_COLLECT = "is_collect"
        private const val ORG_ID = "org_id"

        /**
         * The default arguments mean no filter, because getData skips empty strings and a false
         * collect flag.
         */
        fun newInstance(cateId: String, key: String = "", orgId: String = "", isCollect: Boolean = false): InformationListFragment {
            val fragment = InformationListFragment()
            val bundle = Bundle()
            bundle.putString(CATE_ID, cateId)
            bundle.putString(KEY_WORD, key)
            bundle.putString(ORG_ID, orgId)
            bundle.putBoolean(KEY_IS_COLLECT, isCollect)
            fragment.arguments = bundle
            return fragment
        }

    }

}
