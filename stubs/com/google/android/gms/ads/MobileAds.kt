// Stand-in for the Google Mobile Ads SDK (not served here): it initialises at once and never loads
// an ad; see README, "Stand-ins".
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        Log.i("MobileAds", "initialize " + context.packageName)
        Handler(Looper.getMainLooper()).post { listener() }
    }

    /**
     * Only logs the test device IDs; the real MobileAds applies the configuration to later ad
     * requests.
     */
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        Log.i("MobileAds", "test devices " + configuration.testDeviceIds)
    }
}

class RequestConfiguration(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(ids: List<String>): Builder = apply { testDeviceIds = ids }

        fun build() = RequestConfiguration(testDeviceIds)
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)
