/*
 * Binds each work item to a row showing its image, title, time, like count and a coloured review
 * status, and gives the row a two-entry menu on long press. callBack receives the row's adapter
 * position, the chosen menu index and the pressed view.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.lxj.xpopup.XPopup

class MyWorksListAdapter(list: MutableList<WorksListItemModel>,private val callBack:(itemPos:Int,menuPos:Int,itemView:View)->Unit) : BaseQuickAdapter<WorksListItemModel, BaseViewHolder>(R.layout.layout_my_works_list_item ,list) {

    override fun convert(holder: BaseViewHolder, item: WorksListItemModel) {
        Phoenix.with(holder.getView<SimpleDraweeView>(R.id.item_sdv)).load(item.img)
        holder.setText(R.id.item_title,item.title)
            .setText(R.id.item_time,item.time ?: "")
            .setText(R.id.item_zan_count,"${item.zanCount ?: 0}赞")
        // A null status counts as "0"; any other unmatched value leaves the status view as a
        // recycled row last set it.
        when(item.status ?: "0"){
            "0"->{
                holder.setTextColor(R.id.item_status,Color.parseColor("#D6D6D6")).setText(R.id.item_status,"审核中")
            }
            "1"->{
                holder.setTextColor(R.id.item_status,Color.WHITE).setText(R.id.item_status,"已通过")
            }
            "2"->{
                holder.setTextColor(R.id.item_status,Color.parseColor("#D95E5E")).setText(R.id.item_status,"未通过")
            }
        }

        XPopup.Builder(context).watchView(holder.itemView).apply {
            holder.itemView.setOnLongClickListener {
                // Menu index 0 is edit and 1 is delete; adapterPosition is read when an entry is
                // chosen, not when the row was bound.
                this.asAttachList(arrayOf("编辑","删除"),null){pos,_ ->
                    callBack.invoke(holder.adapterPosition,pos,it)
                }.show()
                return@setOnLongClickListener true
            }
        }
    }
}
