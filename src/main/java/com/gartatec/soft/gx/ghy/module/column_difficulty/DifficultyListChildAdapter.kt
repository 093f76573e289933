/*
 * Renders one payment inside a month group as five label and value lines.
 */
package com.gartatec.soft.gx.ghy.module.column_difficulty

import android.text.Html
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

/**
 * Takes a nullable list. The month adapter passes each item's childList here.
 */
class DifficultyListChildAdapter(dataList: MutableList<DifficultyListModel.ChildModel>?) :
    BaseQuickAdapter<DifficultyListModel.ChildModel, BaseViewHolder>(
        R.layout.layout_difficulty_child_item,
        dataList
    ) {
    override fun convert(holder: BaseViewHolder, item: DifficultyListModel.ChildModel) {
        val tv_batch = holder.getView<TextView>(R.id.tv_batch)
        val tv_time = holder.getView<TextView>(R.id.tv_time)
        val tv_money = holder.getView<TextView>(R.id.tv_money)
        val tv_type = holder.getView<TextView>(R.id.tv_type)
        val tv_source = holder.getView<TextView>(R.id.tv_source)

        // Each line is parsed as HTML so the label keeps the layout's text color while only the
        // value is wrapped in a #333333 font tag. The five lines differ only in label text and
        // field.
        tv_batch.text =
            Html.fromHtml("发放名称：<font color='#333333'>${item.batchname}</font>")
        tv_time.text = Html.fromHtml("发放时间：<font color='#333333'>${item.payTime}</font>")
        tv_money.text = Html.fromHtml("发放金额：<font color='#333333'>${item.payNum}</font>")
        tv_type.text = Html.fromHtml("救助类型：<font color='#333333'>${item.helpType}</font>")
        tv_source.text = Html.fromHtml("资金来源：<font color='#333333'>${item.sourceType}</font>")
    }

}
