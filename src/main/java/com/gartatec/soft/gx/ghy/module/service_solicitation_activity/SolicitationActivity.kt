/*
 * Shows a paged list of solicitation activities that can be filtered by a search keyword. initData
 * creates dataList and the adapter, and initLazy then attaches that adapter, so initData has to
 * run first. Refresh, load-more, keyboard search and the empty and error retries all call
 * getActivityList. It fetches one page for keyWord and page, merges it into dataList, and reports
 * the new items to the base class through success, or reports failures through error.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 征集活动
 */
class SolicitationActivity:BaseListActivity() {
    private lateinit var adapter:SolicitationActivityAdapter
    private lateinit var dataList:MutableList<SolicitationActivityModel>
    /**
     * Stays the same across refresh and loadMore, and changes only when the keyboard search action
     * fires, so an empty keyword is sent until the first search.
     */
    var keyWord=""

    override fun refresh() {
        // Going back to page 1 makes getActivityList clear dataList instead of appending to it.
        page=1
        getActivityList()
    }

    override fun loadMore() {
        getActivityList()
    }

    override fun initLazy() {
        title="征集活动"
        tvSave?.text="我的作品"
        tvSave?.visibility=View.VISIBLE
        tvSave?.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis=System.currentTimeMillis()
            // Checkable views skip the 800 ms check. For example, clicks at 1000 ms and 1500 ms
            // are only 500 ms apart, so the second one is ignored.
            if (currentTimeMillis-it.lastClickTime>800L||it is Checkable){
                it.lastClickTime=currentTimeMillis
                checkLogin { checkRz { MyWorksListActivity.start(mContext,"") } }
            }
        }

        findViewById<RecyclerView>(R.id.base_rv).adapter=adapter
        findViewById<EditText>(R.id.tv_search).setOnEditorActionListener { _, actionId, _ ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH->{
                    showCustomLoading()
                    page=1
                    // The keyword is read only when search is pressed, and page is reset so the
                    // results replace the list.
                    keyWord=findViewById<EditText>(R.id.tv_search).getContent()
                    getActivityList()
                    CommonUtils.hideSoftInput(mContext,findViewById<EditText>(R.id.tv_search))
                }
            }
            // Returning true consumes every editor action, not just search.
            true
        }

        getActivityList()
    }

    override fun initData() {
        showCustomLoading()
        dataList= ArrayList()
        adapter= SolicitationActivityAdapter(dataList)
        // The index i is looked up in dataList, which is the same list the adapter shows.
        adapter.setOnItemClickListener { _, _, i ->
            SolicitationActivityDetailActivity.start(mContext,dataList[i].id)
        }
    }

    override fun getTopRes(): Int = R.layout.layout_solicitation_activity_top

    override fun emptyClickCallback() {
        showCustomLoading()
        getActivityList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getActivityList()
    }

    /**
     * On failure, error receives the list as it stands now.
     */
    private fun getActivityList()= launch(CustomExceptionHandler{error(dataList)}){
        val result=withContext(io){
            HttpRepository.getApiService(Api::class.java).getSolicitationActivityList(keyWord,page)
        }
        val data=result.data
        // When data is null, neither success nor error is called.
        data?.let {
            val jsonList=it.getAsJsonArray("list").toString()
            // ParameterizedTypeImpl gives Gson the element type it needs for a List.
            val modelList=Gson().fromJson<List<SolicitationActivityModel>>(jsonList,ParameterizedTypeImpl(SolicitationActivityModel::class.java))
            if (page==1){dataList.clear()}
            dataList.addAll(modelList)
            adapter.setList(dataList)
            // success receives only this page's items, not the whole merged list.
            success(modelList)
        }
    }
}
