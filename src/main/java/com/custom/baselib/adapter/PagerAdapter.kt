/*
 * ViewPager2 adapter, hosted by an activity, over a fragment list that gives each page a stable id
 * from its fragment's hash code. containsItem checks the pageIds snapshot, so after setNewData the
 * adapter can tell which old fragments to drop.
 */
package com.custom.baselib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapter(fg: FragmentActivity, data: MutableList<Fragment>) : FragmentStateAdapter(fg) {

    var data: MutableList<Fragment> = data

    /**
     * Must match the ids from getItemId; it goes stale if data is edited without setNewData.
     */
    private var pageIds = this.data.map { fragment -> fragment.hashCode().toLong() }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun createFragment(position: Int): Fragment {
        return data[position]
    }

    fun setNewData(list: MutableList<Fragment>) {
        // Clearing data would also empty list when both are one object, so its items are copied
        // first: [A, B] is copied, data is cleared, then refilled as [A, B].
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
