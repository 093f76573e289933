/*
 * Draggable module that sets its own ItemTouchHelper, built on MyItemDragAndSwipeCallback.
 */
package com.gartatec.soft.gx.ghy.module.main_information

import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule

class MyDraggableModule(private val baseQuickAdapter: BaseQuickAdapter<*, *>) : BaseDraggableModule(baseQuickAdapter) {

    init {
        // Overwrites any helper the base class holds and passes this module to the callback.
        itemTouchHelper = ItemTouchHelper(MyItemDragAndSwipeCallback(this))
    }
}
