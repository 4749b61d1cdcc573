/*
 * Walks the app screen by screen from its launcher intent. Each started activity is built and set
 * up under Robolectric, and its visible view tree is printed. The main looper then runs 31 seconds
 * of simulated time so that timed waits end. The activity started during that time becomes the
 * next step, and the walk stops once no activity was started.
 */
package com.wellevia.funny.calltheme6

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app from its launcher intent under Robolectric and prints each activity that comes
 * up, with its visible views and their texts. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Running posted work first means the printed tree includes changes posted during
            // creation.
            shadowOf(Looper.getMainLooper()).idle()
            println("== " + type.simpleName)
            print(activity.window.decorView, "  ")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun print(view: View, indent: String) {
        // A hidden view's whole subtree is skipped, since isShown is also false for the children
        // of a hidden parent.
        if (!view.isShown) return
        // NO_ID is -1, so views without an id print no name.
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView) " \"" + view.text + "\"" else ""
        println(indent + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
    }
}
