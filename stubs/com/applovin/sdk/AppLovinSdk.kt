// Stand-in for the AppLovin SDK (not served here): it initialises at once and never loads an ad;
// see README, "Stand-ins".
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class AppLovinSdk private constructor() {
    val settings = Settings()
    var mediationProvider: String? = null

    /**
     * Only writes a log line; the real AppLovin SDK opens its mediation debugger screen.
     */
    fun showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown")
    }

    class Settings {
        fun setVerboseLogging(enabled: Boolean) {
            Log.i("AppLovinSdk", "verbose logging $enabled")
        }
    }

    companion object {
        private val instance = AppLovinSdk()

        fun getInstance(context: Context): AppLovinSdk = instance

        fun initializeSdk(context: Context, listener: () -> Unit) {
            Log.i("AppLovinSdk", "initializeSdk with " + instance.mediationProvider)
            Handler(Looper.getMainLooper()).post { listener() }
        }
    }
}
