/*
 * Binds each manuscript to a list row showing the title, status, time and a text-only preview of
 * the body. The preview is built by cutting the HTML at image tags and joining only the chunks
 * that contain neither "<img" nor "src=".
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.StringUtils

class ManuscriptListAdapter(list: MutableList<ManuscriptModel>) :
    BaseQuickAdapter<ManuscriptModel, BaseViewHolder>(R.layout.layout_manuscript_item,list){

    override fun convert(holder: BaseViewHolder, item: ManuscriptModel) {
        holder.setText(com.custom.baselib.R.id.tv_title,item.title)
            .setText(R.id.tv_status,item.typeName)
            .setText(R.id.tv_time,item.time)

        // The status label is hidden when `typeName` is an empty string.
        if(item.typeName.isEmpty()){
            holder.setVisible(R.id.tv_status,false)
        }else{
            holder.setVisible(R.id.tv_status,true)
        }

        val cutContent = StringUtils.cutStringByImgTag(item.content)
        val contentTv = StringBuilder()
        cutContent?.forEach { child ->
            if (!child.contains("<img")&&!child.contains("src=")) {
                contentTv.append(child)
            }
        }
        holder.setText(com.custom.baselib.R.id.tv_content,contentTv.toString())
    }

}
