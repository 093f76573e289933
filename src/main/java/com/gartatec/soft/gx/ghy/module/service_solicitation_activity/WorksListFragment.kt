/*
 * Shows a paged two-column list of works for one solicitation activity, with "all / newest /
 * hottest" sort tabs, a keyword search popup and like counts that other screens update through
 * EventBus. The activity id comes from the fragment arguments, while orderType, searchKeyWord and
 * the inherited page together form the query that getData sends. Any change of sort or keyword
 * resets page to 1 before calling getData, so the list is replaced rather than appended. Like and
 * unlike events change the cached items in place and push the same list back to the adapter.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.model.ZanModel
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.InputConfirmPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorksListFragment:BaseListFragment(){

    /**
     * Backing list shared with the adapter and with the event handler, which finds items either by
     * index or by id.
     */
    private lateinit var dataList: MutableList<WorksListItemModel>
    private lateinit var adapter: WorksListAdapter
    private lateinit var searchDialog: InputConfirmPopupView
    /**
     * Filled from the "activity_id" argument in initData and stays an empty string when the
     * argument is missing.
     */
    private var activityId = ""
    // 0是全部，1是最新，2是最热
    private var orderType = 0
    /**
     * Set only by the search popup and never cleared, so later refreshes and sort changes keep
     * filtering by the last keyword.
     */
    var searchKeyWord = ""


    companion object {
        /**
         * Stores the id under "activity_id", the key initData reads back.
         */
        fun newInstance(id:String): WorksListFragment {
            return WorksListFragment().apply {
                arguments = Bundle().apply {
                    putString("activity_id",id)
                }
            }
        }
    }

    override fun initData() {
        // Paired with the unregister in onDestroyView, so the fragment receives like and refresh
        // events only while that pairing holds.
        EventBus.getDefault().register(this)
        showCustomLoading()
        activityId = arguments?.getString("activity_id")?:""
        dataList = mutableListOf()
        adapter = WorksListAdapter(dataList)
        // The position passed here is the same index that refreshListZan later reads from
        // event.type to update a single item.
        adapter.setOnItemClickListener { _, _, position ->
            //直接跳转
            SolicitationActivityWorksDetailActivity.start(mContext,dataList[position],position,activityId)
        }

        // Built once and reused, with the soft keyboard and focus turned off so showing it does
        // not pop the keyboard at once.
        searchDialog = XPopup.Builder(mContext).autoOpenSoftInput(false).isRequestFocus(false).asInputConfirm("温馨提示","","",
            "请输入搜索关键字",null,null)
        // 弹窗的点击事件
        searchDialog.setListener({ content ->

            searchDialog.dismissWith {
                // 输入框数据源
                searchKeyWord = content
                // Reloading inside dismissWith waits until the popup has closed, and resetting
                // page makes getData clear the old results first; confirming an empty field sets
                // the keyword to an empty string.
                page = 1
                showCustomLoading()
                getData()
            }
        },{
            //取消点击
        })
    }

    override fun refresh() {
        page = 1
        getData()
    }

    /**
     * page is not changed here, so which page is fetched depends on the value the base class holds
     * at this point.
     */
    override fun loadMore() {
        getData()
    }


    override fun initLazy() {
        //默认全部
        val worksListAll = view!!.findViewById<TextView>(R.id.works_list_all)
        worksListAll.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // 800毫秒内的重复点击不处理
            if (currentTimeMillis - worksListAll.lastClickTime > 800 || worksListAll is Checkable) {
                worksListAll.lastClickTime = currentTimeMillis
                // changeStatus stores the new orderType before running this block, so the reload
                // sends the new sort value.
                changeStatus(0){
                    page = 1
                    showCustomLoading()
                    getData()
                }
            }
        }

        // 最新
        val worksListNew = view!!.findViewById<TextView>(R.id.works_list_new)
        worksListNew.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - worksListNew.lastClickTime > 800 || worksListNew is Checkable) {
                worksListNew.lastClickTime = currentTimeMillis
                changeStatus(1) {
                   page = 1
                    showCustomLoading()
                    getData()
                }
            }
           
        }

        //最热
        val worksListUp = view!!.findViewById<TextView>(R.id.works_list_up)
        worksListUp.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - worksListUp.lastClickTime > 800 || worksListUp is Checkable) {
                worksListUp.lastClickTime = currentTimeMillis
                changeStatus(2) {
                  page = 1
                    showCustomLoading()
                    getData()
                }
            }
        }

        //搜索
        val worksListSearch = view!!.findViewById<ImageView>(R.id.works_list_search)
        worksListSearch.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - worksListSearch.lastClickTime > 800 || worksListSearch is Checkable) {
                worksListSearch.lastClickTime = currentTimeMillis
                searchDialog.show()
            }
        }

        //调整显示状态
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        //设置间距规则
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        // The tab handlers and the adapter are set up before this first load, which sends
        // orderType 0 and an empty keyword.
        view!!.findViewById<RecyclerView>(R.id.base_rv).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        view!!.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_f2))
        // Shown by the adapter when its list is empty, such as after a search with no matches.
        adapter.setEmptyView(getWorkerEmptyView())
        getData()
    }


    /**
     * The empty and error callbacks retry with the current page, sort and keyword and do not reset
     * any of them.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }



    /**
     *
     * 修改按钮状态
     * @param pos 按钮状态
     */
    fun changeStatus(pos: Int,callBack:()->Unit) {
        // A pos outside 0..2 still sets orderType and runs callBack, but leaves the tab colours
        // and markers unchanged.
        orderType = pos
        when (pos) {
            0 -> {
                view!!.findViewById<TextView>(R.id.works_list_all).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
                view!!.findViewById<TextView>(R.id.works_list_new).setTextColor(ContextCompat.getColor(mContext, R.color.gray_99))
                view!!.findViewById<TextView>(R.id.works_list_up).setTextColor(ContextCompat.getColor(mContext, R.color.gray_99))
                view!!.findViewById<TextView>(R.id.works_list_all_mark).setBackgroundResource(R.drawable.works_triangle_select)
                view!!.findViewById<TextView>(R.id.works_list_new_mark).setBackgroundResource(R.drawable.works_triangle_normal)
                view!!.findViewById<TextView>(R.id.works_list_up_mark).setBackgroundResource(R.drawable.works_triangle_normal)

            }
            1 -> {
                view!!.findViewById<TextView>(R.id.works_list_all).setTextColor(ContextCompat.getColor(mContext, R.color.gray_99))
                view!!.findViewById<TextView>(R.id.works_list_new).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
                view!!.findViewById<TextView>(R.id.works_list_up).setTextColor(ContextCompat.getColor(mContext, R.color.gray_99))

                view!!.findViewById<TextView>(R.id.works_list_all_mark).setBackgroundResource(R.drawable.works_triangle_normal)
                view!!.findViewById<TextView>(R.id.works_list_new_mark).setBackgroundResource(R.drawable.works_triangle_select)
                view!!.findViewById<TextView>(R.id.works_list_up_mark).setBackgroundResource(R.drawable.works_triangle_normal)
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.works_list_all).setTextColor(ContextCompat.getColor(mContext, R.color.gray_99))
                view!!.findViewById<TextView>(R.id.works_list_new).setTextColor(ContextCompat.getColor(mContext, R.color.gray_99))
                view!!.findViewById<TextView>(R.id.works_list_up).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))

                view!!.findViewById<TextView>(R.id.works_list_all_mark).setBackgroundResource(R.drawable.works_triangle_normal)
                view!!.findViewById<TextView>(R.id.works_list_new_mark).setBackgroundResource(R.drawable.works_triangle_normal)
                view!!.findViewById<TextView>(R.id.works_list_up_mark).setBackgroundResource(R.drawable.works_triangle_select)
            }
    }
    // callBack runs last, after orderType and the tab styling have been updated, on every call.
    callBack()
}


    /**
     * 空布局
     */
    private fun getWorkerEmptyView(): View {
        // Inflating with a null parent means the layout's root layout params are not applied.
        return layoutInflater.inflate(R.layout.layout_works_list_empty, null)
    }

    /**
     * 获取作品列表
     */
    fun getData() = launch(CustomExceptionHandler{
        // Any failure in the coroutine, including the network call or parsing, is routed here and
        // hands the current list to the base error handling.
        error(dataList)
    }){
        val res = withContext(io) {
            // orderType is sent as its string form ("0", "1" or "2") together with page and the
            // keyword; the request runs on the io dispatcher.
            HttpRepository.getApiService(Api::class.java).getSolicitationActivityWorks(activityId, orderType.toString(), page, searchKeyWord)
        }
        val data = res.data
        // When the response has no data object, nothing below runs and the list is left as it was.
        data?.let {

            // If "list" is absent, getAsJsonArray returns null and the toString call throws, which
            // is caught by the handler above.
            val listStr = it.getAsJsonArray("list").toString()
            val listData =
                Gson().fromJson<MutableList<WorksListItemModel>>(listStr, ParameterizedTypeImpl(
                    WorksListItemModel::class.java))


            // Entities are decoded in a single pass, with &lt; and &gt; handled before &amp; and
            // line breaks last. So "x&lt;br/&gt;y" becomes "x\ny", while "&amp;lt;" ends as
            // "&lt;", not "<".
            listData.forEach { model ->
                model.content =model.content.replace("&lt;", "<").replace("&gt;",">").replace("&amp;","&").replace("&quot;","\"").replace("<br/>","\n").replace("<br>","\n")

            }

            // The first page replaces the cached items and any later page is appended, so for page
            // 2 the list grows from 10 to 20 items if 10 more arrive.
            if (page == 1){
                dataList.clear()
            }

            dataList.addAll(listData)
            adapter.setList(dataList)
            // Receives only the newly fetched page, not the whole list, so the base class decides
            // from this page alone.
            successHideEmpty(listData)

        }

    }

override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
}
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshListZan(event: EventType){
        if (event.eventType == MyConstants.REFRESH_WORKS_LIST_ZAN){
            try {
                // A missing ZanModel does nothing, and an event.data of another type throws a
                // ClassCastException that the catch below swallows.
                val data = event.data as ZanModel?
                if (null != data){
                    // A value of -1 means "find the item by id"; any other value is used directly
                    // as an index into dataList.
                    val position = event.type
                    if (-1 != position){
                        dataList[position].thumbId = data.zanOrCollectId
                        dataList[position].isZan = data.status
                        // The count is a string, so it is parsed, raised and written back: "5"
                        // becomes "6". A non-numeric count or a bad index throws and is caught
                        // below.
                        dataList[position].zanCount = (dataList[position].zanCount.toInt() + 1).toString()
                        adapter.setList(dataList)
                    } else {
                        val iterator = dataList.iterator()
                        while (iterator.hasNext()){
                            val next = iterator.next()
                            // Each entry whose id matches is updated, not just the first match.
                            if (next.id == data.itemId){
                                next.thumbId = data.zanOrCollectId
                                next.isZan = data.status
                                next.zanCount = (next.zanCount.toInt() + 1).toString()
                            }
                        }
                        adapter.setList(dataList)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }

        } else if (event.eventType == MyConstants.REFRESH_WORKS_LIST_UN_ZAN){
            try {
                val data = event.data as ZanModel?
                if (null != data){
                    val position = event.type
                    if (-1 != position){
                        dataList[position].thumbId = data.zanOrCollectId
                        dataList[position].isZan = data.status
                        val zanCount = dataList[position].zanCount.toInt()
                        // The count never drops below zero: "3" becomes "2", while "0" stays "0".
                        if (zanCount > 0){
                            dataList[position].zanCount = (zanCount - 1).toString()
                        }
                        adapter.setList(dataList)
                    } else {
                        val iterator = dataList.iterator()
                        while (iterator.hasNext()){
                            val next = iterator.next()
                            if (next.id == data.itemId){
                                next.thumbId = data.zanOrCollectId
                                next.isZan = data.status
                                val zanCount = next.zanCount.toInt()
                                if (zanCount > 0){
                                    next.zanCount = (zanCount - 1).toString()
                                }
                            }
                        }
                        adapter.setList(dataList)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        } else if (event.eventType == MyConstants.REFRESH_WORKS_LIST_DATA || event.eventType == MyConstants.REFRESH_SOLICITATION_ACTIVITY_MY_LIST){
            // Both refresh events reload from page 1 with the current sort and keyword.
            refresh()
        }
    }

    override fun getTopRes(): Int {
        return R.layout.layout_activity_works_top
    }

}
