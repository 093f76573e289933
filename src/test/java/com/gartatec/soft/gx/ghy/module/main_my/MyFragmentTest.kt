/*
 * Opens the 我的 tab of MainActivity and checks that it shows the signed-in user as the backend
 * returns them, not as cached at sign-in. Each test signs in a phone number from the backend's
 * users. myTab switches tabs by clicking an indicator child, and waitFor covers the asynchronous
 * profile fetch.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J47: the 我的 tab shows the signed-in user as the backend has them now. */
class MyFragmentTest : WithStandIn() {

    /**
     * Clicks child 4 of main_indicator, so 我的 must stay the fifth tab; reordering the tabs breaks
     * every test here.
     */
    private fun myTab(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<ViewGroup>(R.id.main_indicator).getChildAt(4).performClick()
        return main
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileIsRefreshedFromBackend() {
        signIn("13800000002")
        // Renaming the user at index 1 only after sign-in proves the tab fetches the profile again
        // rather than reusing the signed-in copy.
        standIn.backend.data.getAsJsonArray("users")[1].asJsonObject.addProperty("realName", "李华")
        val main = myTab()
        waitFor { main.text(R.id.my_name) == "李华" }
        assertEquals("李华", main.text(R.id.my_name))
        assertEquals("临时会员", main.text(R.id.my_level))
        assertEquals(View.GONE, main.findViewById<View>(R.id.my_login_tv).visibility)
        // The refreshed name is also written into App.instance.myUserInfo, while the session token
        // stays as it was.
        assertEquals("李华", App.instance.myUserInfo?.realName)
        assertEquals("seed-token-plain", App.instance.myUserInfo?.token)

        main.findViewById<View>(R.id.my_sdv).performClick()
        // nextStartedActivity takes the next queued intent, so each click is checked against its
        // own start.
        assertEquals(MyInfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<View>(R.id.my_msg).performClick()
        assertEquals(MyMsgTypeActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun memberSeesUnionInsteadOfLevel() {
        signIn("13800000001")
        val main = myTab()
        waitFor { main.findViewById<View>(R.id.my_dept_name).visibility == View.VISIBLE }
        assertEquals("韦明", main.text(R.id.my_name))
        assertEquals("南宁市总工会", main.text(R.id.my_dept_name))
        // For a member the union name takes the level's place, and the level is made INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.my_level).visibility)
    }
}
