/*
 * Base fragment for a paged list in a pull-to-refresh layout. init hands the refresh and load-more
 * gestures to the subclass's refresh and loadMore, then calls initLazy. Subclasses report each
 * fetched page through success or successHideEmpty. These use page and PAGE_SIZE to decide whether
 * more pages exist and to close the running gesture, while error closes it as failed.
 */
package com.gartatec.soft.gx.ghy.base

import androidx.recyclerview.widget.LinearLayoutManager
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.layout_base_list.*

public abstract class BaseListFragment: BaseFragmentImpl() {

    // Number of the next page to request; it starts at 1 and only the success methods change it,
    // by incrementing, so nothing here sets it back to 1.
    var page: Int = 1

    abstract fun initLazy()

    abstract fun refresh()
    abstract fun loadMore()

    override fun getContentRes(): Int {
        return R.layout.layout_base_list
    }

    override fun init() {
        CommonUtils.setRefreshAttribute(mContext, base_refresh_layout)
        base_refresh_layout.setOnLoadMoreListener {
            loadMore()
        }
        base_refresh_layout.setOnRefreshListener {
            refresh()
        }
        base_rv.layoutManager = LinearLayoutManager(context)
        initLazy()
    }

    fun success(currentList: List<Any?>) {
        if (1 == page) {
            hideCustomLoading()
        }

        // A first page shorter than PAGE_SIZE means there is nothing more, so load-more is
        // disabled and page stays 1; a full first page, or any later page, re-enables load-more
        // and advances page, e.g. from 1 to 2.
        if (1 == page && currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.setEnableLoadMore(false);
        } else {
            base_refresh_layout.setNoMoreData(false);
            base_refresh_layout.setEnableLoadMore(true);
            page++
        }

        // Although this runs after the increment, an empty first page took the branch above (given
        // PAGE_SIZE is not zero), so page is still 1 here.
        if (currentList.isEmpty() && 1 == page) {
            showCustomEmpty()
        }
        // Any short page, on any page number, shows the no-more-data state even if load-more was
        // just re-enabled.
        if (currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.finishLoadMoreWithNoMoreData()
        }
        if (base_refresh_layout.getState() == RefreshState.Refreshing) {
            base_refresh_layout.finishRefresh(true)
        }
        if (base_refresh_layout.getState() == RefreshState.Loading) {
            base_refresh_layout.finishLoadMore(true)
        }
    }

    // Same paging rules as success, except that an empty first page does not show the empty view.
    fun successHideEmpty(currentList: List<Any?>) {
        if (1 == page) {
            hideCustomLoading()
        }

        if (1 == page && currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.setEnableLoadMore(false);
        } else {
            base_refresh_layout.setNoMoreData(false);
            base_refresh_layout.setEnableLoadMore(true);
            page++
        }

        if (currentList.size != MyConstants.PAGE_SIZE) {
            base_refresh_layout.finishLoadMoreWithNoMoreData()
        }

        if (base_refresh_layout.getState() == RefreshState.Refreshing) {
            base_refresh_layout.finishRefresh(true)
        }
        if (base_refresh_layout.getState() == RefreshState.Loading) {
            base_refresh_layout.finishLoadMore(true)
        }
    }

    // Ends whichever gesture is running as failed, leaves page unchanged, then passes allList to
    // the error view.
    protected fun error(allList: List<Any>) {
        if (base_refresh_layout.getState() == RefreshState.Refreshing) {
            base_refresh_layout.finishRefresh(false)
        }
        if (base_refresh_layout.getState() == RefreshState.Loading) {
            base_refresh_layout.finishLoadMore(false)
        }
        showCustomError(allList)
    }

}
