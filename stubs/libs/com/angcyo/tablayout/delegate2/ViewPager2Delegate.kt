// Stand-in for DslTabLayout's ViewPager2Delegate (com.github.angcyo:DslTabLayout is not served): links a ViewPager2
// and a DslTabLayout, so that a page the pager shows selects its tab and a tab the user selects shows its page.
package com.angcyo.tablayout.delegate2

import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.ViewPagerDelegate

class ViewPager2Delegate private constructor(private val viewPager: ViewPager2, private val tabLayout: DslTabLayout) :
    ViewPager2.OnPageChangeCallback(), ViewPagerDelegate {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        tabLayout.onPageScrolled(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        if (tabLayout.currentItemIndex != position) tabLayout.setCurrentItem(position, notify = true, fromUser = false)
    }

    override fun onSetCurrentItem(fromIndex: Int, toIndex: Int) {
        if (viewPager.currentItem != toIndex) viewPager.setCurrentItem(toIndex, false)
    }

    companion object {
        fun install(viewPager: ViewPager2, tabLayout: DslTabLayout) {
            val delegate = ViewPager2Delegate(viewPager, tabLayout)
            viewPager.registerOnPageChangeCallback(delegate)
            tabLayout.viewPagerDelegate = delegate
            delegate.onPageSelected(viewPager.currentItem)
        }
    }
}
