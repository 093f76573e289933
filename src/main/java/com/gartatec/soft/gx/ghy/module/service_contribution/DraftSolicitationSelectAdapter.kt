/*
 * Draws each dictionary option as a chip-like TextView. Selected options get red text and the
 * pressed background, and the rest get gray text and the normal background.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.model.DictModel

class DraftSolicitationSelectAdapter(list: MutableList<DictModel>):
                BaseQuickAdapter<DictModel, BaseViewHolder>(R.layout.layout_draft_solicitation_select_item, list) {
    override fun convert(holder: BaseViewHolder, item: DictModel) {
        // The cast needs the item layout's root view to be a TextView itself, or binding throws
        // ClassCastException.
        val tv=holder.itemView as TextView
        // Both branches set the text color and the background. A recycled view therefore never
        // keeps another item's selected look.
        if (item.isSelect){
            tv.setTextColor(Color.parseColor("#E12617"))
            tv.setBackgroundResource(R.drawable.draft_solicitation_select_press_bg)
        }else{
            tv.setTextColor(ContextCompat.getColor(context,R.color.gray_66))
            tv.setBackgroundResource(R.drawable.draft_solicitation_select_normal_bg)
        }
        tv.text=item.name
    }

}
