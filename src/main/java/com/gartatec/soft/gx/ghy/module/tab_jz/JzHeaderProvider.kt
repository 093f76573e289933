/*
 * Renders a TYPE_HEADER JzModel row in layout_jz_header, showing only the item's name in tv_name.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class JzHeaderProvider : BaseItemProvider<JzModel>() {

    override fun convert(helper: BaseViewHolder, item: JzModel) {
        helper.setText(R.id.tv_name, item.name)
    }

    override val itemViewType = JzModel.TYPE_HEADER

    override val layoutId = R.layout.layout_jz_header
}
