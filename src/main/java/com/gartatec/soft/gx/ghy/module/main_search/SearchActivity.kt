/*
 * Runs a search screen whose keyword comes from the text field or a tapped history entry, and
 * which lists recent searches and hot items. Search history is kept on disk as one comma-joined
 * string under "main_search_cache". Each search moves its term to the front of that string,
 * reloads the grid from the cache and then opens the result list. The hot list is fetched from the
 * API, and tapping an item opens its detail page. initData must run before init, because init
 * attaches the lateinit adapters that initData creates.
 */
package com.gartatec.soft.gx.ghy.module.main_search

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Checkable

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.module.information.InformationListActivity
import com.gartatec.soft.gx.ghy.module.information.InformationModel
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api

import kotlinx.android.synthetic.main.layout_search.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : BaseActivityImpl() {
    private lateinit var adapter: SearchHistoryAdapter

    /**
     * This same list instance backs the history adapter, and initHistory refills it in place, so
     * doSearch's position indexes match the rows shown.
     */
    private lateinit var dataList: ArrayList<String>

    private lateinit var hotAdapter: SearchHotAdapter
    private lateinit var hotList: MutableList<InformationModel>


    override fun isShowBack(): Boolean = false

    override fun getContentRes(): Int = R.layout.layout_search

    override fun initData() {
        dataList = ArrayList()
        adapter = SearchHistoryAdapter(dataList)
        adapter.addChildClickViewIds(R.id.search_list_item_tv)
        // A tap on an entry's text searches by its position in dataList and then hides the
        // keyboard.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.search_list_item_tv) {
                doSearch(position)
                CommonUtils.hideSoftInput(mContext, search_et)
            }
        }

        hotList = ArrayList()
        hotAdapter = SearchHotAdapter(hotList)
        // Reads hotList at tap time, and getHotSearch replaces it with the list it hands to the
        // adapter, so positions stay aligned.
        hotAdapter.setOnItemClickListener { _, _, position ->
            NewsDetailActivity.start(mContext,hotList[position].newsId,hotList[position].newsTitle,hotList[position].newsDetailUrl)
        }


    }

    override fun init() {
        setTitleVisible(false)


        search_history_rv.layoutManager = GridLayoutManager(mContext, 3)
        search_history_rv.adapter = adapter

        initHistory()

        search_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button is shown only while the field holds text.
                if (charSequence.isEmpty()) {
                    search_close.visibility = View.GONE
                } else {
                    search_close.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }

        })
        // Only the keyboard's search action is handled; empty input shows a toast and returns
        // false, leaving the event unconsumed.
        search_et.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(search_et.getContent())) {
                    toastNormal("请输入您要搜索的关键字")
                    return@setOnEditorActionListener false
                }
                doSearch(-1)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // each click handler ignores repeated clicks within 800 ms
        search_search_tv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // With a last click at 1000 ms, a click at 1500 gives 500, which is not over 800, so
            // it is ignored, while a click at 1900 gives 900 and runs; a Checkable view skips this
            // check.
            if (currentTimeMillis - search_search_tv.getLastClickTime() > 800L || search_search_tv is Checkable) {
                search_search_tv.setLastClickTime(currentTimeMillis)

                if (search_et.getContent().isEmpty()) {
                    toastNormal("请输入您要搜索的关键字")
                } else {
                    doSearch(-1)
                }
            }
        }

        search_back.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - search_back.getLastClickTime() > 800L || search_back is Checkable) {
                search_back.setLastClickTime(currentTimeMillis)
                finish()
            }
        }

        search_close.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - search_close.getLastClickTime() > 800L || search_close is Checkable) {
                search_close.setLastClickTime(currentTimeMillis)
                search_et.setText("")
                search_close.visibility = View.GONE
            }
        }

        search_delete_tv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - search_delete_tv.getLastClickTime() > 800L || search_delete_tv is Checkable) {
                search_delete_tv.setLastClickTime(currentTimeMillis)

                // After the list and cache entry are cleared, initHistory finds no cached string
                // and pushes the empty list to the adapter.
                dataList.clear()
                CacheDiskStaticUtils.remove("main_search_cache")
                initHistory()
            }
        }

        search_et.requestFocus()

        search_hot_rv.layoutManager = LinearLayoutManager(mContext)
        search_hot_rv.adapter = hotAdapter

        getHotSearch()
    }

    override fun emptyClickCallback() = Unit

    override fun errorClickCallback() = Unit

    /**
     * When the cache is missing or empty, dataList is left unchanged; the empty filter drops the
     * piece produced by the trailing comma.
     */
    fun initHistory() {
        val oldHistory = CacheDiskStaticUtils.getString("main_search_cache")
        if (oldHistory?.isNotEmpty() == true) {
            val oldHistoryList = oldHistory.split(",").filter { it.isNotEmpty() }
            dataList.clear()
            dataList.addAll(oldHistoryList)
        }
        adapter.setList(dataList)
    }

    /**
     * Moves the term to the front of the cached history and drops one earlier copy; for example,
     * cache "b,a," with term "a" gives [b,a], then [b], then [a,b], and is stored as "a,b,". The
     * history has no length limit.
     */
    private fun refreshLocalHistory(searchText: String) {
        val oldHistory = CacheDiskStaticUtils.getString("main_search_cache")
        if (!oldHistory.isNullOrEmpty()) {
            //有历史记录

            val list = oldHistory.split(",").filter { it.isNotEmpty() }.toMutableList()
            list.remove(searchText)
            list.add(0, searchText)

            val strBuilder = StringBuilder()
            list.forEach { x ->
                strBuilder.append(x)
                strBuilder.append(",")
            }
            val newHistory = strBuilder.toString()
            CacheDiskStaticUtils.put("main_search_cache", newHistory)
        } else {
            //没有历史记录
            CacheDiskStaticUtils.put("main_search_cache", "$searchText,")
        }
    }

    /**
     * A pos of -1 means the field's text; any other value indexes dataList.
     */
    private fun doSearch(pos: Int) {
        val searchText = if (pos == -1) {
            search_et.getContent()
        } else {
            dataList[pos]
        }

        refreshLocalHistory(searchText)

        // This runs before initHistory because dataList still has its old order here; after
        // reloading, pos would point at the moved entry instead.
        if (-1 != pos) {
            search_et.setText(dataList[pos])
            search_et.setSelection(search_et.getContent().length)
        }

        initHistory()

        InformationListActivity.start(mContext, "${searchText}的搜索结果", "", searchText)
    }

    /**
     * Uses the same steps as the positional version, taking the term directly.
     */
    private fun doSearch(text: String) {

        refreshLocalHistory(text)

        search_et.setText(text)
        search_et.setSelection(search_et.getContent().length)

        initHistory()

        InformationListActivity.start(mContext, "${text}的搜索结果", "", text)
    }


    /**
     * The request runs on the io dispatcher and the adapter is updated back in this scope;
     * failures go to the handler passed here, whose body is empty, so the hot list keeps its
     * previous contents.
     */
    private fun getHotSearch() = launch(CustomExceptionHandler {

    }) {
        val rspBody = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getHotSearch()
        }

        // The response data is cast to ArrayList, so a different list type at runtime would throw
        // here.
        hotList = rspBody.data as ArrayList<InformationModel>
        hotAdapter.setList(hotList)
    }


}
