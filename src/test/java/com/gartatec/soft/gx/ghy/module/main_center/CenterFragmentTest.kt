/*
 * Checks CenterFragment, the tab the main screen's centre button shows, for a member with a card
 * number, a logged-out user, and a pending user later dropped to vipLevel 0. card opens
 * MainActivity, taps the centre button, clears the intents recorded so far and returns the
 * fragment's view. scan decodes a shown code image with ZXing, so the barcode and QR images can be
 * compared with the card number shown as text. The open, tap and started helpers are imported from
 * the column_rights_protection package.
 */
package com.gartatec.soft.gx.ghy.module.main_center

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.module.column_rights_protection.open
import com.gartatec.soft.gx.ghy.module.column_rights_protection.started
import com.gartatec.soft.gx.ghy.module.column_rights_protection.tap
import com.gartatec.soft.gx.ghy.module.login.LoginActivity
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CenterFragmentTest : WithStandIn() {

    /**
     * Assigned by card(), so tests read it only after calling card().
     */
    private lateinit var main: MainActivity

    /** The service-card tab, opened with the centre button. */
    private fun card(): View {
        main = open(MainActivity::class.java)
        tap(main.findViewById(R.id.main_center_iv))
        // Clears intents started while opening, so started() later returns the one the card's own
        // button fired.
        shadowOf(main).clearNextStartedActivities()
        return main.supportFragmentManager.fragments.first { it is CenterFragment }.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** What a scanner reads from the code shown in [view]. */
    private fun scan(view: ImageView): String {
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        // getPixels copies the pixels row by row with a stride equal to the width, the layout
        // RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // decode throws when no code is found, failing the test rather than returning text.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    // J24
    @Test
    fun memberSeesTheCardNumberAsTextBarcodeAndQrCode() {
        signIn()
        val card = card()
        assertEquals("6217450100000001", card.text(R.id.tv_card))
        val codes = listOf(R.id.center_sdv_card1, R.id.center_sdv_card2).map { card.findViewById<ImageView>(it) }
        // The images are drawn asynchronously; the wait ends once both hold a BitmapDrawable, the
        // type scan casts to.
        waitFor { codes.all { it.drawable is BitmapDrawable } }
        // Both the barcode image and the QR image must decode to the number shown in tv_card.
        assertEquals(listOf("6217450100000001", "6217450100000001"), codes.map(::scan))
        assertEquals(View.GONE, card.findViewById<View>(R.id.center_go_btn).visibility)
    }

    @Test
    fun loggedOutUserIsSentToLogin() {
        val card = card()
        assertEquals("去登录", card.text(R.id.center_go_btn))
        assertEquals(App.instance.getString(R.string.main_center_un_login_desc), card.text(R.id.center_desc_tv))
        tap(card.findViewById(R.id.center_go_btn))
        assertEquals(LoginActivity::class.java.name, main.started().component!!.className)
    }

    @Test
    fun pendingMemberWaitsAndNonMemberIsSentToCertification() {
        val user = signIn("13800000002")
        val card = card()
        assertEquals(View.GONE, card.findViewById<View>(R.id.center_go_btn).visibility)
        assertEquals(App.instance.getString(R.string.main_center_un_checking_desc), card.text(R.id.center_desc_tv))
        // A pending member gets no card number, so tv_card is empty.
        assertEquals("", card.text(R.id.tv_card))

        // updateUserInfo gets the same object with vipLevel set to 0, turning the pending user
        // into a non-member.
        App.instance.updateUserInfo(user.apply { vipLevel = 0 })
        // back on the tab after the level fell to 0
        tap(main.findViewById<ViewGroup>(R.id.main_indicator).getChildAt(0))
        tap(main.findViewById(R.id.main_center_iv))
        assertEquals("去认证", card.text(R.id.center_go_btn))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.center_go_btn).visibility)
        tap(card.findViewById(R.id.center_go_btn))
        // The certification page is opened through the news_url extra, built by MyUtils.getH5Url
        // with from=service.
        assertEquals(MyUtils.getH5Url("initiate/memberCertification?from=service"), main.started().getStringExtra("news_url"))
    }
}
