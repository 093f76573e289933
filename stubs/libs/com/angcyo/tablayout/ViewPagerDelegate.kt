// Part of the DslTabLayout stand-in (com.github.angcyo:DslTabLayout is not served): what a pager delegate does when
// the user selects a tab.
package com.angcyo.tablayout

interface ViewPagerDelegate {
    /** The user selected tab toIndex (it was fromIndex): show that page. */
    fun onSetCurrentItem(fromIndex: Int, toIndex: Int)
}
