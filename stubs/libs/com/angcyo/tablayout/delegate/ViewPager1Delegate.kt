// Stand-in for DslTabLayout's ViewPager1Delegate (com.github.angcyo:DslTabLayout is not served): links a ViewPager
// and a DslTabLayout, so that a page the pager shows selects its tab and a tab the user selects shows its page.
package com.angcyo.tablayout.delegate

import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.ViewPagerDelegate

class ViewPager1Delegate private constructor(private val viewPager: ViewPager, private val tabLayout: DslTabLayout) :
    ViewPager.SimpleOnPageChangeListener(), ViewPagerDelegate {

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
        fun install(viewPager: ViewPager, tabLayout: DslTabLayout) {
            val delegate = ViewPager1Delegate(viewPager, tabLayout)
            viewPager.addOnPageChangeListener(delegate)
            tabLayout.viewPagerDelegate = delegate
            delegate.onPageSelected(viewPager.currentItem)
        }
    }
}
