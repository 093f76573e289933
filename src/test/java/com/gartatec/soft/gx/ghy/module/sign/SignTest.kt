/*
 * Drives the sign-in flows that start from the home scan button, checking results on screen and in
 * the standIn backend's JSON records. A scanned venue text opens the venue reservation list, where
 * one reservation is signed after a confirmation dialog. A scanned event text opens SignActivity,
 * which signs only after a location fix has been handed in through deliverFix. Each test runs in
 * the same order: sign in or not, open the home, scan, follow the started Intent into the screen
 * with launch, act, waitFor the backend change, then assert.
 */
package com.gartatec.soft.gx.ghy.module.sign

import android.content.Intent
import android.view.View
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.main_scan.SignInfo
import com.gartatec.soft.gx.ghy.module.tab_main.OnHome
import com.google.gson.JsonObject
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignTest : OnHome() {

    /**
     * Returns the object in the named backend array whose "id" equals id; first throws
     * NoSuchElementException when no record matches, so a missing record fails the test at this
     * line.
     */
    private fun record(list: String, id: String): JsonObject =
        standIn.backend.data.getAsJsonArray(list).map { it.asJsonObject }.first { it["id"].asString == id }

    /**
     * The event code text; its id query value s1 names the backend record that
     * eventQrSignsAtTheLocatedPlace expects to change.
     */
    private val eventQr = "https://gateway.customer.example:8843/app/api/reservationApplyManager/getSignInfo?id=s1"

    // J13
    @Test
    fun venueQrListsTheReservationsAndSignsOne() {
        signIn()
        val main = openHome()
        // This path, with its venueId, routes to VenueSubscribeListActivity, as the class name
        // check on the started Intent shows.
        scan(main, "culture/getSignInfo?venueId=3")
        val intent = started(main)
        assertEquals(VenueSubscribeListActivity::class.java.name, intent.component?.className)
        val list = launch(VenueSubscribeListActivity::class.java, intent)
        val root = list.window.decorView
        // The list fills only after the backend answers, so this waits for the badminton venue
        // row; the next line checks that "职工书屋" is not in the list.
        waitFor { texts(root).contains("职工文化宫羽毛球馆") }
        assertFalse(texts(root).contains("职工书屋"))
        tap(root, "签到")
        // Signing is confirmed in a popup first; only tapping "确定" there sends the request.
        tap(dialog("是否确定签到?"), "确定")
        // The screen changes only after the response, so both the backend record v1 and the row's
        // "已签到" label are awaited together.
        waitFor { record("venues", "v1")["signStatus"].asString == "1" && texts(root).contains("已签到") }
        assertEquals("1", record("venues", "v1")["signStatus"].asString)
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun venueQrAsksANonMemberToCertify() {
        signIn("13800000002")
        val main = openHome()
        scan(main, "culture/getSignInfo?venueId=3")
        // dialog throws AssertionError when no shown popup holds this text, so this call is itself
        // the check that 13800000002 is asked to certify.
        dialog("您尚未认证会员")
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    // J14
    @Test
    fun eventQrSignsAtTheLocatedPlace() {
        signIn()
        val main = openHome()
        scan(main, eventQr)
        val intent = started(main)
        assertEquals(SignActivity::class.java.name, intent.component?.className)
        val sign = launch(SignActivity::class.java, intent)
        val root = sign.window.decorView
        // Until a fix arrives the status reads "未签到".
        assertEquals("未签到", text(root, R.id.sign_status))
        // deliverFix calls the listener on the screen's AMap client directly; the shown address is
        // the fix's address field.
        deliverFix(sign, fix("南宁市", "450103", address = "南宁市青秀区民族大道100号"))
        assertEquals("南宁市青秀区民族大道100号", text(root, R.id.sign_address))
        waitFor { sign.findViewById<View>(R.id.sign_map).visibility == View.VISIBLE }
        sign.findViewById<View>(R.id.sign_btn).performClick()
        waitFor { record("signs", "s1")["signStatus"].asInt == 1 && text(root, R.id.sign_status) == "已签到" }
        // longAndlat is stored as "longitude,latitude", built from the 108.36 and 22.81 that fix
        // always sets.
        assertEquals("108.36,22.81", record("signs", "s1")["longAndlat"].asString)
        assertEquals("南宁市青秀区民族大道100号", record("signs", "s1")["signAddress"].asString)
        assertFalse(sign.findViewById<View>(R.id.sign_btn).isEnabled)
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eventSignNeedsALoginAndAFix() {
        // No signIn here, so the scan is refused with a toast and no screen starts.
        val main = openHome()
        scan(main, eventQr)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).peekNextStartedActivity())

        signIn()
        // Adds an unsigned record s9, so this half works on its own record and leaves s1 as it
        // was.
        standIn.backend.data.getAsJsonArray("signs").add(JsonObject().apply { addProperty("id", "s9"); addProperty("signStatus", 0) })
        val info = SignInfo().apply { id = "s9" }
        // Opens SignActivity directly with a SignInfo under the "info" extra, skipping the scan.
        val sign = launch(SignActivity::class.java, Intent(app, SignActivity::class.java).putExtra("info", info))
        val root = sign.window.decorView
        // A non-zero errorCode (12) marks the fix as failed, which makes the screen show the retry
        // text.
        deliverFix(sign, fix("", "", errorCode = 12))
        assertEquals("定位失败，点击签到重试", text(root, R.id.sign_address))
        // After a failed fix, tapping sign starts locating again instead of signing: the address
        // turns to "正在定位…" and s9 stays at 0.
        sign.findViewById<View>(R.id.sign_btn).performClick()
        // The condition never holds; it is used here only to let queued work run before the
        // unchanged record is checked.
        host.StartApp.waitFor(2) { false }
        assertEquals("正在定位…", text(root, R.id.sign_address))
        assertEquals(0, record("signs", "s9")["signStatus"].asInt)
        assertTrue(text(root, R.id.sign_btn) == "签到")
    }
}
