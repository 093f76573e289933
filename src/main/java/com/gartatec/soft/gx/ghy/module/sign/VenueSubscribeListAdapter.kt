/*
 * Binds each venue record to one list row. It loads the image, shows the title, address and
 * date-time, and switches between the sign button and the signed icon according to status. The
 * activity registers the item_sign click itself.
 */
package com.gartatec.soft.gx.ghy.module.sign

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R

// 场馆adapter
class VenueSubscribeListAdapter(list: MutableList<VenueSubscribeModel>) :
    BaseQuickAdapter<VenueSubscribeModel, BaseViewHolder>(R.layout.layout_venue_subscribe_item, list) {


    override fun convert(holder: BaseViewHolder, item: VenueSubscribeModel) {
        with(holder) {
            Phoenix.with(getView<SimpleDraweeView>(R.id.item_sdv))
                .load(item.imgUrl)

            setText(R.id.item_title, item.title)
                .setText(R.id.item_address, item.content)
                .setText(R.id.item_date, item.date + "-" + item.time)

            // Only "1" hides the sign button. "0" and any other value, null included, keep it
            // visible.
            when (item.status) {
                // 已签到
                "1" -> setVisible(R.id.item_sign, false).setVisible(R.id.item_iv, true)
                // 未签到
                "0" -> setVisible(R.id.item_sign, true).setVisible(R.id.item_iv, false)
                else -> setVisible(R.id.item_sign, true).setVisible(R.id.item_iv, false)
            }
        }
    }
}
