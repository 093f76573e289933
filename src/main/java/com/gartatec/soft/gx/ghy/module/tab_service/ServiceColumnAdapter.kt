/*
 * Shows each ServiceModel as a titled section that holds a nested four-column grid of its child
 * columns. A click on a child cell passes the matching ColumnModel to the invoke callback, and the
 * last section is stretched to fill its parent.
 */
package com.gartatec.soft.gx.ghy.module.tab_service

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.model.ColumnModel

class ServiceColumnAdapter(
    var dataList: MutableList<ServiceModel>,
    var invoke: (ColumnModel?) -> Unit
) :
    BaseQuickAdapter<ServiceModel, BaseViewHolder>(R.layout.layout_service_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: ServiceModel) {
        holder.setText(com.custom.baselib.R.id.tv_title, item.name)
        val childRv = holder.getView<RecyclerView>(R.id.rv)
        // A new layout manager and child adapter are made on every bind, so a recycled row never
        // keeps another group's items.
        childRv.layoutManager = GridLayoutManager(context, 4)
        val childAdapter = ServiceChildColumnAdapter(
            item.childList ?: mutableListOf()
        )
        childAdapter.setOnItemClickListener { _, _, position ->
            invoke.invoke(item.childList?.get(position))
        }
        childRv.adapter = childAdapter

        // The last group fills the remaining height
        if (holder.adapterPosition == dataList.size - 1) {
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }


}
