/*
 * Lists the user's consultations or reported questions of one type, loaded from the network into a
 * refreshable list. initData reads the type, registers for EventBus and builds the adapter, and
 * initLazy attaches that adapter, so initData must run first. Refresh, load-more, empty taps and
 * error taps all run the same request, and each response replaces the whole list. A
 * SUBMIT_QUESTION_CONSULTATION event reloads the list, and tapping a row opens the detail screen
 * for that item.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyConsultationFragment : BaseListFragment() {
    private lateinit var adapter: MyConsultationQuestionAdapter

    /**
     * Chooses which list is requested and is passed on to the adapter and the detail screen; 1 is
     * the fallback.
     */
    private var type = 1
    private lateinit var dataList: MutableList<ConsultationModel>
    override fun refresh() {
        getList()
    }

    /**
     * No page is passed, so load-more asks for and shows the whole list again, the same as
     * refresh.
     */
    override fun loadMore() {
        getList()
    }

    companion object {
        fun newInstance(type: Int): MyConsultationFragment {
            val fragment = MyConsultationFragment()
            val bundle = Bundle().apply {
                putInt("type", type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initLazy() {
        val baseRv = view!!.findViewById<RecyclerView>(R.id.base_rv)
        baseRv.adapter = adapter
        view!!.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
        baseRv.setBackgroundColor(Color.WHITE)
        getList()
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when there
        // is no arguments bundle at all; newInstance always sets the key.
        type = arguments?.getInt("type") ?: 1
        dataList = mutableListOf()
        adapter = MyConsultationQuestionAdapter(dataList, type)
        // Reads the dataList field at click time, and getList reassigns that field, so the
        // position indexes the latest response.
        adapter.setOnItemClickListener { _, _, position ->
            MyConsultationQuestionDetailActivity.start(mContext, type, dataList[position])
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getList()
    }

    /**
     * Any failure in the request or in the code after it goes to error with the list currently
     * held.
     */
    private fun getList() = launch(
        CustomExceptionHandler { error(dataList) },
    ) {
        // Only the network call runs on the io context; the UI updates below run after it returns.
        val response = withContext(io) {
            val apiService = HttpRepository.getApiService(
                Api::class.java
            )
            apiService.getMyConsultationQuestionList(type)
        }
        hideCustomLoading()
        // Replaces the field with the response list instead of filling the list first given to the
        // adapter.
        dataList = response.data as ArrayList<ConsultationModel>
        adapter.setList(dataList)
        // An empty response shows the empty state; tapping it calls emptyClickCallback, which
        // requests again.
        if (dataList.isEmpty()) {
            showCustomEmpty()
        }
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
        // Both states are checked because refresh and load-more share this request; whichever is
        // active is finished so its indicator stops.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh(true)
        }

        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: EventType) {
        // Runs on the main thread; every other event type is ignored.
        if (event.eventType == MyConstants.SUBMIT_QUESTION_CONSULTATION) {
            refresh()
        }
    }
}
