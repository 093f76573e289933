/*
 * Fills each history row's single text view with one search string from the list, as is, with no
 * formatting or click handling.
 */
package com.gartatec.soft.gx.ghy.module.main_search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class SearchHistoryAdapter(dataList: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.history_list_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.search_list_item_tv, item)
    }
}
