/*
 * Drives the home tab of MainActivity against the standIn backend's "home" object and its
 * articles. It covers the header, banners, column feeds and their paging, shortcut routing, and
 * what happens with a scanner result. Some tests change homeData or the articles array before the
 * home is opened. Those that change homeData put it back in a finally block, so the values read
 * later match what other tests expect. feed finds a category page fragment by its cate_id
 * argument, and opened takes the next started Intent and checks its class and, when given, its
 * news_url extra.
 */
package com.gartatec.soft.gx.ghy.module.tab_main

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.column_rights_protection.RightsProtectionActivity
import com.gartatec.soft.gx.ghy.module.information.HomeInformationListFragment
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.main_information.IfmMainActivity
import com.gartatec.soft.gx.ghy.module.main_scan.QRCodeActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NormalNewsDetailActivity
import com.gartatec.soft.gx.ghy.weight.MyBanner
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import host.StartApp.Companion.idle
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainFragmentTest : OnHome() {

    /**
     * A getter, so each read fetches the current "home" object from the backend data.
     */
    private val homeData: JsonObject get() = standIn.backend.data.getAsJsonObject("home")

    /**
     * Null until the home has created that category's page, which is why callers use ?. inside
     * waitFor.
     */
    private fun feed(main: MainActivity, categoryId: String) = home(main).childFragmentManager.fragments
        .filterIsInstance<HomeInformationListFragment>().firstOrNull { it.arguments?.getString("cate_id") == categoryId }

    /**
     * started waits for and consumes the Intent, so each call checks the next screen in order.
     */
    private fun opened(from: Activity, screen: Class<*>, url: String? = null) = started(from).also {
        assertEquals(screen.name, it.component?.className)
        if (url != null) assertEquals(url, it.getStringExtra("news_url"))
    }

    // J06
    @Test
    fun homeShowsTheCityPageFromTheBackend() {
        signIn()
        val main = openHome()
        val view = home(main).requireView()
        // Weather and the unread badge arrive after the page itself, so both are awaited before
        // the header is read.
        waitFor { texts(view).contains("多云 28℃") && view.findViewById<View>(R.id.tv_un_read_count).visibility == View.VISIBLE }
        assertEquals("南宁", text(view, R.id.tv_main_location))
        assertEquals(listOf("职工技能大赛", "健步走活动"), bannerTitles(view.findViewById(R.id.main_banner)))
        assertEquals(listOf("要闻", "工会动态", "基层风采"), texts(view.findViewById(R.id.main_column_indicator)))
        assertTrue(texts(view).containsAll(listOf("入会", "职工服务", "多云 28℃")))
        assertEquals(4, view.findViewById<RecyclerView>(R.id.main_column1_rv).adapter!!.itemCount)
        assertEquals("2", text(view, R.id.tv_un_read_count))
        // The sign entry model the home keeps comes from the same response.
        assertEquals("每日签到", main.signStatusModel?.name)
    }

    @Test
    fun homeFailureShowsErrorAndRetryLoads() {
        // Replacing the firstListMap list with a string makes the home load fail; the removed list
        // is kept and put back before retrying.
        val columns = homeData.remove("firstListMap")
        homeData.addProperty("firstListMap", "not a list")
        val main = launch(MainActivity::class.java)
        val view = home(main).requireView()
        waitFor { texts(view).contains("加载失败，点击重试") }
        homeData.add("firstListMap", columns)
        // Tapping the error text reloads the page, now with the valid list.
        tap(view, "加载失败，点击重试")
        waitFor { texts(view).contains("入会") }
        assertFalse(texts(view).contains("加载失败，点击重试"))
    }

    /** A pull on a home without category pages ends at once. */
    @Test
    fun pullToRefreshEndsWhenTheHomeHasNoCategories() {
        // Without homeCategory there are no category pages; a started pull must still return to
        // RefreshState.None.
        val categories = homeData.remove("homeCategory")
        try {
            val refresh = home(openHome()).requireView().findViewById<SmartRefreshLayout>(R.id.main_refresh_layout)
            assertTrue(refresh.autoRefresh())
            waitFor { refresh.state == RefreshState.None }
            assertEquals(RefreshState.None, refresh.state)
        } finally {
            homeData.add("homeCategory", categories)
        }
    }

    // J07
    @Test
    fun feedShowsEachCategoryAndOpensTappedArticle() {
        val main = openHome()
        waitFor { texts(feed(main, "121")?.view).contains("全区职工技能大赛开幕") }
        val first = texts(feed(main, "121")!!.view)
        assertTrue(first.contains("自治区总工会召开年度工作会议"))
        // Articles of category 122 are not in the 121 feed.
        assertFalse(first.contains("南宁市总工会开展送温暖活动"))
        tap(home(main).requireView().findViewById(R.id.main_column_indicator), "工会动态")
        waitFor { texts(feed(main, "122")?.view).contains("南宁市总工会开展送温暖活动") }
        tap(feed(main, "121")!!.requireView(), "自治区总工会召开年度工作会议")
        val article = opened(main, NewsDetailActivity::class.java, "https://h5.customer.example:8843/news/501")
        assertEquals("501", article.getStringExtra("news_id"))
        // Opening article 501 stores its id followed by a comma under information_status.
        assertEquals("501,", CacheDiskStaticUtils.getString("information_status"))
    }

    @Test
    fun feedLoadsTenAtATimeUntilAShortPage() {
        val articles = standIn.backend.data.getAsJsonArray("articles")
        // Adds twelve category 123 articles; %02d gives each a two-digit day.
        for (i in 1..12) articles.add(JsonObject().apply {
            addProperty("id", "9$i"); addProperty("categoryId", "123"); addProperty("title", "基层风采$i")
            addProperty("publishedTime", "2023-01-%02d 09:00:00".format(i))
        })
        val main = openHome()
        tap(home(main).requireView().findViewById(R.id.main_column_indicator), "基层风采")
        val list = { feed(main, "123")?.view?.findViewById<RecyclerView>(R.id.base_rv)?.adapter?.itemCount }
        // A page holds 10 items; loading more then adds a short page of 3, giving 13, and a
        // further load is refused.
        waitFor { list() == 10 }
        val refresh = feed(main, "123")!!.requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
        assertTrue(refresh.autoLoadMore())
        waitFor { list() == 13 && refresh.state == RefreshState.None }
        assertEquals(13, list())
        assertFalse(refresh.autoLoadMore())
    }

    // J09
    @Test
    fun bannerOpensItsPageThroughRealLink() {
        signIn()
        val main = openHome()
        val belt = home(main).requireView().findViewById<View>(R.id.belt_banner)
        clickItem(belt)
        opened(main, NormalNewsDetailActivity::class.java, "https://h5.customer.example:8843/LUservice")
    }

    @Test
    fun bannerGatesFollowLoginFlag() {
        val belt = homeData.getAsJsonArray("waistBanner")[0].asJsonObject
        // loginFlag 2 makes the waist banner require login and membership, while the top banner
        // still opens a page when signed out.
        belt.addProperty("loginFlag", 2)
        try {
            val main = openHome()
            val view = home(main).requireView()
            tap(view, "职工技能大赛")
            assertEquals("b1", opened(main, NewsDetailActivity::class.java, "https://h5.customer.example:8843/news/502").getStringExtra("news_id"))
            clickItem(view.findViewById(R.id.belt_banner))
            tap(dialog("您还没有登录"), "去登录")
            opened(main, LoginActivity::class.java)
            signIn("13800000002")
            clickItem(view.findViewById(R.id.belt_banner))
            dialog("您尚未认证会员")
            assertNull(shadowOf(main).peekNextStartedActivity())
        } finally {
            // Puts loginFlag back to 1 even if an assertion fails.
            belt.addProperty("loginFlag", 1)
        }
    }

    /** Taps the banner's shown page. */
    private fun clickItem(banner: View) {
        // Child 0 of the ViewPager2 is its page list; its first child is the page on screen.
        val pages = (banner as MyBanner<*, *>).viewPager2.getChildAt(0) as ViewGroup
        waitFor { pages.childCount > 0 }
        pages.getChildAt(0).performClick()
        idle()
    }

    // J10
    @Test
    fun shortcutsRouteToTheirScreens() {
        signIn()
        val main = openHome()
        val view = home(main).requireView()
        tap(view, "法律援助")
        opened(main, RightsProtectionActivity::class.java)
        // The 工会资讯 entry is an icon with no text label, so it is tapped by position.
        view.findViewById<ViewGroup>(R.id.main_column1_rv).getChildAt(0).performClick() // 工会资讯, an icon
        opened(main, IfmMainActivity::class.java)
        tap(view, "劳模")
        opened(main, NewsDetailActivity::class.java, MyUtils.getPHPUrl("s=/w1/Lamor/Wap/index.html"))
        view.findViewById<View>(R.id.weather_cl).performClick()
        // The weather block opens the forecast page with the home's cityId 4501 appended.
        opened(main, NewsDetailActivity::class.java, MyUtils.getH5Url("weatherForecast") + "?cityId=4501")
    }

    // J12
    @Test
    fun scannedLinkOpensAsPage() {
        val main = openHome()
        home(main).requireView().findViewById<View>(R.id.iv_main_scan).performClick()
        val request = started(main)
        assertEquals(QRCodeActivity::class.java.name, request.component?.className)
        // Declares a camera before QRCodeActivity is built.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val qr = Robolectric.buildActivity(QRCodeActivity::class.java, request).setup().get()
        // A read URL finishes the scanner; its result is handed back to the main screen with
        // receiveResult, since Robolectric does not deliver it.
        qr.onQRCodeRead("https://h5.customer.example:8843/act/7", null)
        assertTrue(qr.isFinishing)
        shadowOf(main).receiveResult(request, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        opened(main, NormalNewsDetailActivity::class.java, "https://h5.customer.example:8843/act/7")
    }

    @Test
    fun codelessPictureIsToldNotOpened() {
        val main = openHome()
        home(main).requireView().findViewById<View>(R.id.iv_main_scan).performClick()
        val request = started(main)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val qr = Robolectric.buildActivity(QRCodeActivity::class.java, request).setup().get()
        // A null read returns a result that shows a toast and starts nothing.
        qr.onQRCodeRead(null, null)
        shadowOf(main).receiveResult(request, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        idle()
        assertEquals("该图片内没有可识别的二维码", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
