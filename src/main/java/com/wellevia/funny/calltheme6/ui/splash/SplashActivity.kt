/*
 * Runs the launch screen: it counts launches, sets up an edge-to-edge full-screen window, creates
 * the default call theme on first use, and then hands control to two main-thread coroutines. One
 * coroutine collects consent and starts the configured ad SDK once per process. The other loads
 * the splash ads and picks a bottom ad layout, then either loads an interstitial or waits for
 * adLoadedState to turn true before leaving. With ads off or no network, it waits three seconds
 * instead. navigateNext chooses the next screen from the language preferences, and onStop/onResume
 * use wasStopped and shouldNavigate to continue after the user returns.
 */
package com.wellevia.funny.calltheme6.ui.splash

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.wellevia.funny.calltheme6.MainActivity
import com.wellevia.funny.calltheme6.ads.SplashBottomAdsConfig
import com.wellevia.funny.calltheme6.data.model.ThemeConfig
import com.wellevia.funny.calltheme6.databinding.ActivitySplashBinding
import com.wellevia.funny.calltheme6.ui.language.Language1Activity
import com.wellevia.funny.calltheme6.ui.language.LanguageLoadingActivity
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.AdActionCallback
import unnamed.AdCallback
import unnamed.AdEventTracker
import unnamed.AdHelper
import unnamed.AdManager
import unnamed.AdNetworkManager
import unnamed.AdPlacement
import unnamed.AdPreloader
import unnamed.AdmobInitListener
import unnamed.AnalyticsLogger
import unnamed.AppLovinInitListener
import unnamed.AppOpenManager
import unnamed.BannerAd
import unnamed.BannerConfig
import unnamed.BaseActivity
import unnamed.ConsentManager
import unnamed.ConsentUtils
import unnamed.DelayedAdRunnable
import unnamed.EdgeToEdgeHelper
import unnamed.InsetsListener
import unnamed.InterstitialLoadCallback
import unnamed.JsonConverter
import unnamed.MediationInitListener
import unnamed.NativeAdLoader
import unnamed.PreferenceSource
import unnamed.PriorityAdCallback
import unnamed.PriorityResumeRunnable
import unnamed.PrioritySplashRunnable
import unnamed.ResumeAdHolder
import unnamed.SplashAction
import unnamed.SplashInterstitialCallback
import unnamed.SplashNativeCallback
import unnamed.SplashRunnable
import unnamed.SplashSettings
import unnamed.SplashStatus
import unnamed.SplashType
import unnamed.ThemeSetter
import unnamed.ThemeStore
import unnamed.WindowUtils

/**
 * The flow into navigateNext is gated in one of three ways: by the fixed delay, by the
 * interstitial callbacks, or by readyState becoming true. The fields below hold the state that
 * these paths share.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity() {

    /**
     * Created on first use in startSplashAds, which reads isConfigEnable and splashType from it to
     * choose the bottom ad layout.
     */
    val splashAdsConfig by lazy { SplashBottomAdsConfig() }
    /**
     * First inflated by setContentView in onCreate, so the ad containers used later belong to the
     * view tree on screen.
     */
    val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }
    /**
     * Starts false and only moves to true. The no-interstitial path in startSplashAds suspends
     * until it is true, so a branch that never sets it keeps that coroutine waiting.
     */
    val adLoadedState = MutableStateFlow(false)
    /**
     * Read-only view used with first { it }, which returns at once if the value is already true
     * and otherwise suspends until it becomes true.
     */
    val readyState = adLoadedState.asStateFlow()

    /**
     * Synchronized lazy init, so concurrent first access still builds one store. It takes
     * applicationContext, so the store does not keep this activity alive.
     */
    private val themeStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ThemeStore(applicationContext)
    }

    /**
     * Only replaced through restartNavigateJob, which cancels the previous job first, so at most
     * one job started there is live.
     */
    var navigateJob: Job? = null
    /**
     * Read only in onResume: when true, coming back to the screen navigates on instead of trying
     * the splash interstitial again.
     */
    var shouldNavigate = false
    /**
     * Fixed at true, so the ad gate in startSplashAds depends only on the preference and the
     * network check.
     */
    val adsEnabled: Boolean = true
    var adSettings: SplashSettings? = null
    /**
     * Assigned only in the banner branch of startSplashAds; the native branches fill
     * nativeAdLoader instead, so one run sets at most one of the two.
     */
    var bannerAd: BannerAd? = null
    var nativeAdLoader: NativeAdLoader? = null
    /**
     * Set in onStop and cleared in onResume only when ads are enabled; with ads disabled it stays
     * true.
     */
    var wasStopped: Boolean = false
    /**
     * One lazily created holder, passed to every resume-time ad callback in onResume.
     */
    private val resumeAdHolder by lazy { ResumeAdHolder() }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Persisted counter: a fresh install goes from 0 to 1 and logs the event once, and later
        // launches (2, 3, and so on) skip the log.
        PreferenceSource.splashOpenCount = PreferenceSource.splashOpenCount + 1
        if (PreferenceSource.splashOpenCount == 1) {
            AnalyticsLogger.logEvent("ufo_splash")
        }
        // The window and insets calls below act on binding.root and window, so the content view is
        // set first.
        setContentView(binding.root)

        EdgeToEdgeHelper.enable(this)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, InsetsListener(13))

        WindowUtils.applyFullscreen(window)
        WindowUtils.applyStatusBarStyle(window)
        WindowUtils.applyNavigationBarStyle(window)

        // Both launches dispatch on Main, so neither body runs until onCreate returns, which puts
        // the theme setup below first. The two coroutines start in launch order, but neither
        // awaits the other, so ad loading is not ordered after SDK initialisation here.
        lifecycleScope.launch(Dispatchers.Main) {
            requestConsentAndInitAds()
        }

        lifecycleScope.launch(Dispatchers.Main) {
            startSplashAds()
        }

        // Synchronous file work on the main thread during onCreate.
        val store = themeStore

        // If no theme installed yet
        val currentTheme = store.getTheme("default")

        // Runs only when no "default" theme is found. An existing one is left untouched, so
        // normally this happens once per install.
        if (currentTheme == null) {
            // Create default theme folder
            val themeDir = File(store.context.filesDir, "themes/default")
            // mkdirs returns false when the folder already exists; the result is ignored because
            // either outcome leaves the directory in place.
            themeDir.mkdirs()

            // Copy default images to files dir
            store.copyAsset(File(themeDir, "background.webp"), "default/background_default.webp")
            // Destination names must match the names passed to themeFilePath in the config below,
            // or the saved paths will point at missing files.
            store.copyAsset(File(themeDir, "avatar.webp"), "default/avatar_default.webp")
            store.copyAsset(File(themeDir, "accept_call_icon.webp"), "default/accept_default.webp")
            store.copyAsset(File(themeDir, "decline_call_icon.webp"), "default/decline_default.webp")

            // Create config
            val config = ThemeConfig(
                "default",
                "Default Theme",
                store.themeFilePath("background.webp"),
                store.themeFilePath("avatar.webp"),
                store.themeFilePath("accept_call_icon.webp"),
                store.themeFilePath("decline_call_icon.webp")
            )

            // Save config
            val json = JsonConverter().toJson(config)
            val configFile = File(themeDir, "config.json")
            // use closes the writer and its stream even if write throws; the writer uses the
            // platform default charset.
            OutputStreamWriter(FileOutputStream(configFile)).use { it.write(json) }

            // Set default theme active
            store.selectTheme("default")
            store.applyTheme("default")
        }

    }

    suspend fun startSplashAds() {
        // Clears the finished flag at the start; only the no-ads branch at the end of this method
        // posts true.
        SplashStatus.finished.post(false)
        // All three conditions must hold; otherwise the else branch waits three seconds and leaves
        // without loading any ads.
        if (PreferenceSource.enableAds && WindowUtils.isNetworkAvailable(this) && adsEnabled) {
            if (PreferenceSource.enableAppOpenResume) {
                val appOpenManager = AppOpenManager.getInstance()
                val app = application
                // Marks the manager ready before registering it as an activity-lifecycle callback
                // and a process-lifecycle observer.
                appOpenManager.isInitialized = true
                appOpenManager.isShowingAd = false
                appOpenManager.application = app
                app.registerActivityLifecycleCallbacks(appOpenManager)
                ProcessLifecycleOwner.get().lifecycle.addObserver(appOpenManager)
                appOpenManager.appResumeAdId = "YOUR_APP_OPEN_AD_UNIT_ID"
                // The priority unit is set only when its own flag is on; otherwise only the normal
                // resume id is filled.
                if (PreferenceSource.enableAppOpenResumePriority) {
                    AppOpenManager.getInstance().appResumeAdIdPriority = "YOUR_APP_OPEN_PRIORITY_AD_UNIT_ID"
                }
            }

            // Preload the language screen ads while the splash is shown
            if (!PreferenceSource.isLanguageSelected) {
                // This block runs only when navigateNext will open a language screen.
                // LANGUAGE_LOADING is preloaded only when config.enable is true, which is exactly
                // when navigateNext picks LanguageLoadingActivity.
                val config = PreferenceSource.languageWaitingDataConfig
                AdPreloader.preload(this, AdPlacement.LANGUAGE_1, 1)
                if (config.enable) {
                    AdPreloader.preloadLoading(this, AdPlacement.LANGUAGE_LOADING, 1)
                }
                AdPreloader.preload(this, AdPlacement.LANGUAGE_2, 1)
            }

            // Banner and fallback branches, and a disabled bottom ad, mark the splash ready straight
            // away. The native branches leave adLoadedState unchanged here.
            if (splashAdsConfig.isConfigEnable) {
                val splashType = splashAdsConfig.splashType
                // Needs the banner splash type plus at least one of the two banner flags; the same
                // type with both flags off falls to the final else and is marked ready.
                if (splashType == SplashType.BANNER_SPLASH &&
                    (PreferenceSource.enableBannerSplash || PreferenceSource.enableBannerSplashPriority)
                ) {
                    binding.flBanner.visibility = View.VISIBLE
                    val usePriority = PreferenceSource.enableBannerSplashPriority
                    val enableBanner = PreferenceSource.enableBannerSplash
                    // The plain banner flag travels inside the config, and the priority id is
                    // added only when the priority flag is set.
                    val bannerConfig = BannerConfig("YOUR_BANNER_SPLASH_AD_UNIT_ID", enableBanner)
                    if (usePriority) {
                        bannerConfig.priorityAdId = "YOUR_BANNER_SPLASH_PRIORITY_AD_UNIT_ID"
                    }
                    val banner = BannerAd(this, this, bannerConfig)
                    banner.usePriority = usePriority
                    bannerAd = banner
                    banner.setContainer(binding.flBanner)
                    bannerAd?.load()
                    // Set right after load() is called, not when the banner finishes loading, so a
                    // run without an interstitial navigates at once.
                    adLoadedState.value = true
                } else if (splashAdsConfig.splashType == SplashType.NATIVE_MEDIA &&
                    (PreferenceSource.enableNativeSplashMedia || PreferenceSource.enableNativeSplashMediaPriority)
                ) {
                    binding.flNativeAdMedia.visibility = View.VISIBLE
                    // The media native ad is shown in its own container; the loader is kept in
                    // nativeAdLoader and the callbacks are attached before load().
                    val loader = NativeAdLoader(
                        this, AdPlacement.NATIVE_SPLASH_MEDIA, this,
                        SplashAction(this, 6), SplashAction(this, 7)
                    )
                    nativeAdLoader = loader
                    NativeAdLoader.setCallbacks(
                        loader, SplashNativeCallback(this, 0), SplashAction(this, 8),
                        SplashNativeCallback(this, 1), 5
                    )
                    nativeAdLoader?.setTrackingName("native_splash_media")
                    nativeAdLoader?.load()
                } else if (splashAdsConfig.splashType == SplashType.NATIVE_NON_MEDIA) {
                    if (PreferenceSource.enableNativeSplashNonMedia || PreferenceSource.enableNativeSplashNonMediaPriority) {
                        binding.flNativeAdNoneMedia.visibility = View.VISIBLE
                        val loader = NativeAdLoader(
                            this, AdPlacement.NATIVE_SPLASH_NON_MEDIA, this,
                            SplashAction(this, 9), SplashAction(this, 10)
                        )
                        nativeAdLoader = loader
                        NativeAdLoader.setCallbacks(
                            loader, SplashNativeCallback(this, 2), SplashAction(this, 11),
                            SplashNativeCallback(this, 3), 5
                        )
                        nativeAdLoader?.setTrackingName("native_splash_non_media")
                        nativeAdLoader?.load()
                    } else {
                        adLoadedState.value = true
                    }
                } else {
                    adLoadedState.value = true
                }
            } else {
                adLoadedState.value = true
            }

            // When the interstitial is on, leaving the screen is driven by the interstitial
            // callbacks rather than readyState.
            if (PreferenceSource.enableInterSplash) {
                if (PreferenceSource.enableInterSplashPriority) {
                    val adManager = AdManager.getInstance()
                    val callback = SplashInterstitialCallback(this, 0)
                    // Only providers 0 and 1 are handled; any other value starts no load and no
                    // navigation from this method.
                    when (adManager.adConfig.mediationProvider) {
                        0 -> {
                            val admob = AdHelper.getInstance()
                            val priorityCallback = PriorityAdCallback(admob, this, callback)
                            // The finished and timed-out flags are reset before the timers and the
                            // load start.
                            admob.priorityFinished = false
                            admob.priorityTimedOut = false
                            // Both log lines print isShowLoadingSplash before it is set to true
                            // further down.
                            Log.i("AzAdmob", "loadSplashInterstitialAdsPriority: ")
                            Log.i(
                                "AzAdmob",
                                "loadSplashInterstitialAdsPriority start time loading:" +
                                    Calendar.getInstance().timeInMillis + "    ShowLoadingSplash:" + admob.isShowLoadingSplash
                            )
                            AdEventTracker.getInstance()
                            // Two timers are posted: one at 5 seconds and one at 30 seconds. Only
                            // the 30-second handler and runnable are stored on the helper, which
                            // makes them reachable outside this method.
                            Handler().postDelayed(PrioritySplashRunnable(admob, this, priorityCallback, 0), 5000L)
                            val timeoutHandler = Handler()
                            admob.priorityTimeoutHandler = timeoutHandler
                            val timeoutRunnable = PrioritySplashRunnable(admob, this, priorityCallback, 1)
                            admob.priorityTimeoutRunnable = timeoutRunnable
                            timeoutHandler.postDelayed(timeoutRunnable, 30000L)
                            admob.isShowLoadingSplash = true
                            AdHelper.loadInterstitial(
                                this, "YOUR_INTER_SPLASH_PRIORITY_AD_UNIT_ID",
                                InterstitialLoadCallback(admob, this, priorityCallback, 1)
                            )
                        }
                        1 -> AdNetworkManager.getInstance().loadSplashInterstitial(this, AdActionCallback(callback, 1))
                    }
                } else {
                    val adManager = AdManager.getInstance()
                    val callback = SplashInterstitialCallback(this, 1)
                    when (adManager.adConfig.mediationProvider) {
                        0 -> {
                            val admob = AdHelper.getInstance()
                            val adCallback = AdCallback(callback, 0)
                            // The non-priority path repeats the priority setup, using the splash
                            // flags, SplashRunnable and the non-priority unit.
                            admob.splashFinished = false
                            admob.splashTimedOut = false
                            Log.i(
                                "AzAdmob",
                                "loadSplashInterstitalAds  start time loading:" +
                                    Calendar.getInstance().timeInMillis + "    ShowLoadingSplash:" + admob.isShowLoadingSplash
                            )
                            AdEventTracker.getInstance()
                            Handler().postDelayed(SplashRunnable(admob, this, adCallback, 0), 5000L)
                            val timeoutHandler = Handler()
                            admob.splashTimeoutHandler = timeoutHandler
                            val timeoutRunnable = SplashRunnable(admob, this, adCallback, 1)
                            admob.splashTimeoutRunnable = timeoutRunnable
                            timeoutHandler.postDelayed(timeoutRunnable, 30000L)
                            admob.isShowLoadingSplash = true
                            AdHelper.loadInterstitial(
                                this, "YOUR_INTER_SPLASH_AD_UNIT_ID",
                                InterstitialLoadCallback(admob, this, adCallback)
                            )
                        }
                        1 -> AdNetworkManager.getInstance().loadSplashInterstitial(this, AdActionCallback(callback, 0))
                    }
                }
            } else {
                // With no interstitial, navigation waits for readyState. The banner and fallback
                // branches have already set it, so this proceeds at once; the native branches
                // depend on their callbacks.
                lifecycleScope.launch {
                    readyState.first { it }
                    navigateNext()
                }
            }
        } else {
            // Without ads the splash lasts a fixed 3000 ms before finished is posted and
            // navigation runs.
            delay(3000L)
            SplashStatus.finished.post(true)
            navigateNext()
        }
    }

    /**
     * Returns whether ads may be requested under consent. The SDK initialisation below runs
     * whatever that answer is, and startSplashAds-level code here discards the returned value.
     */
    suspend fun requestConsentAndInitAds(): Boolean {
        val consentManager = ConsentManager(this)
        consentManager.requestConsent(false, "", false)
        val canRequestAds = ConsentUtils.canRequestAds(consentManager.activity)
        val adManager = AdManager.getInstance()
        // getAndSet(true) lets only the first caller in the process initialise; later calls skip
        // the whole block, even if the provider setting has changed.
        if (!adManager.initialized.getAndSet(true)) {
            Log.d("AzAds", "initAdsNetwork")
            when (adManager.adConfig.mediationProvider) {
                0 -> {
                    val admob = AdHelper.getInstance()
                    val context = adManager.context
                    val testDevices = adManager.adConfig.testDeviceList
                    // Ads SDKs need their own WebView data directory in secondary processes
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Application.getProcessName needs API 28. A WebView data directory suffix
                        // has to be set before any WebView is used in that process, so secondary
                        // processes get their own directory.
                        val processName = Application.getProcessName()
                        if (context.packageName != processName) {
                            WebView.setDataDirectorySuffix(processName)
                        }
                    }
                    // The test device list is applied through setRequestConfiguration right after
                    // initialize is started.
                    MobileAds.initialize(context, AdmobInitListener())
                    MobileAds.setRequestConfiguration(
                        RequestConfiguration.Builder().setTestDeviceIds(testDevices).build()
                    )
                    admob.context = context
                }
                1 -> {
                    val appLovin = AdNetworkManager.getInstance()
                    val context = adManager.context
                    val listener = MediationInitListener(adManager)
                    val debug = adManager.isDebug
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val processName = Application.getProcessName()
                        if (context.packageName != processName) {
                            WebView.setDataDirectorySuffix(processName)
                        }
                    }
                    // Debug mode opens the mediation debugger and turns on verbose logging before
                    // initialisation.
                    if (debug) {
                        AppLovinSdk.getInstance(context).showMediationDebugger()
                        AppLovinSdk.getInstance(context).settings.setVerboseLogging(true)
                    }
                    // The mediation provider is set before initializeSdk so the SDK starts with
                    // it.
                    AppLovinSdk.getInstance(context).mediationProvider = "max"
                    AppLovinSdk.initializeSdk(context, AppLovinInitListener(listener, 3))
                    appLovin.context = context
                }
            }
        }
        return canRequestAds
    }

    /**
     * Cancels any earlier job before launching the new one, so a repeated call replaces the
     * pending action instead of running both.
     */
    fun restartNavigateJob(onFinish: SplashAction) {
        navigateJob?.cancel()
        navigateJob = lifecycleScope.launch(Dispatchers.Main) {
            onFinish.invoke()
        }
    }

    /**
     * Works on the activity passed in, not necessarily this one. It copies the two ad style
     * preferences and sets useDefault to false.
     */
    fun applyThemeStyle(activity: SplashActivity) {
        val themeSetter = ThemeSetter.from(activity)
        themeSetter.style = PreferenceSource.adStyle
        themeSetter.styleValue = PreferenceSource.adStyleValue
        themeSetter.useDefault = false
    }

    /**
     * Example: if no language has been chosen and the waiting config is disabled, this goes to
     * Language1Activity; if it is enabled, to LanguageLoadingActivity; once a language is chosen,
     * to MainActivity.
     */
    fun navigateNext() {
        val intent = if (!PreferenceSource.isLanguageSelected) {
            if (!PreferenceSource.languageWaitingDataConfig.enable) {
                Intent(this, Language1Activity::class.java)
            } else {
                Intent(this, LanguageLoadingActivity::class.java)
            }
        } else {
            Intent(this, MainActivity::class.java)
        }
        // finish only marks the activity to close, so startActivity still works. The splash is
        // removed from the back stack, and Back from the next screen does not return here.
        finish()
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Acts only after an onStop, meaning on a return to this screen, not on the first resume.
        if (wasStopped) {
            if (PreferenceSource.enableAds) {
                wasStopped = false
                if (shouldNavigate) {
                    // The next screen is opened on a fresh coroutine.
                    lifecycleScope.launch {
                        navigateNext()
                    }
                } else {
                    if (PreferenceSource.enableInterSplash) {
                        if (PreferenceSource.enableInterSplashPriority) {
                            val adManager = AdManager.getInstance()
                            // Provider 1 asks the network manager to show the ad directly;
                            // provider 0 posts its runnable on the main looper after 1000 ms.
                            if (adManager.adConfig.mediationProvider == 1) {
                                AdNetworkManager.getInstance().showSplashInterstitialOnResume(this, AdActionCallback(resumeAdHolder, 5))
                            } else {
                                if (adManager.adConfig.mediationProvider == 0) {
                                    val admob = AdHelper.getInstance()
                                    val adCallback = AdCallback(resumeAdHolder, 4)
                                    Handler(mainLooper).postDelayed(PriorityResumeRunnable(admob, this, adCallback, 0), 1000)
                                }
                            }
                        } else {
                            val adManager = AdManager.getInstance()
                            if (adManager.adConfig.mediationProvider == 1) {
                                AdNetworkManager.getInstance().showSplashInterstitialOnResume(this, AdActionCallback(resumeAdHolder, 4))
                            } else {
                                if (adManager.adConfig.mediationProvider == 0) {
                                    val admob = AdHelper.getInstance()
                                    val adCallback = AdCallback(resumeAdHolder, 3)
                                    Handler(mainLooper).postDelayed(DelayedAdRunnable(admob, this, adCallback, 8), 1000)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        // Recorded before super.onStop so the flag is set whatever the superclass does.
        wasStopped = true
        super.onStop()
    }
}
