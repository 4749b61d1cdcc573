/*
 * Launches the splash under Robolectric from the launcher intent and checks its one-time work and
 * where it goes next. That covers open counting, the default theme install, consent and ad SDK
 * start, the no-network wait, the native and interstitial ad paths, the return from the background
 * and the navigate job restart. launch runs 31 seconds of simulated time so that every splash wait
 * ends, and next reads which activity the splash started. The singleton ad and consent state is
 * reset before each test, and pending main looper work is drained after it.
 */
package com.wellevia.funny.calltheme6

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import com.wellevia.funny.calltheme6.ui.language.Language1Activity
import com.wellevia.funny.calltheme6.ui.language.LanguageLoadingActivity
import com.wellevia.funny.calltheme6.ui.splash.SplashActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.*
import unnamed.AppUtils.Companion.putPreference

@RunWith(RobolectricTestRunner::class)
class SplashJobsTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val lang1 = Language1Activity::class.java.name

    // Singletons outlive a test; a LiveData post left queued would swallow later posts.
    @Before
    fun reset() {
        AdManager.getInstance().run { initialized.set(false); isDebug = false }
        ConsentUtils.consented = false
    }

    @After
    fun tearDown() {
        // Running posts already queued, such as SplashStatus posts, keeps them from reaching the
        // next test.
        idle(0)
        stopKoin()
    }

    private fun start() =
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** From the launcher intent, past the splash's waits. */
    private fun launch() = start().get().also { idle(31_000) }

    private fun next(a: SplashActivity) = shadowOf(a).nextStartedActivity?.component?.className

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun openCountBumpedAndFirstOpenLoggedOnce() {
        val a = launch()
        launch()
        // Two launches count two opens, but the first-open event is logged only once.
        assertEquals(2, PreferenceSource.splashOpenCount)
        assertEquals(1, logs("Analytics").count { it == "ufo_splash" })
        assertTrue(a.window.attributes.flags and FLAG_FULLSCREEN != 0)
    }

    @Test
    fun defaultThemeInstalledOnce() {
        launch()
        val files = listOf("background", "avatar", "accept_call_icon", "decline_call_icon")
            .map { File(app.filesDir, "themes/default/$it.webp") }
        assertTrue(files.all { it.length() > 0 })
        val theme = ThemeStore(app).getTheme("default")!!
        assertEquals(files.map { it.path }, theme.run { listOf(background, avatar, acceptIcon, declineIcon) })
        val prefs = PreferenceStore.preferences().all
        assertEquals(listOf("default", "default"), listOf(prefs["selected_theme"], prefs["applied_theme"]))
        // After a file is deleted, another launch does not restore it and leaves the config
        // unchanged, so a config already present is enough to skip the install.
        files[0].delete()
        launch()
        assertFalse(files[0].exists())
        assertEquals(theme, ThemeStore(app).getTheme("default"))
    }

    @Test
    fun consentAndAdSdkStartOncePerProcess() {
        launch()
        assertTrue(ConsentUtils.canRequestAds(app))
        assertEquals(listOf("initialize " + app.packageName), logs("MobileAds").filter { it.startsWith("init") })
        // With initialization cleared, debug on and provider 1, two more launches start the other
        // provider's SDK once, after showing its debugger and turning on verbose logging.
        AdManager.getInstance().run { initialized.set(false); adConfig.mediationProvider = 1; isDebug = true }
        launch()
        launch()
        assertEquals(listOf("mediation debugger shown", "verbose logging true", "initializeSdk with max"), logs("AppLovinSdk"))
    }

    @Test
    fun withoutNetworkWaitsThreeSecondsThenMovesOn() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val a = start().get()
        // At 2.9 s nothing has started and finished is still false; 0.2 s later, past the 3 s
        // wait, finished is true and the first language screen has started.
        idle(2_900)
        assertNull(next(a))
        assertEquals(false, SplashStatus.finished.value)
        idle(200)
        assertEquals(true, SplashStatus.finished.value)
        assertEquals(lang1, next(a))
    }

    @Test
    fun nativeSplashWithoutFillStillMovesOn() {
        PreferenceStore.putPreference("splash_bottom_ads_type", "NATIVE_MEDIA")
        PreferenceSource.enableInterSplash = false
        val a = launch()
        assertTrue("load native_splash_media" in logs("NativeAdLoader"))
        // The media native ad gets no fill, so its container is hidden, yet the splash still moves
        // on.
        assertEquals(View.GONE, a.binding.flNativeAdMedia.visibility)
        assertSame(app, AppOpenManager.getInstance().application)
        assertEquals(lang1, next(a))
        PreferenceStore.putPreference("splash_bottom_ads_enable", false) // and no splash ad at all
        assertEquals(lang1, next(launch()))
    }

    @Test
    fun nextScreenByLanguageChoice() {
        assertEquals(lang1, next(launch())) // through the AdMob splash interstitial's "no fill"
        PreferenceSource.languageWaitingDataConfig = WaitingDataConfig(true)
        // With waiting data enabled the splash goes to the loading screen first; once a language
        // is chosen it goes straight to MainActivity.
        assertEquals(LanguageLoadingActivity::class.java.name, next(launch()))
        AdConfigRemote.languageCode = "fr"
        PreferenceSource.isLanguageSelected = true
        assertEquals(MainActivity::class.java.name, next(launch()))
    }

    @Test
    fun backFromBackgroundOffersAdAgainOrMovesOn() {
        val c = start()
        val a = c.get()
        shadowOf(a).nextStartedActivity // moved on once already
        // Coming back to the foreground offers the interstitial again.
        c.pause().stop().restart().resume()
        idle(1_000)
        assertTrue(logs("AdHelper").any { it.startsWith("show interstitial on") })
        c.pause().stop()
        SplashInterstitialCallback(a, 0).invoke() // the interstitial ends in the background
        // While the splash is stopped the callback only sets shouldNavigate, so nothing starts
        // until the resume below.
        assertNull(next(a))
        c.restart().resume()
        assertEquals(lang1, next(a))
    }

    @Test
    fun themeStyleAndNavigateJobRestart() {
        PreferenceSource.adStyle = "dark"
        PreferenceSource.adStyleValue = android.R.style.Theme_Black
        val a = launch()
        a.applyThemeStyle(a)
        // applyThemeStyle copies the stored style into the shared ThemeSetter and turns useDefault
        // off.
        ThemeSetter.from(a).run { assertEquals(Triple("dark", android.R.style.Theme_Black, false), Triple(style, styleValue, useDefault)) }
        val pending = Job().also { a.navigateJob = it }
        a.adLoadedState.value = false
        // Each restart cancels the job before it, first the preset pending job and then first, so
        // only the last job runs; its SplashAction kind 8 sets adLoadedState back to true.
        a.restartNavigateJob(SplashAction(a, 8))
        val first = a.navigateJob!!
        a.restartNavigateJob(SplashAction(a, 8))
        idle(0)
        assertTrue(pending.isCancelled && first.isCancelled && a.navigateJob!!.isCompleted)
        assertTrue(a.adLoadedState.value)
    }
}
