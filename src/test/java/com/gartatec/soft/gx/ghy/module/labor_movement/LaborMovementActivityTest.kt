/*
 * Launches LaborMovementActivity and checks its periodical index, which groups issues under a year
 * heading and shows only the latest three of each year. Tapping an issue row must start
 * NewsDetailActivity with the issue title and a PDF URL. The heading's tv_more opens
 * LaborMovementPeriodicalMoreActivity, launched from the captured intent, which must list all four
 * issues of that year and nothing from another year. Rows are found by their visible labels
 * through withText and row, so changing a label breaks the lookups.
 */
package com.gartatec.soft.gx.ghy.module.labor_movement

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaborMovementActivityTest : WithStandIn() {


    @Test
    fun periodicalsByYearOpenAnIssueAndAYearsFullList() {
        val labor = launch(LaborMovementActivity::class.java)
        waitFor { texts(labor.window.decorView).contains("2023年期刊") }
        assertTrue(texts(labor.window.decorView).containsAll(listOf("2024年期刊", "2024年05月刊", "2024年04月刊", "2024年03月刊")))
        // the index shows the latest three of a year
        assertFalse(texts(labor.window.decorView).contains("2024年02月刊"))
        // The !! fails the test here if no view shows that label.
        labor.window.decorView.withText("2024年05月刊")!!.row().performClick()
        val issue = shadowOf(labor).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, issue.component!!.className)
        assertEquals("2024年05月刊", issue.getStringExtra(NewsDetailActivity.KEY_TITLE))
        assertEquals("https://h5.customer.example:8843/files/labor-2024-05.pdf", issue.getStringExtra(NewsDetailActivity.KEY_URL))
        labor.window.decorView.withText("2024年期刊")!!.row().findViewById<View>(R.id.tv_more).performClick()
        // The intent recorded by the shadow is handed to launch, so the more page receives exactly
        // the extras the index sent.
        val more = launch(LaborMovementPeriodicalMoreActivity::class.java, shadowOf(labor).nextStartedActivity)
        // all four issues of the year (the fourth lies below the fold)
        waitFor { more.findViewById<RecyclerView>(R.id.base_rv).adapter!!.itemCount == 4 }
        assertTrue(texts(more.window.decorView).containsAll(listOf("2024年期刊", "2024年05月刊", "2024年04月刊", "2024年03月刊")))
        assertEquals(4, more.findViewById<RecyclerView>(R.id.base_rv).adapter!!.itemCount)
        // 2023年12月刊 belongs to another year, so its absence shows the more page filters by the
        // tapped year.
        assertFalse(texts(more.window.decorView).contains("2023年12月刊"))
    }
}
