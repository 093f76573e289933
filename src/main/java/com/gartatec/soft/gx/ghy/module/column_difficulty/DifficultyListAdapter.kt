/*
 * Binds one month group: the month text and a nested list of that month's payments. Each bind
 * builds a new LinearLayoutManager and DifficultyListChildAdapter over item.childList. A recycled
 * row therefore shows the current item's children, not the last month's.
 */
package com.gartatec.soft.gx.ghy.module.column_difficulty

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class DifficultyListAdapter(dataList: MutableList<DifficultyListModel>) :
    BaseQuickAdapter<DifficultyListModel, BaseViewHolder>(
        R.layout.layout_difficulty_item,
        dataList
    ) {
    override fun convert(holder: BaseViewHolder, item: DifficultyListModel) {
        holder.setText(R.id.tv_month, item.month)
        val child_rv = holder.getView<RecyclerView>(R.id.child_rv)
        child_rv.layoutManager = LinearLayoutManager(context)
        val difficultyListChildAdapter = DifficultyListChildAdapter(item.childList)
        child_rv.adapter = difficultyListChildAdapter
    }
}
