/*
 * Shows the manuscripts with one status as a paged list, fetched from the API with HTML entities
 * in each item's content turned back into text. initData must run first, because it reads the
 * status, builds the list and adapter, and registers for events. Refresh, load-more, the empty and
 * error retries and the refresh event all end in getManuscriptList, which replaces the list on
 * page 1 and appends to it on later pages.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.custom.baselib.network.HttpRepository
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContributedListFragment : BaseListFragment() {

    companion object {

        // 状态（0-审核中，1-审核失败，2-发布成功）
        const val STATUS_CHECKING = "0"
        const val STATUS_ERROR = "1"
        const val STATUS_SUCCESS = "2"

        /**
         * Stores the status under the "status" key that initData reads back, so pass one of the
         * three constants above.
         */
        fun newInstance(status: String): ContributedListFragment {
            val fragment = ContributedListFragment()

            val bundle = Bundle()
            bundle.putString("status", status)
            fragment.arguments = bundle

            return fragment
        }
    }

    private lateinit var dataList : MutableList<ManuscriptModel>
    private lateinit var adapter: ManuscriptListAdapter

    private var status: String = ""

    override fun refresh() {
        page = 1
        getManuscriptList()
    }

    override fun loadMore() {
        getManuscriptList()
    }

    /**
     * Uses the lateinit adapter from initData, which would throw if initData had not run yet.
     */
    override fun initLazy() {
        view!!.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f2))
        view!!.findViewById<RecyclerView>(R.id.base_rv).adapter = adapter

        getManuscriptList()
    }

    override fun initData() {
        showCustomLoading()

        EventBus.getDefault().register(this)

        // A missing argument falls back to STATUS_CHECKING, and the chosen status goes with every
        // request and to the detail screen.
        status = arguments?.getString("status") ?: STATUS_CHECKING

        dataList = arrayListOf()
        // The adapter is built on dataList itself, and the click handler below indexes dataList
        // with the adapter position.
        adapter = ManuscriptListAdapter(dataList)
        adapter.addChildClickViewIds(R.id.content_cl)
        adapter.setOnItemChildClickListener { _, _, position ->
            ManuscriptDetailActivity.start(mContext, dataList[position], status)
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getManuscriptList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getManuscriptList()
    }

    /**
     * Failures caught by the handler go to error with the current list, while a response with null
     * data changes nothing and calls neither success nor error.
     */
    private fun getManuscriptList(): Job = launch(CustomExceptionHandler {
        error(dataList)
    }) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getManuscriptList(status, page)
        }

        val data = result.data
        if (data != null) {
            // The replacements run in order. "&amp;" is replaced after "&lt;", so "&amp;lt;"
            // becomes "&lt;", not "<". An escaped "&lt;br&gt;" becomes "<br>" first and then a
            // newline.
            data.forEach { model ->
                model.content = model.content
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&amp;", "&")
                    .replace("&quot;", "\"")
                    .replace("<br/>", "\n")
                    .replace("<br>", "\n")
            }

            // Page 1 replaces the list and other pages append, so with 10 items shown and 5
            // returned the list holds 15.
            if (page == 1)
                dataList.clear()
            dataList.addAll(data)
            adapter.setList(dataList)

            success(data)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }


    // 刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshManuscriptList(event: EventType) {
        // Other event types are ignored, and a match resets to page 1 and refetches.
        if (event.eventType == MyConstants.REFRESH_MANUSCRIPT_LIST)
            refresh()
    }
}
