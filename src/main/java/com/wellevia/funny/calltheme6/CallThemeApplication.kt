/*
 * Prepares app-wide singletons when the process starts: first the preferences context, then the ad
 * manager, then the dependency container.
 */
package com.wellevia.funny.calltheme6

import android.app.Application
import org.koin.core.context.startKoin
import unnamed.AdConfig
import unnamed.AdManager
import unnamed.CallbackLambda
import unnamed.KoinStarter
import unnamed.PreferenceStore

class CallThemeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first because PreferenceStore.preferences() throws until this lateinit is assigned,
        // and later steps may read settings.
        PreferenceStore.context = this
        val adManager = AdManager.getInstance()
        adManager.context = this
        adManager.adConfig = AdConfig(0)
        startKoin { CallbackLambda(this@CallThemeApplication, 14).invoke(KoinStarter(this)) }
    }
}
