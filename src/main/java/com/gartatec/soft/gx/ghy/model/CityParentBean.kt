/*
 * Top-level picker entry holding a name and its cities; the picker shows the name.
 */
package com.gartatec.soft.gx.ghy.model

import com.contrarywind.interfaces.IPickerViewData

class CityParentBean : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }

    var name: String = ""

    var city: java.util.ArrayList<CityBean> = arrayListOf()

}
