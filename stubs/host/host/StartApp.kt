// Stand-in for the app's host (an Android phone): Robolectric creates App and launches SplashActivity, with the
// backend stand-in (stubs/backend) serving the app's hosts in this JVM. The README's start command runs it:
// it accepts the first-run agreement, lets the splash's 3 s pass, prints what MainActivity's screen shows
// (title, tab labels, the home page's texts) and writes <build dir>/start-screen.png.
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.ui.activity.SplashActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val splash = launchSplash()
        acceptAgreement()
        val main = awaitMain(splash)
        println("== screen: " + main.title)
        println("== tabs: " + texts(main.findViewById(R.id.main_indicator)).joinToString(" | "))
        println("== home: " + texts(main.supportFragmentManager.fragments.first().view).joinToString(" | "))
        val png = File(System.getProperty("start.png", "target/start-screen.png"))
        png.parentFile?.mkdirs()
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); root.draw(this) }
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== png: " + png.absolutePath)
    }

    companion object {
        private var standIn: StandIn? = null

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            standIn = StandIn().start()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            standIn?.stop()
        }

        /** Launches the launcher activity as the system would. */
        fun launchSplash(): SplashActivity =
            Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        /** Ticks the consent box of the first-run agreement and confirms it. */
        fun acceptAgreement() {
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(R.id.rbConsent).performClick()
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
            idle()
        }

        /** Lets real time pass (the splash waits 3 s off the main thread) until the splash starts MainActivity. */
        fun awaitMain(splash: Activity, seconds: Int = 20): MainActivity {
            val app = shadowOf(splash.application)
            val deadline = System.currentTimeMillis() + seconds * 1000L
            while (System.currentTimeMillis() < deadline) {
                idle()
                val next = app.nextStartedActivity
                if (next != null) {
                    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
                    // the home data fills the category tabs
                    waitFor { (main.findViewById<ViewGroup>(R.id.main_column_indicator)?.childCount ?: 0) > 0 }
                    return main
                }
                Thread.sleep(100)
            }
            throw AssertionError("the splash did not open MainActivity")
        }

        /** Runs the main looper until [done] holds, letting the app's network calls come back. */
        fun waitFor(seconds: Int = 15, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + seconds * 1000L
            while (!done() && System.currentTimeMillis() < deadline) {
                idle()
                Thread.sleep(50)
            }
            idle()
        }

        /** Runs what is due on the main looper, frames included. */
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

        /** The shown, non-empty texts under [view], in layout order. */
        fun texts(view: View?): List<String> = when {
            view == null || view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
