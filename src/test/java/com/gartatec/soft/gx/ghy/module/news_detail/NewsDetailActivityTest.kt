/*
 * Robolectric tests drive `NewsDetailActivity` and `NormalNewsDetailActivity` through their
 * `WebView`, bottom bar, dialogs and the `gxunionObject` bridge. They check the loaded address,
 * the counts and icons, the activities started, the toasts and the records in
 * `standIn.backend.data`. `open` builds the launch intent from an id, a title and an address, and
 * `article` also waits until the bottom bar is visible, so count and icon assertions run only
 * after the page has filled it. Most tests call `signIn` first, because the token added to
 * addresses, the bridge's answers and the like, collect and comment calls depend on the session;
 * the tests that start logged out or with another account check the gates that follow.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.information.InformationListActivity
import com.gartatec.soft.gx.ghy.module.news_comment.CommentListActivity
import com.gartatec.soft.gx.ghy.module.service_solicitation_activity.SolicitationActivity
import com.google.gson.Gson
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import kotlin.concurrent.thread

/** J17 article page, J17-JS its gxunionObject, J18 like / collect, J19 its comment entries, J20 share, J21 plain viewer. */
class NewsDetailActivityTest : WithStandIn() {

    /**
     * Base address of article 501. The first test expects exactly this plus `?token=` and the
     * session token, since the address has no query of its own.
     */
    private val news501 = "https://h5.customer.example:8843/news/501"

    /**
     * Every page here is launched through this helper, with the id, title and address under the
     * keys `NewsDetailActivity` defines; the plain viewer is opened with the same keys and shows
     * that title and address.
     */
    private fun <T : Activity> open(cls: Class<T>, id: String, title: String, url: String): T =
        launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra(NewsDetailActivity.KEY_ID, id)
            .putExtra(NewsDetailActivity.KEY_TITLE, title).putExtra(NewsDetailActivity.KEY_URL, url))

    /** An article's page with its bottom bar filled from the stand-in (tests that change an article each take their own). */
    private fun article(id: String = "501"): NewsDetailActivity =
        open(NewsDetailActivity::class.java, id, "自治区总工会召开年度工作会议", "https://h5.customer.example:8843/news/$id")
            .also { page -> waitFor { page.findViewById<View>(R.id.bottom_include).visibility == View.VISIBLE } }

    /**
     * The `WebView` is looked up by type under `fl_container`; `!!` fails the test at once if
     * there is none.
     */
    private fun Activity.web(): WebView = find(findViewById(R.id.fl_container))!!
    /**
     * Returns the view itself when it is a `WebView`. Otherwise it tries each child of a group in
     * order and keeps the first match; a leaf that is neither yields null.
     */
    private fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Icons are compared by the resource id the shadow recorded when the drawable was created, so
     * an assertion checks which mipmap the page set, not its pixels.
     */
    private fun Activity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * Like and collect marks are keyed as kind, user and article joined by `|`, for example
     * `like|u1|502`; a key's presence means the mark is stored.
     */
    private fun marks() = standIn.backend.data.getAsJsonObject("marks")
    /**
     * Texts of the most recent dialog's window, used to check which gate message was shown.
     */
    private fun dialogTexts() = StartApp.texts(ShadowDialog.getLatestDialog()?.window?.decorView)
    /**
     * The share and image-save tests grant both storage permissions first, since both of them
     * write a picture file.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * A minimal main-frame GET request with a gesture and no headers, enough for
     * `shouldOverrideUrlLoading` to read its address.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun articlePageLoadsWithTokenAndShowsItsCounts() {
        signIn()
        val page = article()
        assertEquals("$news501?token=seed-token-member", shadowOf(page.web()).lastLoadedUrl)
        // The 14-character title is shown as its first eight characters followed by `..`.
        assertEquals("自治区总工会召开..", page.text(R.id.news_detail_title))
        // Article 501's counts in the order comments, collects, likes. The collect icon is
        // selected and the like icon is not, so u1 has collected this article but not liked it.
        assertEquals(listOf("2", "1", "3"), listOf(R.id.news_comment_count, R.id.news_collect_count, R.id.news_zan_count).map { page.text(it) })
        assertEquals(R.mipmap.news_icon_collection_sel, page.icon(R.id.news_collect))
        assertEquals(R.mipmap.news_icon_like_nor, page.icon(R.id.news_zan))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.news_detail_share).visibility)
    }

    @Test
    fun pageLinksGoWhereTheyBelong() {
        signIn()
        // An empty id and a `{0}` in the address. The expected address has the placeholder
        // replaced by the token, then the token appended again after `&` because a query already
        // exists. With no id, the bottom bar stays gone.
        val page = open(NewsDetailActivity::class.java, "", "活动", "https://h5.customer.example:8843/act?t={0}")
        val web = page.web()
        assertEquals("https://h5.customer.example:8843/act?t=seed-token-member&token=seed-token-member", shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.bottom_include).visibility)
        val client = shadowOf(web).webViewClient
        val started = shadowOf(page)

        // A `tel:` link is reported as handled and turns into a dial intent.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:07711234567")))
        assertEquals(Intent.ACTION_DIAL, started.nextStartedActivity.action)
        // A link to a PDF goes to a viewer via `ACTION_VIEW` with the same address.
        client.shouldOverrideUrlLoading(web, request("https://h5.customer.example:8843/files/guide.pdf"))
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://h5.customer.example:8843/files/guide.pdf", it.dataString) }
        // The `amapuri` scheme is sent to a map app's package instead of being loaded.
        client.shouldOverrideUrlLoading(web, request("amapuri://route/plan?dlat=22.8"))
        assertEquals("com.autonavi.minimap", started.nextStartedActivity.`package`)
        // A link on the same site is also reported as handled, yet starts nothing; the page loads
        // it into its own `WebView`.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://h5.customer.example:8843/next")))
        assertNull(started.nextStartedActivity)
        assertEquals("https://h5.customer.example:8843/next", shadowOf(web).lastLoadedUrl)

        // an address on another site opens without the session's token
        val other = open(NewsDetailActivity::class.java, "", "就业服务", "http://www.guipin.wang/jobs")
        assertEquals("http://www.guipin.wang/jobs", shadowOf(other.web()).lastLoadedUrl)
    }

    @Test
    fun h5PageCallsGxunionObject() {
        signIn()
        val page = article()
        // The bridge is registered on the `WebView` under the name the H5 page uses, so the test
        // calls its methods directly, as the page would.
        val js = shadowOf(page.web()).getJavascriptInterface("gxunionObject") as NewsDetailActivity.H5Interface
        // u1's session as the page reads it: token, account id and member card. A signed-in member
        // answers true to both checks.
        assertEquals("seed-token-member", js.getLoginToken())
        assertEquals("u1", js.getID())
        assertEquals("6217450100000001", js.getMemberCard())
        assertTrue(js.isLogin() && js.isMember())
        // The page may replace the bar's title; this shorter title shows in full.
        js.setTitle("年度工作会议")
        assertEquals("年度工作会议", page.text(R.id.news_detail_title))

        val started = shadowOf(page)
        // The list, detail and activity-list calls each start the matching activity. The first
        // carries the category id as `cate_id`, the second the new article's id under `KEY_ID`.
        js.openNewsList("139", "法人资格")
        started.nextStartedActivity.let {
            assertEquals(InformationListActivity::class.java.name, it.component?.className)
            assertEquals("139", it.getStringExtra("cate_id"))
        }
        js.openNewsDetail("502", "技能大赛", "https://h5.customer.example:8843/news/502")
        assertEquals("502", started.nextStartedActivity.getStringExtra(NewsDetailActivity.KEY_ID))
        js.openActivityList()
        assertEquals(SolicitationActivity::class.java.name, started.nextStartedActivity.component?.className)

        // the page hands back the user as it now stands; the session goes on with it
        val updated = Gson().toJsonTree(App.instance.myUserInfo).asJsonObject.apply { addProperty("vipLevel", 1) }
        // The user JSON from the page replaces `App.instance.myUserInfo`, here raising `vipLevel`
        // to 1, while the token read back stays the session's.
        js.updateUserInfo(updated.toString())
        assertEquals(1, App.instance.myUserInfo?.vipLevel)
        assertEquals("seed-token-member", App.instance.getToken())

        // a link leads on to a page of another site: the bridge keeps the session from it
        shadowOf(page.web()).webViewClient.onPageStarted(page.web(), "http://www.guipin.wang/", null)
        // Once a page of another site has started loading, all three session getters answer empty
        // strings.
        assertEquals(listOf("", "", ""), listOf(js.getLoginToken(), js.getID(), js.getMemberCard()))
        // A user object sent from that site, even one carrying a different token, leaves the
        // session token unchanged.
        js.updateUserInfo(Gson().toJson(App.instance.myUserInfo).replace("seed-token-member", "other"))
        assertEquals("seed-token-member", App.instance.getToken())
        js.finishPage()
        assertTrue(page.isFinishing)
    }

    @Test
    fun jsGatesAskForLoginOrMembership() {
        // This account is signed in but is not a member, so `isMember` answers false and also
        // opens the membership dialog.
        signIn("13800000002")
        val page = open(NewsDetailActivity::class.java, "", "页面", "https://h5.customer.example:8843/page")
        val js = shadowOf(page.web()).getJavascriptInterface("gxunionObject") as NewsDetailActivity.H5Interface
        assertFalse(js.isMember())
        assertTrue(dialogTexts().toString(), dialogTexts().contains("您尚未认证会员,请前往认证!"))

        // logged out, a call on the WebView's bridge thread answers at once and the dialog shows on the main thread
        App.instance.updateUserInfo(null)
        // Clears earlier dialogs, so the next check sees only a dialog raised by the bridge calls
        // below.
        ShadowDialog.reset()
        var answers: Pair<String, Boolean>? = null
        // `join` has the answers ready before the main looper runs, which shows the getters return
        // without waiting on the main thread.
        thread { answers = js.getLoginToken() to js.isLogin() }.join()
        // The dialog is posted to the main looper, so it exists only after the looper is idled.
        shadowOf(getMainLooper()).idle()
        assertEquals("" to false, answers)
        assertTrue(dialogTexts().contains("您还没有登录"))
    }

    @Test
    fun likeAndCollectToggleOnTheStandIn() {
        signIn()
        val page = article("502")
        // already liked: a tap takes it back (201)
        assertEquals(R.mipmap.news_icon_like_sel, page.icon(R.id.news_zan))
        // Unliking sets the shown count to 2, swaps in the normal icon, shows a toast and deletes
        // the `like|u1|502` mark.
        page.findViewById<View>(R.id.news_zan).performClick()
        waitFor { page.text(R.id.news_zan_count) == "2" }
        assertEquals("2", page.text(R.id.news_zan_count))
        assertEquals(R.mipmap.news_icon_like_nor, page.icon(R.id.news_zan))
        assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast())
        assertFalse(marks().has("like|u1|502"))

        // Collecting 502 adds the mark and shows a count of 2 with the selected icon.
        page.findViewById<View>(R.id.news_collect).performClick()
        waitFor { page.text(R.id.news_collect_count) == "2" }
        assertEquals("2", page.text(R.id.news_collect_count))
        assertEquals(R.mipmap.news_icon_collection_sel, page.icon(R.id.news_collect))
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        assertTrue(marks().has("collect|u1|502"))
    }

    @Test
    fun likeNeedsLoginAndAStandingSession() {
        val page = article("503")
        // Without a sign-in, a like tap opens the login dialog instead of changing anything; after
        // idling, the count still shows 3.
        page.findViewById<View>(R.id.news_zan).performClick()
        assertTrue(dialogTexts().contains("您还没有登录"))
        StartApp.idle()
        assertEquals("3", page.text(R.id.news_zan_count))

        // a session the server no longer knows: its refusal is shown, the count stays
        signIn().apply { token = "expired-token" }.also { App.instance.updateUserInfo(it) }
        page.findViewById<View>(R.id.news_collect).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals("1", page.text(R.id.news_collect_count))
    }

    @Test
    fun commentEntriesOpenListAndPostComment() {
        signIn()
        val page = article("504")
        // The comment icon opens the comment list for this article with `res_id` and a title. That
        // title is not the one `article` passed, so it does not come from the launch intent.
        page.findViewById<View>(R.id.news_comment).performClick()
        shadowOf(page).nextStartedActivity.let {
            assertEquals(CommentListActivity::class.java.name, it.component?.className)
            assertEquals("504", it.getStringExtra("res_id"))
            assertEquals("基层工会建设经验交流", it.getStringExtra("title"))
        }

        // The write entry opens a dialog. Sending its text shows a toast and closes the dialog,
        // and the stored comment carries the article id, the user and the content.
        page.findViewById<View>(R.id.news_comment_tv).performClick()
        val pop = ShadowDialog.getLatestDialog()
        pop.findViewById<EditText>(R.id.et_write).setText("学习会议精神")
        pop.findViewById<View>(R.id.iv_send).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提交成功" }
        assertFalse(pop.isShowing)
        assertTrue(standIn.backend.data.getAsJsonArray("comments").map { it.asJsonObject }
            .any { it["articleId"].asString == "504" && it["auid"].asString == "u1" && it["content"].asString == "学习会议精神" })
    }

    @Test
    fun mutedUserCannotComment() {
        // Marks u2 as muted in the backend data before signing in with u2's number.
        standIn.backend.data.getAsJsonArray("users").map { it.asJsonObject }.first { it["auid"].asString == "u2" }.addProperty("muted", true)
        signIn("13800000002")
        val page = article("505")
        // After this reset, a null latest dialog proves the tap opened none.
        ShadowDialog.reset()
        page.findViewById<View>(R.id.news_comment_tv).performClick()
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // A muted user can still open the list, which receives `is_shut` = 1.
        page.findViewById<View>(R.id.news_comment).performClick()
        assertEquals(1, shadowOf(page).nextStartedActivity.getIntExtra("is_shut", 0))
    }

    @Test
    fun shareSendsArticleToWeChat() {
        grantStorage()
        signIn()
        val page = article()
        page.findViewById<View>(R.id.news_detail_share).performClick()
        // Sharing writes a non-empty PNG into the external cache and shows the sheet; the test
        // waits for the sheet's entry before checking the file.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.share_we_chat_cl) != null }
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(page.externalCacheDir!!.listFiles()!!.any { it.name.endsWith(".png") && it.length() > 0 })
        // Tapping the `share_we_chat_cl` entry reports success after idling and dismisses the
        // sheet.
        sheet.findViewById<View>(R.id.share_we_chat_cl).performClick()
        StartApp.idle()
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isShowing)
    }

    @Test
    fun longPressOnImageSavesIt() {
        grantStorage()
        signIn()
        val page = article()
        val web = page.web()
        // Sets up a long press on an image: the hit test reports `IMAGE_TYPE` with the image's
        // address.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
            "https://h5.customer.example:8843/files/cover-501-0.png"))
        // The listener consumes the press and saves the image as a non-empty PNG in external
        // storage before showing the toast.
        assertTrue(shadowOf(web).onLongClickListener.onLongClick(web))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(Environment.getExternalStorageDirectory().listFiles()!!.any { it.name.endsWith(".png") && it.length() > 0 })
    }

    @Test
    fun plainViewerAddsTokenAndHasNoBridge() {
        signIn()
        val page = open(NormalNewsDetailActivity::class.java, "", "职工法律援助服务指南", "https://h5.customer.example:8843/law?x=1")
        val web = page.web()
        // The plain viewer appends the token with `&` to an address that already has a query, and
        // it shortens the title the same way the article page does.
        assertEquals("https://h5.customer.example:8843/law?x=1&token=seed-token-member", shadowOf(web).lastLoadedUrl)
        assertEquals("职工法律援助服务..", page.text(R.id.news_detail_title))
        // No bridge object is registered in this viewer.
        assertNull(shadowOf(web).getJavascriptInterface("gxunionObject"))
        // A `tel:` link becomes an intent carrying the number; a same-site link loads in place
        // without starting anything.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("tel:12351"))
        assertEquals("tel:12351", shadowOf(page).nextStartedActivity.dataString)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://h5.customer.example:8843/hotel/1"))
        assertNull(shadowOf(page).nextStartedActivity)
        assertEquals("https://h5.customer.example:8843/hotel/1", shadowOf(web).lastLoadedUrl)
        val other = open(NormalNewsDetailActivity::class.java, "", "就业服务", "http://www.guipin.wang")
        // A page on another site loads untouched, while a second host of the portal gets the token
        // as well.
        assertEquals("http://www.guipin.wang", shadowOf(other.web()).lastLoadedUrl)
        val portal = open(NormalNewsDetailActivity::class.java, "", "基本信息", "https://h5.service-portal.example:8843/laomo?from=service")
        assertEquals("https://h5.service-portal.example:8843/laomo?from=service&token=seed-token-member", shadowOf(portal.web()).lastLoadedUrl)
        // The close button finishes the viewer.
        page.findViewById<View>(R.id.news_detail_close).performClick()
        assertTrue(page.isFinishing)
    }
}
