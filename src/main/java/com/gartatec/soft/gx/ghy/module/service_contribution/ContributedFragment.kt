/*
 * Shows three contribution lists, one per review status, in a pager driven by an icon-and-text tab
 * bar. init builds the tabs first, then gives the pager one ContributedListFragment per status and
 * links the pager to the tab bar. titles, imgResNormal, imgResSelect and the fragment list are all
 * indexed by tab position, so they must keep the same length and order. Tab colors and icons are
 * swapped by hand when the user taps a tab.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.MyPagerAdapter
import kotlinx.android.synthetic.main.layout_contributed.*

class ContributedFragment : BaseFragmentImpl() {
    private val titles = arrayOf("审核中", "过审", "拒审")
    val imgResNormal =
        intArrayOf(
            R.mipmap.contributed_tab1_normal,
            R.mipmap.contributed_tab2_normal,
            R.mipmap.contributed_tab3_normal
        )
    val imgResSelect =
        intArrayOf(
            R.mipmap.contributed_tab1_press,
            R.mipmap.contributed_tab2_press,
            R.mipmap.contributed_tab3_press
        )

    override fun getContentRes(): Int = R.layout.layout_contributed

    override fun init() {
        initIndicator()
        // With three pages, a limit of 3 keeps every list fragment alive, so switching tabs never
        // recreates a list.
        contributed_vp.offscreenPageLimit = 3
        contributed_vp.adapter = MyPagerAdapter(
            childFragmentManager, arrayListOf<Fragment>(
                ContributedListFragment.newInstance(ContributedListFragment.STATUS_CHECKING),
                ContributedListFragment.newInstance(ContributedListFragment.STATUS_SUCCESS),
                ContributedListFragment.newInstance(ContributedListFragment.STATUS_ERROR)
            )
        )
        ViewPager1Delegate.install(contributed_vp, contributed_indicator)
    }

    private fun initIndicator() = with(contributed_indicator) {
        itemIsEquWidth = true
        titles.forEachIndexed { index, _ ->
            addView(getTab(index))
        }
        configTabLayoutConfig {
            tabEnableIcoColor = false
            // Runs only when the user taps a different tab. The pager jumps there without
            // animation. The old tab goes back to gray text and its normal icon, and the new tab
            // gets the theme color and its pressed icon.
            onSelectIndexChange = { fromIndex, toIndexList, reselect, fromUser ->
                if (fromUser && !reselect) {
                    val toIndex = toIndexList.first()
                    contributed_vp.setCurrentItem(toIndex, false)
                    // this@with[i] is child i of the tab layout, and it matches index i because
                    // tabs are added in title order above.
                    this@with[fromIndex].apply {
                        findViewById<TextView>(R.id.tab_tv).setTextColor(Color.parseColor("#999999"))
                        findViewById<ImageView>(R.id.tab_iv).setImageResource(imgResNormal[fromIndex])
                    }
                    this@with[toIndex].apply {
                        findViewById<TextView>(R.id.tab_tv).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
                        findViewById<ImageView>(R.id.tab_iv).setImageResource(imgResSelect[toIndex])
                    }
                }
            }
        }
    }

    private fun getTab(index: Int): View {
        val view = layoutInflater.inflate(R.layout.layout_main_tab, null)
        val textView = view.findViewById<TextView>(R.id.tab_tv)
        val imageView = view.findViewById<ImageView>(R.id.tab_iv)
        imageView.visibility = View.VISIBLE
        // The first tab starts in the selected style to match the pager's starting page 0.
        if (index == 0) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
            imageView.setImageResource(imgResSelect[0])
        } else {
            textView.setTextColor(Color.parseColor("#999999"))
            imageView.setImageResource(imgResNormal[index])
        }
        textView.text = titles[index]
        return view
    }

    override fun initData() {

    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }
}
