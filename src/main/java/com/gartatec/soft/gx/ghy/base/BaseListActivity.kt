/*
 * Drives a paged list screen: init wires pull-to-refresh and load-more on the shared layout to the
 * subclass's refresh and loadMore, then calls initLazy for the first request. Subclasses report
 * each result through success, successHideEmpty or error. These close whichever indicator is
 * running and use the page size to decide whether more data can load. page is advanced here after
 * a full page but never reset in this class.
 */
package com.gartatec.soft.gx.ghy.base

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.layout_base_list.*

/**
 * 加载列表数据的通用页面,子类可继承实现下拉上拉
 */
abstract class BaseListActivity : BaseActivityImpl() {

    var page = 1

    abstract fun loadMore()
    abstract fun refresh()
    abstract fun initLazy()

    override fun init() {
        //刷新属性
        CommonUtils.setRefreshAttribute(mContext, base_refresh_layout)
        base_refresh_layout.setOnLoadMoreListener {
            loadMore()
        }
        base_refresh_layout.setOnRefreshListener {
            refresh()
        }
        base_rv.layoutManager = LinearLayoutManager(this)
        // Called last so the listeners and layout manager exist before the first load starts.
        initLazy()
    }

    // Example with PAGE_SIZE 10: a first page of 3 items disables load-more, leaves page at 1 and
    // marks no more data. A first page of 10 enables load-more and moves page to 2. A later page
    // of 4 still increments page and then marks no more data.
    fun success(currentList: List<*>) {
        if (1 == page) {
            hideCustomLoading()
        }
        if (1 == page && currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.setEnableLoadMore(false)
        } else {
            base_refresh_layout.setNoMoreData(false)
            base_refresh_layout.setEnableLoadMore(true)
            page++
        }
        //第1页且数据为空
        if (currentList.isEmpty() && 1 == page) {
            showCustomEmpty()
        }
        //不等于10条--->无更多数据
        if (currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.finishLoadMoreWithNoMoreData()
        }
        if (base_refresh_layout.state == RefreshState.Refreshing) base_refresh_layout.finishRefresh(
            true
        )
        if (base_refresh_layout.state == RefreshState.Loading) base_refresh_layout.finishLoadMore(
            true
        )
    }

    // Same paging rules as success, but never shows the empty view.
    fun successHideEmpty(currentList: List<*>) {
        if (1 == page) {
            hideCustomLoading()
        }
        if (1 == page && currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.setEnableLoadMore(false)
        } else {
            base_refresh_layout.setNoMoreData(false)
            base_refresh_layout.setEnableLoadMore(true)
            page++
        }
        //不等于10条--->无更多数据
        if (currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.finishLoadMoreWithNoMoreData()
        }
        if (base_refresh_layout.state == RefreshState.Refreshing) base_refresh_layout.finishRefresh(
            true
        )
        if (base_refresh_layout.state == RefreshState.Loading) base_refresh_layout.finishLoadMore(
            true
        )
    }

    // Closes any running indicator as failed and leaves page unchanged, so a retry requests the
    // same page.
    protected fun error(allList: MutableList<*>) {
        if (base_refresh_layout.state == RefreshState.Refreshing) base_refresh_layout.finishRefresh(
            false
        )
        if (base_refresh_layout.state == RefreshState.Loading) base_refresh_layout.finishLoadMore(
            false
        )
        showCustomError(allList)
    }

    protected fun setBgColor(colorRes: Int) {
        base_list_parent_cl.setBackgroundColor(ContextCompat.getColor(mContext, colorRes))
        base_refresh_layout.setBackgroundColor(ContextCompat.getColor(mContext, colorRes))
    }

    override fun getContentRes(): Int {
        return R.layout.layout_base_list
    }

    override fun isShowBack(): Boolean {
        return true
    }
}
