/*
 * Binds each CityModel to a list row by writing its cityName into the row's root view, which
 * convert casts directly to TextView.
 */
package com.gartatec.soft.gx.ghy.module.main_location

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class LocationCityAdapter: BaseQuickAdapter<CityModel, BaseViewHolder> {

    constructor(dataList: MutableList<CityModel>) : super(R.layout.layout_location_city_item, dataList)

    override fun convert(holder: BaseViewHolder, item: CityModel) {
        (holder.itemView as TextView).text = item.cityName
    }
}
