/*
 * Launches SplashActivity and builds MainActivity from the intent the splash started. It then
 * waits for one Fuel response and prints the activity's title and its view tree depth first, one
 * line per view, with the view's class, its resource entry name and, for a text view, its text and
 * hint.
 */
package com.zalravan.zapwithoutsaving

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalravan.zapwithoutsaving.ui.activity.MainActivity
import com.zalravan.zapwithoutsaving.ui.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: the README's start command. Starts the app from its launcher activity against the
 * API server stand-in, follows the splash to the main screen and prints what that screen shows.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        val splash = launch(SplashActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        awaitResponses(1)
        println("== ${main.javaClass.simpleName}: ${main.title}")
        show(main.findViewById(android.R.id.content), "")
    }

    private fun show(view: View, indent: String) {
        // A view without an id has NO_ID, which is -1, so it prints no name.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.run { " \"$text\"" + (hint?.let { " (hint \"$it\")" } ?: "") } ?: ""
        println("$indent${view.javaClass.simpleName} $id$text")
        // Each level of nesting adds two spaces of indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
