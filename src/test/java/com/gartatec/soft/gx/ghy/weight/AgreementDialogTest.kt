/*
 * Exercises the agreement dialog shown by the splash screen. Its rules link opens
 * NewsDetailActivity with the rules URL. Confirming without ticking consent keeps the dialog open,
 * shows a toast and leaves AGREEMENT_FIRST unset.
 */
package com.gartatec.soft.gx.ghy.weight

import android.view.View
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import host.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AgreementDialogTest : WithStandIn() {

    /** J01: the rules can be read from the dialog, and confirming without the consent box stores nothing. */
    @Test
    fun rulesOpenAndConfirmNeedsConsent() {
        val splash = StartApp.launchSplash()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_desc).performClick()
        val rules = shadowOf(splash).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, rules.component?.className)
        assertEquals("https://h5.customer.example:8843/rules", rules.getStringExtra(NewsDetailActivity.KEY_URL))

        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Lets queued main-thread work run, so the toast from the confirm tap exists before it is
        // read.
        StartApp.idle()
        assertEquals("请勾选同意《用户服务协议和隐私政策》", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // getString gives null for a key that was never written, so this shows that the refused
        // confirm stored no first-start flag.
        assertNull(CacheDiskStaticUtils.getString(AgreementDialog.AGREEMENT_FIRST))
    }
}
