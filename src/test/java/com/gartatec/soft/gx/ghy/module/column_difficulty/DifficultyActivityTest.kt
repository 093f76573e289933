/*
 * Tests the hardship aid screen reached from the home grid: picking a year in the month dialog
 * reloads that year's records. A member whose certificate type isn't an ID card gets a hint dialog
 * instead of the screen.
 */
package com.gartatec.soft.gx.ghy.module.column_difficulty

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.tab_main.OnHome
import host.StartApp
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** J41: a member's hardship aid records (困难帮扶), reached from the home grid. */
class DifficultyActivityTest : OnHome() {

    /**
     * Depth-first search for the first visible view of [type]; when a label is given the view is
     * cast to TextView, so a label only works with TextView types.
     */
    private fun <T : View> View.first(type: Class<T>, label: String? = null): T? = when {
        type.isInstance(this) && visibility == View.VISIBLE && (label == null || (this as TextView).text.toString() == label) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).first(type, label) }
        else -> null
    }

    @Test
    fun pickedYearShowsThatYearsAidByMonth() {
        signIn()
        val main = openHome()
        tap(home(main).requireView(), "困难帮扶")
        val aid = launch(DifficultyActivity::class.java, started(main))
        val year = aid.findViewById<TextView>(R.id.tv_year)
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR)}年", year.text.toString())
        aid.findViewById<View>(R.id.view_month).performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        val wheel = picker.first(NumberPicker::class.java)!!
        // The wheel shows years through displayedValues and its value is an index into them, so
        // the index of "2024年" is set and the change listener is called by hand, as setting the
        // value in code does not fire it.
        val index = wheel.displayedValues.indexOf("2024年")
        wheel.value = index
        shadowOf(wheel).onValueChangeListener.onValueChange(wheel, 0, index)
        picker.first(TextView::class.java, "确定")!!.performClick()
        StartApp.idle()
        assertEquals("2024年", year.text.toString())
        waitFor { texts(aid.window.decorView).contains("2024-01") }
        assertTrue(texts(aid.window.decorView).containsAll(listOf("发放名称：2024年春节送温暖", "发放金额：1000", "资金来源：市总工会")))
        // The 2023 record must be gone, so the list shows only the picked year's rows.
        assertFalse(texts(aid.window.decorView).contains("2023-09"))
    }

    @Test
    fun cardOtherThanIdCardGetsTheHintInstead() {
        // Edits the first seeded user in the backend data shared by the whole test class; the
        // finally block restores "1" so later tests see the usual member.
        val member = standIn.backend.data.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("memberInfo")
        member.addProperty("certificateType", "2")
        try {
            signIn()
            val main = openHome()
            tap(home(main).requireView(), "困难帮扶")
            // The hint dialog offers no 取消 choice, and no activity may have been started behind
            // it.
            assertFalse(texts(dialog("您提供的证件类型不是身份证")).contains("取消"))
            assertNull(shadowOf(main).peekNextStartedActivity())
        } finally {
            member.addProperty("certificateType", "1")
        }
    }
}
