/*
 * Shows the user's own works for a solicitation activity as a paged, refreshable list built on
 * BaseListFragment's hooks. initData registers with EventBus, reads the activity id and wires the
 * adapter. initLazy then attaches the adapter and loads the first page through getData, which
 * unescapes each item's content and replaces or extends dataList. EventBus events reload the list
 * or adjust like counts in place. The row menu opens editing, or a confirmed delete that removes
 * the row and broadcasts a refresh event; onDestroyView unregisters from EventBus.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.model.ZanModel
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyWorksListFragment : BaseListFragment() {
    private lateinit var adapter: MyWorksListAdapter
    private lateinit var dataList: MutableList<WorksListItemModel>
    private var activityId = ""

    companion object {
        /**
         * The id is stored under "activity_id", the same key initData reads back.
         */
        fun newInstance(id: String): MyWorksListFragment {
            val fragment = MyWorksListFragment()
            val bundle = Bundle()
            bundle.putString("activity_id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun refresh() {
        page = 1
        getData()
    }

    override fun loadMore() {
        getData()
    }

    /**
     * Uses the lateinit adapter, so initData must already have run or this throws
     * UninitializedPropertyAccessException.
     */
    override fun initLazy() {
        view!!.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f2))
        view!!.findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getData()
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        showCustomLoading()
        // Missing arguments fall back to an empty id, which makes getData leave out the activityId
        // parameter.
        activityId = arguments?.getString("activity_id") ?: ""
        dataList = ArrayList()

        // The adapter reports the row first and the menu entry second; doOperate takes them in the
        // opposite order.
        adapter = MyWorksListAdapter(dataList) { itemPos, menuPos, _ ->
            doOperate(menuPos, itemPos)
        }
        adapter.setOnItemClickListener { _, _, position ->
            SolicitationActivityWorksDetailActivity.start(
                mContext,
                dataList[position],
                -1,
                activityId
            )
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

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** 设置是否启用刷新*/
    fun updateState(flag: Boolean) {
        // view!! throws if this is called before the view exists or after it is destroyed.
        view!!.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableRefresh(flag)
    }

    private fun getData() =
        launch(CustomExceptionHandler { error(dataList) }) {
            val map = HashMap<String, String>()
            map["pageIndex"] = page.toString()
            map["pageSize"] = MyConstants.PAGE_SIZE.toString()
            if (activityId.isNotEmpty()) {
                map["activityId"] = activityId
            }

            val result = withContext(io) {
                HttpRepository.getApiService(Api::class.java).getMySolicitationActivityData(map)
            }

            // When data is null, the list is not touched and success is not called.
            result.data?.let {
                val list =
                    Gson().fromJson<MutableList<WorksListItemModel>>(
                        it.getAsJsonArray("list").toString(),
                        ParameterizedTypeImpl(
                            WorksListItemModel::class.java
                        )
                    )

                //处理一下格式
                for (data in list) {
                    // Decoding &amp; last keeps double-escaped text one level deep: "&amp;lt;"
                    // becomes "&lt;", not "<".
                    data.content =
                        data.content.replace("&lt;", "<").replace("&gt;", ">")
                            .replace("&amp;", "&")
                            .replace("&quot;", "\"").replace("<br/>", "\n")
                            .replace("<br>", "\n")
                }

                // Page 1 replaces the list and later pages append to it. A refresh sets page to 1,
                // so old rows are dropped, while loadMore keeps whatever page the base class
                // holds.
                if (page == 1) {
                    dataList.clear()
                }
                dataList.addAll(list)
                adapter.setList(dataList)

                // success gets only this page's items, not the whole list.
                success(list)
            }

        }

    /** 刷新数据*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: EventType) {
        when (event.eventType) {
            MyConstants.REFRESH_SOLICITATION_ACTIVITY_MY_LIST -> refresh()
            MyConstants.REFRESH_WORKS_LIST_ZAN -> {//点赞作品
                // A null payload skips the update; a payload of another type throws
                // ClassCastException.
                val bean = event.data as ZanModel?
                bean?.let {
                    for (data in dataList) {
                        if (data.id == it.itemId) {
                            data.thumbId = it.zanOrCollectId
                            data.isZan = it.status
                            // The count is stored as text and parsed on each change, so "4"
                            // becomes "5"; non-numeric text throws NumberFormatException.
                            data.zanCount = (data.zanCount.toInt() + 1).toString()
                        }
                    }
                    adapter.setList(dataList)
                }
            }
            MyConstants.REFRESH_WORKS_LIST_UN_ZAN -> {//取消点赞作品
                val bean = event.data as ZanModel?
                bean?.let {
                    for (data in dataList) {
                        if (data.id == it.itemId) {
                            data.thumbId = it.zanOrCollectId
                            data.isZan = it.status
                            var count = data.zanCount.toInt()
                            // The count never goes below zero: "0" stays "0", though thumbId and
                            // isZan are still updated.
                            if (count > 0) {
                                count--
                                data.zanCount = count.toString()
                            }
                        }
                    }
                    adapter.setList(dataList)
                }
            }
        }
    }

    private fun doOperate(menuPos: Int, itemPos: Int) {
        if (menuPos == 0) {
            // Menu entry 0 opens the edit screen with the tapped item and this activity's id.
            SubmitContributeActivity.start(mContext, activityId, dataList[itemPos])
        } else if (menuPos == 1) {//删除
            // Deletion runs only after the user confirms; itemPos is the row captured when the button
            // was tapped.
            showHintDialog("是否删除该作品?") {
                // The item is looked up by index only when the user confirms, not when the dialog
                // opens.
                deleteSolicitation(dataList[itemPos].id, itemPos)
            }
        }
    }

    private fun deleteSolicitation(id: String, pos: Int) =
        launch(CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            showLoading()

            val map = HashMap<String, String>()
            map["id"] = id
            val result = withContext(io) {
                HttpRepository.getApiService(Api::class.java).deleteSolicitationActivity(
                    MyUtils.getParam(map)
                )
            }

            toastNormal(result.msg)
            hideLoading()
            // The row is removed locally only after the server call returns, using the position
            // captured at tap time.
            adapter.removeAt(pos)
            // This event type is not one that refreshData here handles, so it serves other
            // subscribers.
            EventBus.getDefault().post(EventType(MyConstants.REFRESH_WORKS_LIST_DATA))
        }
}
