/*
 * Fragment-hosted twin of PagerAdapter that pages over a mutable fragment list. getItemId and
 * pageIds both derive from fragment hash codes, so containsItem answers for the fragments present
 * at the last setNewData call.
 */
package com.custom.baselib.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapterFg(fg: Fragment, data: MutableList<Fragment>) : FragmentStateAdapter(fg) {

    var data: MutableList<Fragment> = data

    /**
     * Only setNewData refreshes this, so direct edits to data leave it out of date.
     */
    private var pageIds = this.data.map { fragment -> fragment.hashCode().toLong() }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun createFragment(position: Int): Fragment {
        return data[position]
    }

    fun setNewData(list: MutableList<Fragment>) {
        if (list === data) {
            // Same backing list: copy before clearing so the items are kept
            if (list.isNotEmpty()) {
                val newList = ArrayList(list)
                data.clear()
                data.addAll(newList)
            } else {
                data.clear()
            }
            pageIds = data.map { fragment -> fragment.hashCode().toLong() }
        } else {
            // data stays the same list object; the items of list are copied into it, not the
            // reference.
            data.clear()
            if (list.isNotEmpty()) {
                data.addAll(list)
            }
            pageIds = data.map { fragment -> fragment.hashCode().toLong() }
        }

        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return data[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return pageIds.contains(itemId)
    }

}
