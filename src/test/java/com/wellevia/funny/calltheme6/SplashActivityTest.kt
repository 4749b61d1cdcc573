package com.wellevia.funny.calltheme6

import android.content.Intent
import android.os.Looper
import com.wellevia.funny.calltheme6.ui.language.Language1Activity
import com.wellevia.funny.calltheme6.ui.splash.SplashActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /** Starts the app as the launcher does and lets the splash's waits pass. */
    private fun launch(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        return activity
    }

    @Test
    fun freshInstallEndsOnLanguageScreen() {
        val splash = launch()
        assertEquals(Language1Activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
