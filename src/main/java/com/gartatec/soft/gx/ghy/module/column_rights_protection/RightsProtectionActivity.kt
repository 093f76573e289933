/*
 * Shows a paged, pull-to-refresh list of information items for one fixed category and city, topped
 * by a header with two entry points. initData creates the list and adapter, and initLazy attaches
 * the adapter and starts the first load. refresh and loadMore both go through getData, which
 * fetches off the main thread and then fills the shared dataList. successCall then updates the
 * refresh layout's load-more state and advances the inherited page counter. The title-bar button
 * and both header images run their action only after checkLogin and then checkRz pass.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.module.information.InformationAdapter
import com.gartatec.soft.gx.ghy.module.information.InformationModel
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RightsProtectionActivity : BaseListActivity() {

    /**
     * This is the same list instance given to the adapter, so getData edits it in place and then
     * hands it back through setList.
     */
    private lateinit var dataList: MutableList<InformationModel>
    private lateinit var adapter: InformationAdapter

    override fun refresh() {
        page = 1
        getData()
    }

    override fun loadMore() {
        getData()
    }

    override fun initLazy() {
        setTitle("法律维权")
        tvSave?.visibility = View.VISIBLE
        tvSave?.text = "我的记录"
        tvSave?.singleClick(800) {
            checkLogin {
                checkRz {
                    start(MyRightsProtectionActivity::class.java)
                }
            }
        }

        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getData()
    }

    /**
     * The adapter must be built here before initLazy attaches it, because reading a lateinit field
     * before it is assigned throws.
     */
    override fun initData() {
        showCustomLoading()
        dataList = ArrayList()
        adapter = InformationAdapter(dataList)
        adapter.addHeaderView(getHeaderView())
    }

    private fun getHeaderView(): View {
        val headerView = layoutInflater.inflate(R.layout.layout_flwq_top, null)
        headerView.findViewById<ImageView>(R.id.legal_feedback).singleClick(800) {
            checkLogin {
                checkRz {
                    NewsDetailActivity.start(mContext, "", "律师援助申请", MyUtils.getH5Url("lawyerConsultation"))
                }
            }
        }
        headerView.findViewById<ImageView>(R.id.legal_apply).singleClick(800) {
            checkLogin {
                checkRz {
                    SubmitRightsProtectionActivity.start(mContext, SubmitRightsProtectionActivity.SUBMIT)
                }
            }
        }
        return headerView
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
     * If the request or parsing fails, the handler hides the loader and passes error the items
     * already loaded, so earlier pages stay in the list.
     */
    private fun getData(): Job = launch(CustomExceptionHandler({
        hideCustomLoading()
        error(dataList)
    })) {
        // When no city is cached, the default city code is used instead.
        val cityCode = CacheDiskStaticUtils.getString(MyConstants.CITY_KEY) ?: MyConstants.DEFAULT_CITY_CODE
        val map = hashMapOf<String, String>().apply {
            put("cityCode", cityCode)
            put("categoryId", "125")
            put("pageIndex", "$page")
            put("pageSize", "${MyConstants.PAGE_SIZE}")
        }
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getInformationList(map)
        }
        // Page 1 replaces the contents and later pages append.
        if (1 == page) dataList.clear()
        dataList.addAll(response.data as ArrayList<InformationModel>)
        adapter.setList(dataList)

        successCall(response.data as ArrayList<InformationModel>)
    }

    /**
     * Suppose PAGE_SIZE is 10. If page 1 returns 7 items, load-more is disabled and page stays 1.
     * If page 1 returns 10, load-more is enabled and page becomes 2. If page 2 then returns 4, the
     * else branch still runs and page becomes 3, and the short page is marked as the end.
     */
    private fun successCall(currentList: List<*>) {
        if (1 == page) hideCustomLoading()

        if (1 == page && currentList.size != MyConstants.PAGE_SIZE) findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableLoadMore(false)
        else {
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setNoMoreData(false)
            findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableLoadMore(true)
            page++
        }

        // Any page shorter than PAGE_SIZE is treated as the last one, including an empty page.
        if (currentList.size != MyConstants.PAGE_SIZE) findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMoreWithNoMoreData()

        // Only the animation that is currently running, refresh or load-more, is closed.
        if (findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Refreshing) findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishRefresh(true)
        if (findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).state == RefreshState.Loading) findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).finishLoadMore(true)
    }
}
