package com.gartatec.soft.gx.ghy.module.tab_main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.WithStandIn
import com.gartatec.soft.gx.ghy.adapter.ImageTitleAdapter
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.module.main_scan.QRCodeActivity
import com.gartatec.soft.gx.ghy.weight.MyBanner
import host.StartApp.Companion.idle
import host.StartApp.Companion.texts
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The job tests of the home tab and the screens it opens: what a user does there, on the stand-in's data. */
abstract class OnHome : WithStandIn() {

    val app get() = RuntimeEnvironment.getApplication()

    /** Opens MainActivity with the permissions the home asks for granted, and waits for the home tab's data. */
    fun openHome(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        val main = launch(MainActivity::class.java)
        waitFor { texts(home(main).view).contains("入会") }
        return main
    }

    fun home(main: MainActivity) = main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment

    /** Taps the view showing [text] under [root]: the nearest view holding it that takes clicks. */
    fun tap(root: View, text: String) {
        var view: View? = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString().trim() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The shown popup whose texts include [text]. */
    fun dialog(text: String): View = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(text) } }
        ?.window?.decorView ?: throw AssertionError("no dialog with \"$text\"")

    /** The screen [from] started last, after waiting for it. */
    fun started(from: Activity): Intent {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
    }

    fun bannerTitles(banner: View): List<String> {
        val adapter = (banner as MyBanner<*, *>).getAdapter() as ImageTitleAdapter
        return (0 until adapter.realCount).map { (adapter.getData(it) as BannerModel).title }
    }

    /** Taps the scan button and hands the home what the scanner returns for a code reading [text]. */
    fun scan(main: MainActivity, text: String) {
        home(main).requireView().findViewById<View>(R.id.iv_main_scan).performClick()
        idle()
        val request = shadowOf(main).nextStartedActivity
        assertEquals(QRCodeActivity::class.java.name, request.component?.className)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("scan_data", text).putExtra("scan_type", 1))
        idle()
    }

    fun fix(city: String, adCode: String, errorCode: Int = 0, address: String = "") = AMapLocation("lbs").also {
        it.errorCode = errorCode
        it.city = city
        it.adCode = adCode
        it.address = address
        it.longitude = 108.36
        it.latitude = 22.81
    }

    /**
     * Hands [fix] to the listener [owner] set on its AMap client, as AMap's location service does when it has a fix
     * (there is no such service under Robolectric). The SDK's inner names are obfuscated, so its listener list is found by type.
     */
    fun deliverFix(owner: Any, fix: AMapLocation) {
        val field = generateSequence<Class<*>>(owner.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .first { it.type == AMapLocationClient::class.java }
        field.isAccessible = true
        val client = field.get(owner)!!
        var listeners = emptyList<AMapLocationListener>()
        waitFor { listeners = listenersOf(client); listeners.isNotEmpty() }
        listeners.forEach { it.onLocationChanged(fix) }
        idle()
    }

    private fun listenersOf(client: Any): List<AMapLocationListener> =
        client.javaClass.declaredFields.filter { it.type.name.startsWith("com.loc.") }.flatMap { f ->
            f.isAccessible = true
            val manager = f.get(client) ?: return@flatMap emptyList<AMapLocationListener>()
            manager.javaClass.declaredFields.filter { Collection::class.java.isAssignableFrom(it.type) }.flatMap { g ->
                g.isAccessible = true
                (g.get(manager) as? Collection<*>)?.filterIsInstance<AMapLocationListener>() ?: emptyList()
            }
        }
}
