/*
 * Hosts the detail screen of a solicitation activity: a cover banner above three tab pages that
 * share one ViewPager2 and one DslTabLayout. It reads the activity id from the launch intent and
 * builds the pages in initData. It wires the tabs, pager, app-bar listener and banner in init.
 * Cover data arrives later through loadCoverImg. The banner's timer follows onStart, onStop and
 * onDestroy.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.adapter.PagerAdapter
import com.custom.baselib.utils.DensityUtil
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.adapter.ImageTitleAdapter
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.module.tab_main.BannerModel
import com.gartatec.soft.gx.ghy.weight.MyBanner
import com.google.android.material.appbar.AppBarLayout

/**
 * The base class supplies mContext, setTitle and the login checks; initData must fill fragments
 * and banner before init and the lifecycle callbacks use them.
 */
class SolicitationActivityDetailActivity : BaseActivityImpl() {
    /**
     * Page order here must match titleArray and the hard-coded tab index 2 in init.
     */
    private lateinit var fragments: ArrayList<Fragment>
    private val titleArray = arrayOf("活动介绍", "作品围观", "我的作品")

    private lateinit var banner: MyBanner<BannerModel, ImageTitleAdapter>
    private lateinit var topBannerAdapter: ImageTitleAdapter
    /**
     * One list instance serves as the adapter's backing data, the click lookup and loadCoverImg's
     * refill, so click positions line up with what is shown.
     */
    private var topBannerList = ArrayList<BannerModel>()

    private var activityId = ""

    companion object {
        /**
         * Entry point that puts the id under the key initData reads back.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, SolicitationActivityDetailActivity::class.java)
            intent.putExtra("activity_id", id)
            context.startActivity(intent)
        }
    }

    override fun getContentRes(): Int {
        return R.layout.layout_solicitation_activity_detail
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun initData() {
        // A missing extra becomes an empty id, which is still passed to all three pages.
        intent.getStringExtra("activity_id").let {
            activityId = it ?: ""
        }

        fragments = ArrayList()
        fragments.add(ActivityDescriptionFragment.newInstance(activityId))
        fragments.add(WorksListFragment.newInstance(activityId))
        fragments.add(MyWorksListFragment.newInstance(activityId))

        banner = findViewById(R.id.solicitation_activity_banner)
        topBannerAdapter = ImageTitleAdapter(topBannerList, false)
    }

    override fun init() {
        setTitle("活动详情")
        MyUtils.initContributionIndicator(
            mContext, findViewById(R.id.solicitation_detail_indicator),
            findViewById<ViewPager2>(R.id.solicitation_detail_vp), titleArray
        )
        // Swiping is off, so pages change only through the tabs and the intercept below can't be
        // bypassed.
        findViewById<ViewPager2>(R.id.solicitation_detail_vp).isUserInputEnabled = false
        findViewById<DslTabLayout>(R.id.solicitation_detail_indicator)
            .configTabLayoutConfig {
                onSelectItemView = { _, tabIndex, _, _ ->
                    // 未登录或未认证时拦截“我的作品”页签
                    if (tabIndex == 2) {
                        !checkLogin() || !checkRz()
                    } else {
                        false
                    }
                }
            }

        // A limit of 3 keeps every page built, so the list lookup in the offset listener always
        // matches a live page.
        findViewById<ViewPager2>(R.id.solicitation_detail_vp).offscreenPageLimit = fragments.size
        findViewById<ViewPager2>(R.id.solicitation_detail_vp).adapter = PagerAdapter(this, fragments)
        ViewPager2Delegate
            .install(findViewById(R.id.solicitation_detail_vp), findViewById(R.id.solicitation_detail_indicator))

        findViewById<AppBarLayout>(R.id.solicitation_detail_bar).addOnOffsetChangedListener(
            object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                    // The listener looks up the current page by pager index; only the works page
                    // reacts, with true when the offset is 0 (the bar fully expanded).
                    val fragment = fragments[findViewById<ViewPager2>(R.id.solicitation_detail_vp).currentItem]
                    if (fragment is MyWorksListFragment) {
                        if (verticalOffset == 0) {
                            fragment.updateState(true)
                        } else {
                            fragment.updateState(false)
                        }
                    }
                }
            }
        )

        setBannerAttribute()
    }

    private fun setBannerAttribute() {
        // Height follows a 750:422 width ratio; multiplying first keeps precision, e.g. 1080 px
        // wide gives 1080*422/750 = 607 after integer division.
        banner.layoutParams.height = DensityUtil.getScreenWidth(mContext) * 422 / 750
        banner.setDelayTime(8000)
        banner.setScrollTime(600)
        banner.setAdapter(topBannerAdapter)
        banner.setOnBannerListener { _, position ->
            val bannerModel = topBannerList[position]
            // Items with an empty detailUrl are shown but do nothing when tapped.
            if (bannerModel.detailUrl.isNotEmpty()) {
                NewsDetailActivity.start(mContext, bannerModel.id, bannerModel.title, bannerModel.detailUrl)
            }
        }
    }

    /**
     * 封面图
     */
    fun loadCoverImg(data: List<BannerModel>?) {
        // Null or empty data hides the banner and leaves the previous items in the list.
        if (data.isNullOrEmpty()) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE

            // The list is refilled in place rather than replaced, because the adapter and the
            // click listener hold this same instance.
            topBannerList.clear()
            topBannerList.addAll(data)
            banner.setDatas(topBannerList)
        }
    }

    override fun onStart() {
        super.onStart()
        // The banner's timer is started and stopped with visibility, so it doesn't run while the
        // screen is stopped.
        banner.start()
    }

    override fun onStop() {
        super.onStop()
        banner.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        banner.destroy()
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }
}
