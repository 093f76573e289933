/*
 * Checks that a BaseFragment whose view is destroyed when another page replaces it onto the back
 * stack runs init again once popped back. Coroutines launched from init run on both views.
 */
package com.custom.baselib.base

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.custom.baselib.BaseApplication
import com.custom.baselib.R
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** BaseFragment's view life: a page back from the back stack gets its new view set up, as on its first show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class BaseFragmentTest {
    class Page : BaseFragment() {
        /**
         * Counts init calls and coroutine bodies that actually ran; both should reach 2.
         */
        var inits = 0
        var launched = 0
        override fun getContentRes() = R.layout.layout_custom_empty
        override fun getTopRes() = 0
        override fun initData() {}
        override fun init() {
            inits++
            launch { launched++ }
        }
        override fun emptyClickCallback() {}
        override fun errorClickCallback() {}
    }

    @Test
    fun pageShownAgainFromBackStackIsInitializedAndRunsItsCoroutines() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Page()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitNow()
        // Uses commit rather than commitNow because commitNow rejects addToBackStack. The looper
        // idle below runs it.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, Page()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        // The pop gives page a new view, which should call init a second time.
        activity.supportFragmentManager.popBackStackImmediate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, page.inits)
        assertEquals(2, page.launched)
    }
}
