package com.gartatec.soft.gx.ghy

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.StartApp
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the user sees, by its words: the shown dialog holding a text, and a tap on the view showing a text. */
object Shown {
    fun dialog(text: String): Dialog? = ShadowDialog.getShownDialogs()
        .lastOrNull { d -> d.isShowing && StartApp.texts(d.window!!.decorView).any { it.contains(text) } }

    /** Taps the shown view whose text is [text] under [root] (a view or a dialog), or its nearest parent that takes clicks (a list item). */
    fun tap(root: Any, text: String) {
        val top = if (root is Dialog) root.window!!.decorView else root as View
        var v: View = find(top, text) ?: throw AssertionError("\"$text\" is not shown")
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        StartApp.idle()
    }

    /** The latest started activity whose intent matches [which]; activities started after it are passed over. */
    fun started(which: (Intent) -> Boolean): Intent? =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull(which)

    private fun find(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }
}
