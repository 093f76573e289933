/*
 * Renders a TYPE_CONTENT JzModel row as a nested three-column grid of its childList. A tap on a
 * child is passed to the listener set through setChildClickListener, along with the child's
 * position and model.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartatec.soft.gx.ghy.R

class JzContentProvider : BaseItemProvider<JzModel>() {
    private lateinit var onChildClickListener: (Int, JzModel.JzChildModel) -> Unit

    override fun convert(helper: BaseViewHolder, item: JzModel) {
        // The root of layout_jz_content must itself be a RecyclerView, otherwise this cast throws.
        val rv: RecyclerView = helper.itemView as RecyclerView
        rv.layoutManager = GridLayoutManager(context, 3)
        // Rows get recycled, so this check stops a reused RecyclerView from collecting another
        // divider on every bind.
        if (rv.itemDecorationCount == 0) rv.addItemDecoration(JzChildFragment.DividerItemDecoration(context))
        rv.isNestedScrollingEnabled = false
        // A new adapter is built on each bind from this item's childList, and the click handler
        // reads that same list, so positions match.
        val adapter = JzListAdapter(item.childList)
        adapter.setOnItemClickListener { adapter, view, position ->
            onChildClickListener?.invoke(position, item.childList[position])
        }
        rv.adapter = adapter
    }

    /**
     * The lambda above reads this field only when a tap happens, so a listener set after binding
     * still takes effect.
     */
    fun setChildClickListener(listener: (Int, JzModel.JzChildModel) -> Unit) {
        onChildClickListener = listener
    }

    override val itemViewType = JzModel.TYPE_CONTENT

    override val layoutId = R.layout.layout_jz_content
}
