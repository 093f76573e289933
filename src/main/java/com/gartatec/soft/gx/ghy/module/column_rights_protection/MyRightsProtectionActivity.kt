/*
 * Shows the user's records as a two-page pager under a scrolling indicator, and turns the title
 * bar's right icon into an add button for the visible page. The titles array and the fragments
 * list must stay in the same order. init reads the list that initData fills, so initData must run
 * first or the lateinit list throws.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.view.View
import androidx.fragment.app.Fragment
import com.custom.baselib.adapter.PagerAdapter
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.singleClick
import kotlinx.android.synthetic.main.layout_my_rights_protection.*

/**
 * 我的维权
 */
class MyRightsProtectionActivity : BaseActivityImpl() {
    private lateinit var fragments : MutableList<Fragment>
    override fun getContentRes() = R.layout.layout_my_rights_protection

    override fun emptyClickCallback() { }

    override fun errorClickCallback() { }

    override fun isShowBack() = true

    override fun initData() {
        fragments = mutableListOf()
        fragments.add(MyRightsProtectionFragment())
        fragments.add(MyConsultationFragment.newInstance(2))
    }

    override fun init() {
        setTitle("我的记录")
        ivRight?.visibility = View.VISIBLE
        ivRight?.setImageResource(R.mipmap.my_rights_protection_add)
        MyUtils.setScrollIndicator(
            mContext,
            rights_protection_indicator,
            rights_protection_vp,arrayOf("法律援助","反映问题"),true)
        rights_protection_vp.adapter = PagerAdapter(this,fragments)
        // The limit equals the page count, 2, so both pages stay within it and neither is torn
        // down when the user swipes between them.
        rights_protection_vp.offscreenPageLimit = fragments.size

        ivRight?.singleClick(800){
            // Page 0 opens the rights-protection form in SUBMIT mode. Page 1 opens the
            // consultation form with 2, the same value the second fragment was built with.
            when(rights_protection_vp.currentItem){
                0 -> SubmitRightsProtectionActivity.start(mContext,SubmitRightsProtectionActivity.SUBMIT)
                1 -> SubmitConsultationQuestionActivity.start(mContext,2)
            }
        }
    }
}
