/*
 * Hosts two pages in a ViewPager, with DraftSolicitationFragment at index 0 and
 * ManuscriptBoxFragment at index 1, and switches between them when two views are tapped. Each tap
 * handler drops repeat taps within 800 ms unless the view is Checkable, and only an accepted tap
 * records its time. The manuscript box and the write button act only inside checkLogin's callback,
 * and the write button is shown only after the box page is chosen.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.view.View
import android.widget.Checkable
import androidx.fragment.app.Fragment
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyPagerAdapter
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import kotlinx.android.synthetic.main.layout_contribution.*

class ContributionActivity : BaseActivityImpl() {

    override fun getContentRes(): Int {
        return R.layout.layout_contribution
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun init() {
        setTitle("征稿函")

        // With two pages, a limit of 2 keeps both fragments alive when switching between them.
        contribution_vp.offscreenPageLimit = 2
        contribution_vp.adapter = MyPagerAdapter(supportFragmentManager, arrayListOf<Fragment>(
            DraftSolicitationFragment(), ManuscriptBoxFragment()))

        // Hidden at the start because page 0 is shown first.
        write_manuscript.visibility = View.GONE

        // 数组第一位
        view_draft_solicitation.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // If the last accepted tap was at 10,000 ms, a tap at 10,500 ms is dropped, and one at
            // 10,900 ms passes because 900 is more than 800.
            if (currentTimeMillis - getLastClickTime(it) > 800 || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)

                setTitle("征稿函")
                contribution_vp.currentItem = 0

                // Leaving the box page hides the write button again.
                write_manuscript.visibility = View.GONE
            }
        }

        // 数组第二位
        view_manuscript_box.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(it) > 800 || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)

                // The title, the page switch and the write button wait for checkLogin's callback.
                checkLogin {
                    setTitle("稿件箱")
                    contribution_vp.currentItem = 1

                    write_manuscript.visibility = View.VISIBLE
                }
            }
        }

        // 写稿件
        write_manuscript.setOnClickListener {
            // 恶意点击判断
            val currentTimeMillis = System.currentTimeMillis()
            // Same 800 ms guard as the two page views, kept separately for this view.
            if (currentTimeMillis - getLastClickTime(it) > 800 || it is Checkable) {
                setLastClickTime(it, currentTimeMillis)

                checkLogin {
                    WriteManuscriptActivity.start(mContext, "-1")
                }
            }
        }
    }

    override fun initData() {

    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }
}
