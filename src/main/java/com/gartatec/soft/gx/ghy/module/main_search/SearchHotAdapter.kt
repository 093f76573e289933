/*
 * Shows hot search entries by writing only each InformationModel's newsTitle into a row; it reuses
 * the history row's text view id but inflates its own hot-item layout.
 */
package com.gartatec.soft.gx.ghy.module.main_search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.information.InformationModel

class SearchHotAdapter(dataList: MutableList<InformationModel>) : BaseQuickAdapter<InformationModel, BaseViewHolder>(R.layout.history_hot_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: InformationModel) {
        holder.setText(R.id.search_list_item_tv, item.newsTitle)
    }
}
