/*
 * Binds each ColumnModel to a grid cell, setting its name text and an icon looked up at bind time
 * from the model's image name.
 */
package com.gartatec.soft.gx.ghy.module.tab_service

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.model.ColumnModel

class ServiceChildColumnAdapter(dataList: MutableList<ColumnModel>) :
    BaseQuickAdapter<ColumnModel, BaseViewHolder>(R.layout.layout_service_child_item, dataList) {

    override fun convert(holder: BaseViewHolder, item: ColumnModel) {
        // The name is set outside the try block, so a row whose icon fails still shows its text.
        holder.setText(R.id.column_name, item.name)
        val iv = holder.getView<ImageView>(R.id.column_iv)
        // imgResName is resolved by name at bind time. Any exception is printed, the recycled
        // row's old icon is cleared and binding continues.
        try {
            // The name is first turned into a resource id by MyUtils.getIdByName, and
            // CommonUtils.getResDrawable then loads that id; a failure in either call lands in the
            // catch below.
            iv.setImageDrawable(
                CommonUtils.getResDrawable(
                    context,
                    MyUtils.getIdByName(context, item.imgResName)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            iv.setImageDrawable(null)
        }

    }
}
