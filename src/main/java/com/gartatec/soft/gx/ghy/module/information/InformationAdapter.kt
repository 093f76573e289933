/*
 * Renders a list of InformationModel through five registered item providers. Each row's provider
 * is chosen from its showType value, which getItemType returns as the item type.
 */
package com.gartatec.soft.gx.ghy.module.information

import com.chad.library.adapter.base.BaseProviderMultiAdapter

/**
 * @Description：平台信息相关布局加载
 */
class InformationAdapter(dataList: MutableList<InformationModel>) : BaseProviderMultiAdapter<InformationModel>(dataList) {

    init {
        addItemProvider(InformationProvider1())
        addItemProvider(InformationProvider2())
        addItemProvider(InformationProvider3())
        addItemProvider(InformationProvider4())
        addItemProvider(InformationProvider5())
    }

    override fun getItemType(data: List<InformationModel>, position: Int): Int {
        return data[position].showType
    }
}
