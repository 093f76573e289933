/*
 * Shows the labor-movement periodicals as a multi-type list in which year header rows and
 * periodical rows each use their own layout. Headers print the year, and data rows load a cover
 * and turn a dash-separated name into a month label. Both attach hooks pass TYPE_HEADER to
 * FullSpanUtil, one when the adapter joins a RecyclerView and one when each row enters the window.
 */
package com.gartatec.soft.gx.ghy.module.labor_movement

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.weight.pinnedsectionitemdecoration.utils.FullSpanUtil

class LaborMovementPeriodicalAdapter(dataList: MutableList<LaborMovementPeriodicalModel>): BaseMultiItemQuickAdapter<LaborMovementPeriodicalModel, BaseViewHolder>(dataList) {

    init {
        // 1: year header, 2: periodical item
        addItemType(LaborMovementPeriodicalModel.TYPE_HEADER, R.layout.layout_labor_movement_periodical_item_header)
        addItemType(LaborMovementPeriodicalModel.TYPE_DATA, R.layout.layout_labor_movement_periodical_item)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Runs once per RecyclerView attachment, after the base class has done its own setup.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, LaborMovementPeriodicalModel.TYPE_HEADER)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs for every holder entering the window, so headers are handled even when created
        // after attachment.
        FullSpanUtil.onViewAttachedToWindow(holder, this, LaborMovementPeriodicalModel.TYPE_HEADER)
    }

    override fun convert(holder: BaseViewHolder, item: LaborMovementPeriodicalModel) {
        // Branches on the holder's type, and any type other than these two binds nothing.
        when(holder.itemViewType){
            LaborMovementPeriodicalModel.TYPE_HEADER->{
                // For example, year "2020" shows as "2020年期刊".
                holder.setText(R.id.title_tv, item.year+"年期刊")
            }
            LaborMovementPeriodicalModel.TYPE_DATA->{
                Phoenix.with(holder.getView<SimpleDraweeView>(R.id.sdv)).load(item.cover)
                // Only "-" is replaced, so a name of "2020-05" shows as "2020年05月刊".
                holder.setText(R.id.date_tv, item.name.replace("-","年")+"月刊")
            }
        }
    }
}
