/*
 * Replays WeChat's reply to a login request. A SendAuth response is packed the way WeChat sends it
 * and delivered to WXEntryActivity. The test then waits for that activity to finish and checks the
 * logged-in user's mobile.
 */
package com.gartatec.soft.gx.ghy.wxapi

import android.os.Bundle
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.WithStandIn
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J46: WeChat's answer to the login request reaches WXEntryActivity, which logs the bound user in. */
class WXEntryActivityTest : WithStandIn() {

    @Test
    fun boundWeChatUserIsLoggedIn() {
        val app = RuntimeEnvironment.getApplication()
        // errCode 0 is the SDK's success code. The backend's weixin exchange maps this code to an
        // openid through its openids table.
        val resp = SendAuth.Resp().apply { errCode = 0; code = "wx-code-member"; state = "login_1" }
        // what WeChat sends back to the app's entry activity
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        }
        MMessageActV2.send(app, args)
        // send only started an intent, which Robolectric recorded. The entry activity is built
        // from that recorded intent, so it receives the packed bundle.
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { wx.isFinishing }
        assertEquals("13800000001", App.instance.myUserInfo?.mobile)
    }
}
