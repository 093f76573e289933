/*
 * Binds manuscripts to a simple list row that shows only each manuscript's title.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class ManuscriptBoxListAdapter(
    list: MutableList<ManuscriptModel>
) : BaseQuickAdapter<ManuscriptModel, BaseViewHolder>(
    R.layout.layout_manuscript_box_list_item, list
) {

    override fun convert(holder: BaseViewHolder, item: ManuscriptModel) {
        // A null title is shown as an empty string.
        holder.setText(R.id.tv_title, item.title ?: "")
    }

}
