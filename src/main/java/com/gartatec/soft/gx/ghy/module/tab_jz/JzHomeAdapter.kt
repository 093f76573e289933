/*
 * A multi-type adapter for JzModel rows. getItemType returns each row's showType, which picks the
 * header or the content provider by its itemViewType.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import com.chad.library.adapter.base.BaseProviderMultiAdapter

class JzHomeAdapter(dataList: MutableList<JzModel>) : BaseProviderMultiAdapter<JzModel>(dataList) {
    /**
     * Only the content provider is kept, so that the child click listener can be passed on to it.
     */
    private var contentProvider: JzContentProvider

    init {
        addItemProvider(JzHeaderProvider())
        contentProvider = JzContentProvider()
        addItemProvider(contentProvider)
    }

    override fun getItemType(data: List<JzModel>, position: Int): Int {
        return data[position].showType
    }

    // 设置子界面点击事件
    fun setChildClickListener(listener: (Int, JzModel.JzChildModel) -> Unit) {
        // Passing the listener on here reaches the child grids inside content rows.
        contentProvider.setChildClickListener(listener)
    }
}
