/*
 * Drives each screen of the app under Robolectric and checks where it leads and what it stores:
 * the language choice, the welcome pages, the permission screen, the main tabs, settings and the
 * update rules. The helpers start an activity and run the main looper, check the next started
 * activity, and tap list rows. installTheme runs the splash only far enough to install the default
 * theme for tests that need one. Static state such as AppUpdateService.update is reset after each
 * test, and stopKoin lets the next test's Application start Koin again.
 */
package com.wellevia.funny.calltheme6

import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.ui.language.*
import com.wellevia.funny.calltheme6.ui.premission.PermissionActivity
import com.wellevia.funny.calltheme6.ui.settheme.SetThemeFragment
import com.wellevia.funny.calltheme6.ui.settings.SettingsFragment
import com.wellevia.funny.calltheme6.ui.splash.SplashActivity
import com.wellevia.funny.calltheme6.ui.welcome.WelcomeActivity
import java.io.File
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // A pending update left here would make the next test's MainActivity show a prompt.
        AppUpdateService.update = null
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun opened(type: Class<*>): Intent = shadowOf(app).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

    private fun RecyclerView.tap(position: Int) {
        // findViewHolderForAdapterPosition needs the rows laid out, so the looper runs first.
        idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        repeat(20) { Thread.sleep(5); idle() } // list diffs end on the main looper
    }

    /** The splash installs the default theme; destroyed, it shows no ads. */
    private fun installTheme() = Robolectric.buildActivity(SplashActivity::class.java).create().destroy()

    private fun main(nav: Int) = start(MainActivity::class.java).apply { findViewById<TextView>(nav).performClick(); idle() }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun languageLoadingOpensLanguageChoice() {
        val loading = start(LanguageLoadingActivity::class.java)
        opened(Language1Activity::class.java)
        assertTrue(loading.isFinishing)
    }

    @Test
    fun languageChoiceIsStoredAndApplied() {
        val screen = start(Language1Activity::class.java)
        val code = screen.adapter.currentList[1].languageCode
        screen.binding.recyclerView.tap(1)
        screen.binding.btnNext.performClick()
        assertEquals(code, AdConfigRemote.currentLanguage()!!.languageCode)
        assertTrue(PreferenceSource.isLanguageSelected)
        val welcome = opened(WelcomeActivity::class.java)
        assertEquals("Welcome1", welcome.getStringExtra("screen_type"))
        // The welcome screen started from that intent uses the picked language as its locale.
        assertEquals(code, start(WelcomeActivity::class.java, welcome).resources.configuration.locales[0].language)
        AdConfigRemote.languageCode = "xx" // a code the list doesn't hold
        val none = start(Language2Activity::class.java, Intent(app, Language2Activity::class.java).putExtra("ARG_LANGUAGE_CODE_SELECTED", "xx"))
        assertTrue(none.adapter.currentList.none { it.isSelected })
    }

    @Test
    fun welcomeTapsLeadToPermission() {
        val first = start(WelcomeActivity::class.java, Intent(app, WelcomeActivity::class.java).putExtra("screen_type", "Welcome1"))
        first.binding.recyclerView.tap(2)
        // The first welcome page keeps the tapped position in a static field and finishes; the
        // second page, built afterwards, starts with that row selected.
        assertEquals(2, WelcomeActivity.selectedPosition)
        assertTrue(first.isFinishing)
        val second = start(WelcomeActivity::class.java, opened(WelcomeActivity::class.java))
        fun selected() = second.adapter.currentList.map { it.isSelected }
        assertEquals(listOf(false, false, true, false), selected())
        assertTrue(second.binding.btnNext.isEnabled)
        second.binding.recyclerView.tap(2)
        // Tapping the selected row again clears the selection, which disables Next; tapping
        // another row then moves the single selection to it.
        assertFalse(second.binding.btnNext.isEnabled)
        second.binding.recyclerView.tap(0)
        assertEquals(listOf(true, false, false, false), selected())
        assertTrue(second.binding.btnNext.isEnabled)
        second.binding.btnNext.performClick()
        opened(PermissionActivity::class.java)
    }

    @Test
    fun permissionResultUpdatesScreenAndGoesOn() {
        val screen = start(PermissionActivity::class.java)
        assertEquals(app.getString(R.string.permission_needed), screen.binding.title.text)
        screen.binding.btnNext.performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(READ_PHONE_STATE), asked.requestedPermissions.toList())
        // 0 is PERMISSION_GRANTED, so the title switches to the granted text.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        idle()
        assertEquals(app.getString(R.string.permission_granted), screen.binding.title.text)
        screen.binding.btnNext.performClick()
        opened(MainActivity::class.java)
    }

    @Test
    fun homeStartsThemeSetterOnce() {
        installTheme()
        AppUpdateService.update = UpdateInfo(2, 7)
        val main = main(R.id.navHome)
        assertTrue(main.isThemeSetterStarted)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // MainActivityAction's update check
        main.updateManager.isShowing = false // as if the prompt were closed
        main.findViewById<TextView>(R.id.navHome).performClick()
        idle()
        // With isShowing cleared, a second tap on Home brings no second dialog, so the theme
        // setter and its update check ran only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun categoryTapOpensSetThemeWithImages() {
        installTheme()
        val main = main(R.id.navThemes)
        main.list().tap(0)
        val set = main.supportFragmentManager.findFragmentById(R.id.container) as SetThemeFragment
        assertEquals("default", set.viewModel.chosenTheme.value!!.id)
        val views = with(set.viewBinding) { listOf(imgBackground, imgAvatar, imgDecline, imgAccept) }
        // The background is left out: only the avatar and the two call icons have placeholders
        // before loading.
        assertTrue(views.drop(1).all { it.drawable != null }) // placeholders, before the images arrive
        val requests = views.map { DrawableImageViewTarget(it).request!! }
        // Glide loads off the main thread and delivers on the main looper, so the test polls up to
        // 200 times, 10 ms apart.
        repeat(200) { if (!requests.all { it.isComplete }) { Thread.sleep(10); idle() } }
        assertTrue(requests.all { it.isComplete } && views.all { it.drawable != null })
    }

    @Test
    fun customizeWritesIconsOrToasts() {
        val main = main(R.id.navCustomize)
        main.list().tap(1)
        // Before the default theme is installed, choosing an icon shows the error toast.
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast())
        installTheme()
        main.list().tap(1)
        val config = File(app.filesDir, "themes/default/config.json").readText()
        // Once the theme is installed, row 1 writes the decline asset path into the stored config
        // as acceptIcon.
        assertTrue(config, config.contains("\"acceptIcon\":\"file:///android_asset/default/decline_default.webp\""))
    }

    @Test
    fun settingsActions() {
        AdConfigRemote.languageCode = "fr"
        val main = main(R.id.navSettings)
        val settings = main.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
        fun pref(key: String) = settings.findPreference<Preference>(key)!!
        for ((key, stored) in listOf("vibrate_preference" to { AdConfigRemote.vibrateEnabled }, "caller_flash_preference" to { AdConfigRemote.callerFlashEnabled })) {
            val switch = pref(key) as SwitchPreferenceCompat
            val before = stored()
            assertEquals(before, switch.isChecked)
            switch.performClick()
            // Each click flips both the stored flag and the switch.
            assertEquals(listOf(!before, !before), listOf(stored(), switch.isChecked))
        }
        repeat(2) { pref("rate_us_preference").performClick(); idle() }
        // Two clicks on Rate leave only one child fragment, so rate dialogs are not stacked.
        assertEquals(1, settings.childFragmentManager.fragments.size)
        pref("share_preference").performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Share opens a chooser whose inner intent carries text ending in the store link for this
        // package.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + app.packageName))
        pref("language_preference").performClick()
        val language = opened(Language2Activity::class.java)
        // The language screen opened from settings receives the current code, here "fr", to
        // preselect.
        assertEquals("fr", language.getStringExtra("ARG_LANGUAGE_CODE_SELECTED"))
        start(Language2Activity::class.java, language).binding.btnNext.performClick()
        opened(MainActivity::class.java)
    }

    @Test
    fun updateRules() {
        val main = start(MainActivity::class.java)
        val results = ArrayList<Boolean>()
        // Each check uses a fresh UpdateManager unless one is passed in, and runs the looper so
        // the answer arrives before the next call.
        fun check(mode: Int, manager: UpdateManager = UpdateManager(main)) = manager.checkUpdate(mode) { results += it }.also { idle() }
        check(1) // no update
        AppUpdateService.update = UpdateInfo(2, 10)
        // Two checks on one manager give one result: the second is made while the first prompt is
        // up and reports nothing.
        UpdateManager(main).let { repeat(2) { _ -> check(1, it) } } // not stacked
        // These three bring the shows for this update to 3 (one above, two here), so the third
        // reports false.
        repeat(3) { check(1) } // at most 3 shows
        assertEquals(3, ShadowDialog.getShownDialogs().size)
        AppUpdateService.update = UpdateInfo(2, 11)
        // A newer update starts the optional count again, so this check shows the prompt and
        // reports true.
        check(1) // count reset
        UpdateManager(main).let { repeat(2) { _ -> check(0, it) } } // each time, count untouched
        assertEquals(listOf(false, true, true, true, false, true, true, true), results)
        // The forced checks leave the count at the 1 set by the check after the reset.
        assertEquals(1, AdConfigRemote.optionalUpdateShowCount)
    }
}
