/*
 * Runs the main screen. Five tabs each build a fresh fragment and swap it into one container, and
 * the screen starts on home. The update check is a separate entry point, handled by an
 * UpdateManager that is created on first use.
 */
package com.wellevia.funny.calltheme6

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.ui.customize.CustomizeThemeFragment
import com.wellevia.funny.calltheme6.ui.home.HomeFragment
import com.wellevia.funny.calltheme6.ui.listtheme.ListThemeFragment
import com.wellevia.funny.calltheme6.ui.settheme.SetThemeFragment
import com.wellevia.funny.calltheme6.ui.settings.SettingsFragment
import unnamed.BaseActivity
import unnamed.UpdateManager

/** Hosts the main screens, one tap apart; opens on home. */
class MainActivity : BaseActivity() {
    var isThemeSetterStarted = false
    /**
     * Built lazily, so no UpdateManager exists until checkUpdate first reads it.
     */
    val updateManager by lazy { UpdateManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Maps each tab's view id to a constructor reference, so every tap makes a new fragment
        // instead of reusing the one on screen.
        val tabs = mapOf<Int, () -> Fragment>(
            R.id.navHome to ::HomeFragment,
            R.id.navThemes to ::ListThemeFragment,
            R.id.navSetTheme to ::SetThemeFragment,
            R.id.navCustomize to ::CustomizeThemeFragment,
            R.id.navSettings to ::SettingsFragment
        )
        tabs.forEach { (id, create) -> findViewById<View>(id).setOnClickListener { show(create()) } }
        // After a recreation the fragment manager restores the shown fragment itself, and adding
        // home again would replace it.
        if (savedInstanceState == null) {
            show(HomeFragment())
        }
    }

    fun show(fragment: Fragment) {
        // The fragment is not added to the back stack, so Back leaves the activity rather than
        // returning to the previous tab.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /** Asks the store for an update; an optional one is offered while its show count allows. */
    fun checkUpdate() {
        updateManager.checkUpdate(1) {}
    }
}
