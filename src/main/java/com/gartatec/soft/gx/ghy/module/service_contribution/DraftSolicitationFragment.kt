/*
 * Shows a paged list of draft solicitations that can be filtered by category. initLazy attaches
 * the adapter, fetches the category dictionary and loads the first page. Picking a category in the
 * popup stores its code in categoryType, resets page to 1 and reloads. Refresh, load-more,
 * empty/error taps and an EventBus event all go through getDraftSolicitationList, which fills the
 * shared dataList that the adapter displays.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.DictModel
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DraftSolicitationFragment : BaseListFragment() {

    private lateinit var adapter: DraftSolicitationListAdapter

    /**
     * The same list instance is handed to the adapter and indexed by the click handler, so it is
     * mutated in place rather than replaced.
     */
    private lateinit var dataList: MutableList<DraftSolicitationListModel>

    /**
     * 分类
     */
    private var categoryType = "0"

    override fun initData() {
        showCustomLoading()

        dataList = mutableListOf()
        adapter = DraftSolicitationListAdapter(dataList).apply {
            addChildClickViewIds(R.id.content_cl)
            setOnItemChildClickListener { _: BaseQuickAdapter<*, *>, view: View, position: Int ->
                when (view.id) {
                    R.id.content_cl -> {
                        // The position indexes dataList directly, so the adapter must keep showing
                        // this same list.
                        DraftSolicitationDetailActivity.start(mContext, dataList[position].id)
                    }
                }
            }
        }
    }

    override fun getTopRes(): Int = R.layout.layout_draft_solicitation_top

    override fun initLazy() {
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f2))
        requireView().findViewById<RecyclerView>(R.id.base_rv).adapter = adapter

        val topLayout = requireView().findViewById<LinearLayout>(R.id.draft_solicitation_top_ll)
        topLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - topLayout.lastClickTime > 800 || topLayout is Checkable) {
                topLayout.lastClickTime = currentTimeMillis
                // selectDialog stays null until getDict has built the popup, so taps before then
                // do nothing.
                selectDialog?.toggle()
            }
        }
        getDict()
        getDraftSolicitationList()
    }

    private var selectDialog: DraftSolicitationSelectDialog? = null
    /**
     * The handler is empty, so a failed dictionary request only leaves the popup unbuilt and the
     * category filter unavailable.
     */
    private fun getDict() = launch(CustomExceptionHandler { }) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getDistList("essayType")
        }
        val data = result.data
        data?.let {
            // Only the children of the first returned dictionary entry become the category
            // options.
            if (it.size > 0) {
                showPop(it[0].childList)
            }
        }
    }

    private fun showPop(list: MutableList<DictModel>) {
        val dialog = DraftSolicitationSelectDialog(mContext, list) {
            // A null selection just closes the popup and keeps the current filter.
            if (it != null) {
                categoryType = it.code
                requireView().findViewById<TextView>(R.id.tv_category).text = it.name
                // Resetting page to 1 makes the next load clear the old results instead of
                // appending to them.
                page = 1
                showCustomLoading()
                getDraftSolicitationList()
            }
            selectDialog?.dismiss()
        }
        selectDialog = XPopup.Builder(mContext)
            .atView(requireView().findViewById<LinearLayout>(R.id.draft_solicitation_top_ll))
            .asCustom(dialog) as DraftSolicitationSelectDialog
    }


    override fun refresh() {
        page = 1
        getDraftSolicitationList()
    }

    override fun loadMore() {
        getDraftSolicitationList()
    }

    /**
     * On failure, error receives the current list, so the base class can tell whether anything is
     * already shown.
     */
    private fun getDraftSolicitationList() = launch(CustomExceptionHandler {
        error(dataList)
    }) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .getDraftSolicitationList(page, categoryType)
        }
        hideCustomLoading()
        result.data?.let {
            // The records field is turned back into JSON text and parsed by Gson as a list of
            // DraftSolicitationListModel.
            val records = it.get("records").toString()
            val draftList =
                Gson().fromJson<MutableList<DraftSolicitationListModel>>(
                    records,
                    ParameterizedTypeImpl(
                        DraftSolicitationListModel::class.java
                    )
                )
            // Page 1 replaces the contents and later pages append. For example, 10 records on page
            // 1 followed by 10 on the next page gives 20 rows.
            if (page == 1) {
                dataList.clear()
            }
            dataList.addAll(draftList)
            adapter.setList(dataList)
            // success receives only the newly fetched batch, not the accumulated list.
            success(draftList)
        }
    }

    /**
     * EventBus calls this on the main thread. Only REFRESH_MANUSCRIPT_LIST events reload the list,
     * starting again from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshManuscriptList(event: EventType) {
        if (event.eventType == MyConstants.REFRESH_MANUSCRIPT_LIST) {
            refresh()
        }
    }

    /**
     * Reloads using the current page and category while showing the loading indicator.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getDraftSolicitationList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getDraftSolicitationList()
    }

}
