/*
 * Checks two entries of WorkServiceActivity. The recruitment-site image opens
 * NormalNewsDetailActivity with a fixed title and URL, and the other image starts no activity in
 * this environment.
 */
package com.gartatec.soft.gx.ghy.module.workservice

import android.view.View
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.module.news_detail.NormalNewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WorkServiceActivityTest : WithStandIn() {

    @Test
    fun recruitmentSiteOpensInThePageViewer() {
        val service = launch(WorkServiceActivity::class.java)
        service.findViewById<View>(R.id.guipinwang_iv).performClick()
        val page = shadowOf(service).nextStartedActivity
        assertEquals(NormalNewsDetailActivity::class.java.name, page.component!!.className)
        assertEquals("就业服务", page.getStringExtra(NormalNewsDetailActivity.KEY_TITLE))
        assertEquals("http://www.guipin.wang", page.getStringExtra(NormalNewsDetailActivity.KEY_URL))
        // the mini program needs WeChat, which this host lacks: the tap opens nothing here
        service.findViewById<View>(R.id.gongejiuye_iv).performClick()
        // nextStartedActivity takes each recorded start off the queue. After the first page has
        // been read, this null means the second tap started nothing.
        assertNull(shadowOf(service).nextStartedActivity)
    }
}
