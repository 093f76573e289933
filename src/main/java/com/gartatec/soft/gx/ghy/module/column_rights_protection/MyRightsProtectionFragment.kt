/*
 * Shows the current user's rights-protection submissions as a paged list and opens a tapped entry
 * for resubmission or read-only viewing. initData builds the shared dataList and adapter, then
 * initLazy binds the adapter and loads the first page through getData. Tapping a row fetches its
 * detail and starts SubmitRightsProtectionActivity with it. A submit event received over EventBus
 * reloads the list from page one.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.google.gson.Gson
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyRightsProtectionFragment : BaseListFragment() {

    /**
     * Backing list shared with the adapter; it is cleared only when page 1 loads, so later pages
     * append to it.
     */
    private lateinit var dataList: MutableList<RightsProtection>
    private lateinit var adapter: MyRightsProtectionAdapter

    override fun refresh() {
        // Resetting page before the fetch makes getData clear dataList instead of appending to it.
        page = 1
        getData()
    }

    override fun loadMore() {
        getData()
    }

    /**
     * Relies on initData having created adapter first; otherwise the lateinit access throws.
     */
    override fun initLazy() {
        requireView().findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
            .setBackgroundColor(Color.parseColor("#f2f2f2"))
        requireView().findViewById<RecyclerView>(R.id.base_rv).setBackgroundColor(Color.WHITE)
        getData()
    }

    override fun initData() {
        // Registered here and unregistered in onDestroyView, so refreshData receives submit events
        // while the view exists.
        EventBus.getDefault().register(this)
        showCustomLoading()
        dataList = arrayListOf()
        adapter = MyRightsProtectionAdapter(dataList).apply {
            setOnItemClickListener { _, _, position ->
                if (dataList[position].status == "1") {
                    getDetailData(dataList[position].id, SubmitRightsProtectionActivity.RE_SUBMIT)
                } else {
                    getDetailData(dataList[position].id, SubmitRightsProtectionActivity.ONLY_READ)
                }
            }
        }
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
     * On failure the handler hands the current dataList to error, so rows already loaded are
     * passed along with the error.
     */
    private fun getData() = launch(CustomExceptionHandler { error(dataList) }) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getMyRightsProtectionList(page, MyConstants.PAGE_SIZE)
        }
        // For example, a refresh with page 1 replaces the list with the new page, while a later
        // page keeps earlier rows and adds its own.
        if (page == 1) dataList.clear()
        dataList.addAll(result.data as ArrayList<RightsProtection>)
        adapter.setList(dataList)
        success(result.data as ArrayList<RightsProtection>)
    }

    private fun getDetailData(id: String, type: Int) =
        launch(CustomExceptionHandler {
            hideLoading()
            toastError(it.msg)
        }) {
            showLoading()
            val result = withContext(io) {
                HttpRepository.getApiService(Api::class.java).getSubmitRightsProtection(id)
            }
            hideLoading()
            // If the detail body is null no screen opens; otherwise the detail goes to the
            // activity as a Gson JSON string together with the chosen mode.
            result.data?.run {
                SubmitRightsProtectionActivity.start(
                    mContext,
                    type,
                    Gson().toJson(this)
                )
            }
        }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: EventType) {
        if (event.eventType == MyConstants.SUBMIT_RIGHTS_PROTECTION) {
            refresh()
            // After a submission the cached entry under RIGHTS_PROTECTION_INFO is removed as the
            // list reloads.
            CacheDiskStaticUtils.remove(SubmitRightsProtectionActivity.RIGHTS_PROTECTION_INFO)
        }
    }

}
