/*
 * Backs the app's settings with one SharedPreferences file. Property delegates read their key on
 * every access and write through putPreference, so these objects hold no copies.
 * PreferenceStore.context must be set, as the Application does first, before any of them is used.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.wellevia.funny.calltheme6.data.model.LanguageModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import unnamed.AppUtils.Companion.getPreference
import unnamed.AppUtils.Companion.putPreference

/** The app's one preferences file; the Application hands it its context. */
object PreferenceStore {
    lateinit var context: Context

    /**
     * Android caches preferences by name, so each call returns the same instance of the call_theme
     * file.
     */
    fun preferences(): SharedPreferences = context.getSharedPreferences("call_theme", Context.MODE_PRIVATE)
}

/** A stored Int or Boolean setting, written through [putPreference]. */
private class StoredValue<T : Any>(private val key: String, private val default: T) : ReadWriteProperty<Any, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        (PreferenceStore.preferences().all[key] ?: default) as T

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = PreferenceStore.putPreference(key, value)
}

class WaitingDataConfig(val enable: Boolean)

/** App settings that decide the splash's ads and the first-run screens. */
object PreferenceSource {
    var splashOpenCount by StoredValue("splash_open_count", 0)
    var enableAds by StoredValue("enable_ads", true)
    var enableAppOpenResume by StoredValue("enable_app_open_resume", true)
    var enableAppOpenResumePriority by StoredValue("enable_app_open_resume_priority", false)
    var isLanguageSelected by StoredValue("is_language_selected", false)
    var enableBannerSplash by StoredValue("enable_banner_splash", true)
    var enableBannerSplashPriority by StoredValue("enable_banner_splash_priority", false)
    var enableNativeSplashMedia by StoredValue("enable_native_splash_media", true)
    var enableNativeSplashMediaPriority by StoredValue("enable_native_splash_media_priority", false)
    var enableNativeSplashNonMedia by StoredValue("enable_native_splash_non_media", true)
    var enableNativeSplashNonMediaPriority by StoredValue("enable_native_splash_non_media_priority", false)
    var enableInterSplash by StoredValue("enable_inter_splash", true)
    var enableInterSplashPriority by StoredValue("enable_inter_splash_priority", false)
    var adStyle by StoredValue("ad_style", "default")
    var adStyleValue by StoredValue("ad_style_value", 0)
    /**
     * Private, so this flag is read and written only through languageWaitingDataConfig.
     */
    private var languageWaiting by StoredValue("language_waiting_enable", false)

    var languageWaitingDataConfig: WaitingDataConfig
        get() = WaitingDataConfig(languageWaiting)
        set(value) {
            // Only enable is stored; each read builds a new WaitingDataConfig.
            languageWaiting = value.enable
        }
}

/** Settings that remote config may change, and the user's own choices. */
object AdConfigRemote {
    var vibrateEnabled by StoredValue("vibrate_enabled", true)
    var callerFlashEnabled by StoredValue("caller_flash_enabled", false)
    var latestUpdateVersion by StoredValue("latest_update_version", 0)
    var optionalUpdateShowCount by StoredValue("optional_update_show_count", 0)
    /**
     * Written by the language screen's Done. currentLanguage reads the same key, so an empty
     * string means no choice has been made yet.
     */
    var languageCode by StoredValue("language_code", "")

    /** The chosen language, or null before the user has chosen one or when it is not listed. */
    fun currentLanguage(): LanguageModel? {
        val code = PreferenceStore.getPreference("language_code", "")
        // For example, "pt_BR" returns the row that buildLanguageList marks selected, or null if
        // no row is marked.
        return if (code.isEmpty()) null else AppUtils.buildLanguageList(code).firstOrNull { it.isSelected }
    }
}
