package com.gartatec.soft.gx.ghy.module.main_information

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.module.BaseDraggableModule

/**
 * The first column is fixed (it shows no delete icon either): it can't be dragged and nothing can
 * be dropped in its place.
 */
class MyItemDragAndSwipeCallback(draggableModule: BaseDraggableModule) :
    DragAndSwipeCallback(draggableModule) {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder.adapterPosition == 0) {
            return makeMovementFlags(0, 0)
        }
        return super.getMovementFlags(recyclerView, viewHolder)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (target.adapterPosition == 0) {
            return false
        }
        return super.onMove(recyclerView, source, target)
    }
}
