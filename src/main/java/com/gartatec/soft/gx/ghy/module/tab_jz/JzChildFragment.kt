/*
 * Builds a two-level list whose headers each sit above a group of child entries, all loaded from
 * the API as a JSON array. getJzData fills jzData with header and content pairs and gives it to
 * jzAdapter. The same data backs pull-to-refresh, retries from the empty and error views, and a
 * local name search. A search shows a filtered copy without touching jzData, and clearing the
 * search box shows jzData again. initData must run before init, because init attaches jzAdapter to
 * the RecyclerView.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.network.Api
import com.gartatec.soft.gx.ghy.weight.divider.Y_Divider
import com.gartatec.soft.gx.ghy.weight.divider.Y_DividerBuilder
import com.gartatec.soft.gx.ghy.weight.divider.Y_DividerItemDecoration
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JzChildFragment : BaseFragmentImpl() {

    /**
     * The full, unfiltered list: header and content items alternate, and each load replaces it
     * with a new list.
     */
    private lateinit var jzData:MutableList<JzModel>
    private lateinit var jzAdapter: JzHomeAdapter

    /**
     * Creates the adapter over an empty list, so the list exists before the first load finishes.
     */
    override fun initData() {
        showCustomLoading()
        jzData = ArrayList()
        jzAdapter = JzHomeAdapter(jzData)
        // A child tap goes through checkLogin, which decides whether the column list opens with
        // that child's name and code.
        jzAdapter.setChildClickListener { v, item ->
            checkLogin {
                JzColumnListActivity.start(mContext,item.name,item.code)
            }
        }
    }

    /**
     * Sets up the list, starts the first load, and wires refresh and search.
     */
    override fun init() {
        showCustomLoading()
        CommonUtils.setRefreshAttribute(mContext, requireView().findViewById(R.id.jz_refresh_layout))
        requireView().findViewById<RecyclerView>(R.id.jz_rv).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.jz_rv).adapter = jzAdapter
        getJzData()
        requireView().findViewById<SmartRefreshLayout>(R.id.jz_refresh_layout).setOnRefreshListener { getJzData() }
        // Search runs only for the keyboard's search action with non-empty text; false is returned
        // in every case.
        requireView().findViewById<EditText>(R.id.jz_search_et).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content = getContent(requireView().findViewById(R.id.jz_search_et))
                if (content.isEmpty()) return@setOnEditorActionListener false
                doSearch(getContent(requireView().findViewById(R.id.jz_search_et)))
            }
            return@setOnEditorActionListener false
        }
        requireView().findViewById<EditText>(R.id.jz_search_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the box undoes any search by showing jzData again; a box that still
                // holds text keeps the last search result.
                if (s!=null&&s.isEmpty()){
                    jzAdapter.setList(jzData)
                }
            }
            override fun afterTextChanged(s: Editable?) {}

        })
    }

    /**
     * Collects every child whose name contains the text, case-sensitively, from all groups. It
     * shows them as one content item with no headers. Example: groups [a1,b2] and [a3] searched
     * for "a" give one item [a1,a3]. jzData stays as it was.
     */
    private fun doSearch(string: String) {
        val list: MutableList<JzModel> = ArrayList()
        val itemList: MutableList<JzModel.JzChildModel> = ArrayList()
        for (model in jzData){
            for (it in model.childList){
                if (it.name.contains(string)){
                    itemList.add(it)
                }
            }
        }
        // Made even when nothing matches, so an empty search shows one empty content item rather
        // than the empty view.
        val item = JzModel()
        item.showType=JzModel.TYPE_CONTENT
        item.childList=itemList
        list.add(item)
        jzAdapter.setList(list)
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getJzData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getJzData()
    }
    /**
     * On failure the handler shows the error view, toasts the message and ends the refresh as
     * failed. On success the refresh state ends before the data is parsed.
     */
    private fun getJzData() = launch(CustomExceptionHandler{
        showCustomError(jzData)
        toastError(it.msg)
        refreshOrLoadError(requireView().findViewById(R.id.jz_refresh_layout))
    }){
        val response = withContext(io){
            HttpRepository.getApiService(Api::class.java).getJzData()
        }
        refreshOrLoadSuccess(requireView().findViewById(R.id.jz_refresh_layout))
        hideCustomLoading()
        //数据加载
        val list :MutableList<JzModel> = ArrayList()
        // A null data array leaves the list empty, which leads to the empty view below.
        response.data?.also {
            val jsonArray = it
            for (position in 0 until jsonArray.size()){
                val json = jsonArray[position]
                val jsonObject = json.asJsonObject

                val titleItem = JzModel()
                titleItem.showType= JzModel.TYPE_HEADER
                // Each array element gives two list items: a header from "title" and a content
                // item from "list". Example: three groups give six items.
                titleItem.name = jsonObject["title"].asString

                val itemGroup = JzModel()
                itemGroup.showType= JzModel.TYPE_CONTENT
                // Gson parses the "list" JSON text with the child type passed in, so the elements
                // come back as JzChildModel.
                itemGroup.childList= Gson().fromJson<List<JzModel.JzChildModel>>(jsonObject["list"].toString(),
                    ParameterizedTypeImpl(JzModel.JzChildModel::class.java)) as ArrayList<JzModel.JzChildModel>

                list.add(titleItem)
                list.add(itemGroup)
            }
        }
        // The new list replaces jzData, so any active search result is dropped when this data is
        // shown.
        jzData = list
        if (jzData.isEmpty()) showCustomEmpty()
        jzAdapter.setList(jzData)
    }

    /**
     * Decides per adapter position which sides get a thin 1f line in #f2f2f2.
     */
    class DividerItemDecoration(context: Context) : Y_DividerItemDecoration(context) {
        /**
         * 获取分割线
         *
         * @param position 当前Item位置
         */
        override fun getDivider(position: Int): Y_Divider? {
            var divider: Y_Divider? = null
            // Positions repeat in threes: remainders 0 and 1 get right and bottom lines, and
            // remainder 2 gets only a bottom line. Example: position 7 gives 1, so right and
            // bottom.
            when (position % 3) {
                0 -> //表示右边和底部有分割线
                    divider = Y_DividerBuilder()
                        .setRightSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                        .setBottomSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                        .create()
                1 -> divider = Y_DividerBuilder()
                    .setRightSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                    .setBottomSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                    .create()
                2 -> { //表示底部分割线
                    divider = Y_DividerBuilder()
                        .setBottomSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                        .create()
                }
            }
            return divider
        }
    }

    /**
     * Layout that holds jz_rv, jz_refresh_layout and jz_search_et.
     */
    override fun getContentRes(): Int = R.layout.layout_jz
}
