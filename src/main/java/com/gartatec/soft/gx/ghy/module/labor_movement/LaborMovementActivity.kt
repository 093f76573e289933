/*
 * Hosts two pager tabs, a periodicals page and an information list built with "132", under the
 * title 工运研究 with a back button. init sets the indicator titles, then the pager adapter, and then
 * links the indicator to the pager.
 */
package com.gartatec.soft.gx.ghy.module.labor_movement

import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyPagerAdapter
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.information.InformationListFragment
import kotlinx.android.synthetic.main.layout_labor_movement.*

/**
 * 工运研究
 */
class LaborMovementActivity: BaseActivityImpl() {

    override fun getContentRes(): Int {
        return R.layout.layout_labor_movement
    }

    override fun initData() {

    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun init() {
        setTitle("工运研究")
        // The tab titles are positional and must follow the fragment order in the adapter below.
        MyUtils.initContributionIndicator(mContext,indicator,vp, arrayOf("工运期刊","资讯文章"))
        // A limit of 2 covers both pages, so neither fragment is destroyed when switching tabs.
        vp.offscreenPageLimit = 2
        vp.adapter = MyPagerAdapter(supportFragmentManager, arrayListOf(LaborMovementPeriodicalFragment(),InformationListFragment.newInstance("132")))
        ViewPager1Delegate.install(vp,indicator)
    }

    override fun emptyClickCallback() {}

    override fun errorClickCallback() {}
}
