/*
 * Reads the splash's bottom-ad settings from the shared preferences on every access, so a newly
 * stored value is seen at once.
 */
package com.wellevia.funny.calltheme6.ads

import unnamed.AppUtils.Companion.getPreference
import unnamed.PreferenceStore
import unnamed.SplashType

/** Which ad, if any, sits at the bottom of the splash (stored settings). */
class SplashBottomAdsConfig {
    val isConfigEnable: Boolean
        get() = PreferenceStore.preferences().getBoolean("splash_bottom_ads_enable", true)

    val splashType: SplashType
        get() = SplashType.valueOf(PreferenceStore.getPreference("splash_bottom_ads_type", SplashType.BANNER_SPLASH.name))
}
