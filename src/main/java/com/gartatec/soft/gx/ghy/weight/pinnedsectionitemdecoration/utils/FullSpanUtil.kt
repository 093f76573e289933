package com.gartatec.soft.gx.ghy.weight.pinnedsectionitemdecoration.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Makes the pinned-header rows span the full width of grid layouts.
 */
object FullSpanUtil {

    /**
     * For a GridLayoutManager (set before the adapter): header rows take every span, other rows
     * keep the sizes of the lookup already set.
     */
    fun onAttachedToRecyclerView(
        recyclerView: RecyclerView,
        adapter: RecyclerView.Adapter<*>,
        pinnedHeaderType: Int
    ) {
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val oldLookup = manager.spanSizeLookup
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == pinnedHeaderType) {
                    manager.spanCount
                } else {
                    oldLookup.getSpanSize(position)
                }
            }
        }
    }

    /**
     * For a StaggeredGridLayoutManager: marks an attached header row full-span.
     */
    fun onViewAttachedToWindow(
        holder: RecyclerView.ViewHolder,
        adapter: RecyclerView.Adapter<*>,
        pinnedHeaderType: Int
    ) {
        val position = holder.layoutPosition
        if (position == RecyclerView.NO_POSITION) return
        val params = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        if (adapter.getItemViewType(position) == pinnedHeaderType) {
            params.isFullSpan = true
        }
    }
}
