/*
 * Hosts two tabs, drafts and submitted manuscripts, each backed by a fragment in a ViewPager. The
 * indicator is given the tab titles and is linked to the pager, so swiping and tab selection stay
 * in step.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import androidx.viewpager.widget.ViewPager

import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.MyPagerAdapter
import com.gartatec.soft.gx.ghy.common.MyUtils

/**
 * @description 稿件箱Fragment
 */
class ManuscriptBoxFragment : BaseFragmentImpl() {

    override fun getContentRes() = R.layout.layout_manuscript_box

    override fun init() {
        MyUtils.initContributionIndicator(
            mContext, requireView().findViewById(R.id.manuscript_box_indicator),
            requireView().findViewById<ViewPager>(R.id.manuscript_box_vp), arrayOf("草稿箱", "已投稿件")
        )
        requireView().findViewById<ViewPager>(R.id.manuscript_box_vp).apply {
            // With only two pages, this keeps both fragments alive, so switching tabs does not
            // recreate them.
            offscreenPageLimit = 2
            adapter = MyPagerAdapter(
                childFragmentManager, arrayListOf(
                    DraftsFragment(),
                    ContributedFragment()
                )
            )
        }
        // Links the pager and the indicator so that a change in either one updates the other.
        ViewPager1Delegate.install(
            requireView().findViewById(R.id.manuscript_box_vp),
            requireView().findViewById(R.id.manuscript_box_indicator)
        )
    }

    override fun initData() {
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

}
