package com.gartatec.soft.gx.ghy.module.main_my

import android.view.ViewGroup
import android.webkit.WebView
import com.gartatec.soft.gx.ghy.Shown
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J53: the H5-only services reached from 我的 (member certification, contact us). */
class MyFragmentH5Test : WithStandIn() {

    private fun webView(v: android.view.View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** A signed-in non-member opens the certification page, which the H5 site gets with the session token. */
    @Test
    fun nonMemberOpensCertificationWithToken() {
        signIn("13800000002")
        val list = myList()
        list.tapEntry("认证会员")
        val page = Shown.started { it.component?.className == NewsDetailActivity::class.java.name }!!
        val url = "https://h5.customer.example:8843/initiate/memberCertification?from=service"
        assertEquals(url, page.getStringExtra(NewsDetailActivity.KEY_URL))
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, page).setup().get()
        assertEquals("$url&token=seed-token-plain", shadowOf(webView(detail.window.decorView)).lastLoadedUrl)
    }

    /** A guest is sent to login before certification, while contact us needs no login. */
    @Test
    fun guestIsAskedToLogInButReachesContactUs() {
        val list = myList()
        list.tapEntry("认证会员")
        Shown.tap(Shown.dialog("您还没有登录")!!, "去登录")
        assertNotNull(Shown.started { it.component?.className == LoginActivity::class.java.name })
        list.tapEntry("联系我们")
        assertEquals("https://h5.customer.example:8843/myInfo/contactUs",
            Shown.started { it.hasExtra(NewsDetailActivity.KEY_URL) }!!.getStringExtra(NewsDetailActivity.KEY_URL))
    }
}
