/*
 * Binds each periodical model to a grid cell, loading its cover image through Phoenix and showing
 * a title derived from its name. The activity passes in its own list, so both work on the same
 * items.
 */
package com.gartatec.soft.gx.ghy.module.labor_movement

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

class LaborMovementPeriodicalMoreAdapter(dataList: MutableList<LaborMovementPeriodicalModel>) :
    BaseQuickAdapter<LaborMovementPeriodicalModel, BaseViewHolder>(
        R.layout.layout_labor_movement_periodical_item,
        dataList
    ){
    override fun convert(holder: BaseViewHolder, item: LaborMovementPeriodicalModel) {
        val image= holder.getView<SimpleDraweeView>(R.id.sdv)
        Phoenix.with(image).load(item.cover)

        // This builds the same title as the activity's click handler, for example "2021-03"
        // becomes "2021年03月刊".
        holder.setText(R.id.tv_title,item.name.replace("-","年")+"月刊")
    }
}
