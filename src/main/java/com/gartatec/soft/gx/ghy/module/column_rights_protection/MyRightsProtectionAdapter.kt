/*
 * Binds each RightsProtection record to a list row and styles the row by its status code. Each
 * bind first collapses the row's expandable panels. One branch of the status switch then sets the
 * icon and text color and decides whether the tv_lawyer toggle shows. Status "1" lets the toggle
 * reveal the audit comment, "3" lets it reveal the lawyer's name and phone, and any other status
 * hides it.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.graphics.Color
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.singleClick

/**
 * 我的维权记录适配器
 */
class MyRightsProtectionAdapter(dataList: MutableList<RightsProtection>) :
    BaseQuickAdapter<RightsProtection, BaseViewHolder>(
        R.layout.layout_rights_protection_item,
        dataList
    ) {

    override fun convert(holder: BaseViewHolder, item: RightsProtection) {
        val lawyerGroup = holder.getView<Group>(R.id.lawyer_group)
        // Rows are recycled, so both panels (this group and tv_reason below) are collapsed before
        // any branch runs. A panel left open by an earlier item would otherwise carry over.
        lawyerGroup.visibility = GONE
        val itemContent = holder.getView<TextView>(R.id.item_content)
        val tvLawyer = holder.getView<TextView>(R.id.tv_lawyer)
        val tvReason = holder.getView<TextView>(R.id.tv_reason)
        tvReason.visibility = GONE
        holder.setText(R.id.item_title, item.supportShapeName)
            .setText(R.id.item_content, item.statusName)
        when (item.status) {
            "1" -> {
                itemContent.setCompoundDrawables(
                    CommonUtils.getResDrawable(context, R.mipmap.rights_protection_error),
                    null,
                    null,
                    null
                )
                tvLawyer.setCompoundDrawables(
                    CommonUtils.getResDrawable(context, R.mipmap.rights_protection_reason_icon),
                    null,
                    null,
                    null
                )
                itemContent.setTextColor(Color.parseColor("#FD4E4E"))
                tvLawyer.text = "被拒原因"
                // Passing false to setGone shows the toggle again in case the else branch hid it
                // on a previous item. The elvis matters because "被拒原因：" + null would read
                // "被拒原因：null".
                holder.setGone(R.id.tv_lawyer, false)
                    .setText(R.id.tv_reason, "被拒原因："+(item.auditComment ?: ""))
                holder.getView<View>(R.id.tv_lawyer)
                    ?.singleClick(800) {
                        // The listener is reattached on every bind and captures this row's
                        // tvReason, so a tap only flips this row's reason text.
                        tvReason.visibility = if (tvReason.visibility == GONE){
                            VISIBLE
                        }else{
                            GONE
                        }
                    }
            }
            "3" -> {
                itemContent.setCompoundDrawables(
                    CommonUtils.getResDrawable(context, R.mipmap.rights_protection_success),
                    null,
                    null,
                    null
                )
                tvLawyer.setCompoundDrawables(
                    CommonUtils.getResDrawable(context, R.mipmap.lawyer_icon),
                    null,
                    null,
                    null
                )
                itemContent.setTextColor(Color.parseColor("#1890FF"))
                tvLawyer.text = "律师信息"
                // A missing name or phone leaves just the label. The trailing setGone(false)
                // restores a toggle that a recycled row may have hidden.
                holder.setText(R.id.tv_name, "姓名：" + (item.name ?: ""))
                    .setText(R.id.tv_mobile, "联系电话：" + (item.phone ?: ""))
                    .setGone(R.id.tv_lawyer, false)
                holder.getView<View>(R.id.tv_lawyer)
                    ?.singleClick(800) {
                        // Name and phone sit in one group, so each tap shows or hides them
                        // together.
                        lawyerGroup.visibility = if (lawyerGroup.visibility == GONE) {
                            VISIBLE
                        } else {
                            GONE
                        }
                    }
            }
            else -> {
                itemContent.setCompoundDrawables(
                    CommonUtils.getResDrawable(context, R.mipmap.rights_protection_other),
                    null,
                    null,
                    null
                )
                itemContent.setTextColor(Color.parseColor("#999999"))
                // The toggle keeps its old text and listener, but while it is GONE it cannot be
                // tapped.
                holder.setGone(R.id.tv_lawyer, true)
            }
        }
    }
}
