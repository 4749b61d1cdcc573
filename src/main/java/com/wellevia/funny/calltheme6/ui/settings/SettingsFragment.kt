/*
 * Builds the settings screen from XML, primes the two switches from stored flags, and routes every
 * top-level tap to one shared handler.
 */
package com.wellevia.funny.calltheme6.ui.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import unnamed.AdConfigRemote
import unnamed.CallbackLambda
import unnamed.RateDialog

class SettingsFragment : PreferenceFragmentCompat() {
    val rateDialog by lazy { RateDialog() }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        // The switches start in agreement with the stored flags that each tap flips.
        findPreference<SwitchPreferenceCompat>("vibrate_preference")?.isChecked = AdConfigRemote.vibrateEnabled
        findPreference<SwitchPreferenceCompat>("caller_flash_preference")?.isChecked = AdConfigRemote.callerFlashEnabled
        // Reaches only direct children of the screen; preferences nested inside a category get no
        // listener of their own.
        for (i in 0 until preferenceScreen.preferenceCount) {
            preferenceScreen.getPreference(i).onPreferenceClickListener = Preference.OnPreferenceClickListener {
                CallbackLambda(this, 22).invoke(it)
                // Returning true marks the click as handled.
                true
            }
        }
    }
}
