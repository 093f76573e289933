/*
 * Binds DictModel entries to list items. Each item shows the entry's name and uses a pressed or
 * normal background depending on its isSelect flag.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.model.DictModel

class TypeAdapter(dataList: MutableList<DictModel>) : BaseQuickAdapter<DictModel, BaseViewHolder>(
    R.layout.layout_type_item,
    dataList
) {
    /**
     * convert only reads isSelect. After a selection changes, the item must be bound again, for
     * example through a notify call, before its new background appears.
     */
    override fun convert(holder: BaseViewHolder, item: DictModel) {
        holder.setText(R.id.tv_type,item.name)
            .setBackgroundResource(R.id.tv_type, if (item.isSelect) R.mipmap.submit_consultation_type_press else R.mipmap.submit_consultation_type_normal)
    }
}
