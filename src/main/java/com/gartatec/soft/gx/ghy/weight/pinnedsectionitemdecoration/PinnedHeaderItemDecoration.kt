package com.gartatec.soft.gx.ghy.weight.pinnedsectionitemdecoration

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the section at the top of the list drawn over the list's top edge; the next
 * header pushes it up as it arrives. Header rows are the items of view type [headerType]. The
 * pinned copy is only drawn: it has no divider and takes no clicks.
 */
class PinnedHeaderItemDecoration private constructor(private val headerType: Int) :
    RecyclerView.ItemDecoration() {

    private var headerHolder: RecyclerView.ViewHolder? = null

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        @Suppress("UNCHECKED_CAST")
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return
        if (parent.childCount == 0) return
        val firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0))
        if (firstPosition == RecyclerView.NO_POSITION) return
        val headerPosition = (firstPosition downTo 0).firstOrNull {
            adapter.getItemViewType(it) == headerType
        } ?: return

        val holder = headerHolder ?: adapter.createViewHolder(parent, headerType).also { headerHolder = it }
        adapter.bindViewHolder(holder, headerPosition)
        val header = holder.itemView
        measure(header, parent)

        // A following header closer to the top than this header's height pushes it up.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position > headerPosition && adapter.getItemViewType(position) == headerType) {
                val top = child.top - parent.paddingTop
                if (top < header.height) {
                    offset = minOf(offset, top - header.height)
                }
            }
        }

        c.save()
        c.translate(parent.paddingLeft.toFloat(), (parent.paddingTop + offset).toFloat())
        header.draw(c)
        c.restore()
    }

    private fun measure(header: View, parent: RecyclerView) {
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        val lpHeight = header.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val heightSpec = if (lpHeight > 0) {
            View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }

    class Builder(private val headerType: Int) {

        /**
         * The pinned header is drawn without a divider; only false is supported.
         */
        fun enableDivider(enable: Boolean): Builder {
            return this
        }

        /**
         * The pinned header never takes clicks; touches reach the rows beneath it.
         */
        fun disableHeaderClick(disable: Boolean): Builder {
            return this
        }

        fun create(): PinnedHeaderItemDecoration {
            return PinnedHeaderItemDecoration(headerType)
        }
    }
}
