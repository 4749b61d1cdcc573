/*
 * Covers the language step, both on first run and from the settings. The loading screen waits for
 * an ad preload to report. The choice screen rebuilds its list on each tap. On Done it stores the
 * code that BaseActivity reads when each later screen attaches its context.
 */
package com.wellevia.funny.calltheme6.ui.language

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.Observer
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.MainActivity
import com.wellevia.funny.calltheme6.data.model.LanguageModel
import com.wellevia.funny.calltheme6.databinding.ListScreenBinding
import com.wellevia.funny.calltheme6.ui.welcome.WelcomeScreenType
import unnamed.AdConfigRemote
import unnamed.AdPlacement
import unnamed.AdPreloader
import unnamed.AppUtils
import unnamed.BaseActivity
import unnamed.CallbackLambda
import unnamed.ItemAdapter
import unnamed.PreferenceSource
import unnamed.ScreenLauncher
import unnamed.showItem

/** Waits for the language screen's ad, then moves on to the language choice. */
class LanguageLoadingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.loading)
            gravity = Gravity.CENTER
        })
        // The activity is the lifecycle owner, so results are delivered only while it is started
        // and observation ends when it is destroyed.
        AdPreloader.preloadLoading(this, AdPlacement.LANGUAGE_LOADING, 1)
            .observe(this, Observer { CallbackLambda(this, 18).invoke(it) })
    }
}

/**
 * The language choice. Confirming stores it and goes on to the welcome screens, or, opened from
 * the settings (IS_SETTING_KEY), back to the app in the new language.
 */
open class Language1Activity : BaseActivity() {
    lateinit var binding: ListScreenBinding
    var selectedCode: String? = null
    /**
     * Created with the activity, before binding exists. Its click lambda looks up the tapped row
     * by position in the list last submitted.
     */
    val adapter: ItemAdapter<LanguageModel> = ItemAdapter({ item, view -> view.showItem(item.flag, item.name, item.isSelected) }) {
        choose(adapter.currentList[it].languageCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.showList(R.string.choose_language, adapter)
        binding.btnNext.setText(R.string.done)
        // With no extra the code is null, so no row is marked and Done stays disabled until a row
        // is tapped.
        choose(intent.getStringExtra("ARG_LANGUAGE_CODE_SELECTED"))
        binding.btnNext.setOnClickListener {
            // choose enables Done only for a non-null code, so selectedCode is set whenever this
            // runs.
            AdConfigRemote.languageCode = selectedCode!!
            PreferenceSource.isLanguageSelected = true
            if (intent.getBooleanExtra("IS_SETTING_KEY", false)) {
                // Clearing the task rebuilds every screen, so each one attaches again through
                // BaseActivity and picks up the new locale.
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            } else {
                ScreenLauncher.start(this, WelcomeScreenType.Welcome1)
            }
            finish()
        }
    }

    /** Marks the chosen language; Done is enabled once there is one. */
    fun choose(code: String?) {
        selectedCode = code
        // Must run after onCreate has set binding. The whole list is rebuilt from the code rather
        // than changed row by row.
        adapter.submitList(AppUtils.buildLanguageList(code))
        binding.btnNext.isEnabled = code != null
    }
}

class Language2Activity : Language1Activity()
