// Stand-in for the app's ad library (AdMob and AppLovin mediation, app-open, banner, native and
// interstitial ads), which is not served here. It never shows or fills an ad: every load reports
// "no fill" on the main looper and every show goes straight to its next action. See README.
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import java.util.concurrent.atomic.AtomicBoolean

private fun noFill(): LoadAdError = LoadAdError(3, "No fill")

private fun postMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

/** Ad settings handed over by the Application: 0 AdMob, 1 AppLovin. */
class AdConfig(var mediationProvider: Int = 0, var testDeviceList: List<String> = emptyList())

class AdManager {
    lateinit var context: Context
    var adConfig = AdConfig()
    var isDebug = false
    val initialized = AtomicBoolean(false)

    companion object {
        private val instance = AdManager()

        fun getInstance() = instance
    }
}

/** The callback of a show or a load: the screen's next action. */
open class AdCallback(val next: () -> Unit, val kind: Int) {
    fun onNextAction() = next()
}

class AdActionCallback(next: () -> Unit, kind: Int) : AdCallback(next, kind)

class PriorityAdCallback(val admob: AdHelper, val activity: Activity, next: () -> Unit) : AdCallback(next, 0)

/** AdMob side: the splash interstitial's state; the ad itself never arrives. */
class AdHelper {
    var context: Context? = null
    var interstitial: InterstitialAd? = null
    var isShowLoadingSplash = false
    var splashFinished = false
    var splashTimedOut = false
    var splashTimeoutHandler: Handler? = null
    var splashTimeoutRunnable: Runnable? = null
    var priorityFinished = false
    var priorityTimedOut = false
    var priorityTimeoutHandler: Handler? = null
    var priorityTimeoutRunnable: Runnable? = null

    /** Ends the splash wait once (load failed, timed out or ad closed) and runs the next action. */
    fun finishSplash(priority: Boolean, timedOut: Boolean, callback: AdCallback) {
        if (if (priority) priorityFinished else splashFinished) return
        if (priority) {
            priorityFinished = true
            priorityTimedOut = timedOut
            priorityTimeoutRunnable?.let { priorityTimeoutHandler?.removeCallbacks(it) }
        } else {
            splashFinished = true
            splashTimedOut = timedOut
            splashTimeoutRunnable?.let { splashTimeoutHandler?.removeCallbacks(it) }
        }
        isShowLoadingSplash = false
        callback.onNextAction()
    }

    /** Shows the loaded interstitial, or goes straight on when there is none. */
    fun showInterstitial(activity: Activity, callback: AdCallback) {
        Log.i("AdHelper", "show interstitial on " + activity.localClassName + ": " + (interstitial ?: "none loaded"))
        callback.onNextAction()
    }

    companion object {
        private val instance = AdHelper()

        fun getInstance() = instance

        fun loadInterstitial(context: Context, id: String, callback: InterstitialLoadCallback) {
            Log.i("AdHelper", "load interstitial $id")
            postMain { callback.onAdFailedToLoad(noFill()) }
        }
    }
}

class InterstitialLoadCallback(val admob: AdHelper, val activity: Activity, val callback: AdCallback, val priority: Int = 0) {
    fun onAdFailedToLoad(error: LoadAdError) {
        Log.i("AdHelper", "interstitial failed: " + error.message)
        admob.finishSplash(priority == 1, false, callback)
    }
}

/** Mode 0 (5 s): shows a loaded ad; mode 1 (30 s): ends the wait and calls the next action. */
open class SplashRunnable(val admob: AdHelper, val activity: Activity, val callback: AdCallback, val mode: Int) : Runnable {
    open val priority = false

    override fun run() {
        if (mode == 1) {
            admob.finishSplash(priority, true, callback)
        } else if (admob.interstitial != null && !(if (priority) admob.priorityFinished else admob.splashFinished)) {
            admob.showInterstitial(activity, AdCallback({ admob.finishSplash(priority, false, callback) }, 0))
        }
    }
}

class PrioritySplashRunnable(admob: AdHelper, activity: Activity, callback: AdCallback, mode: Int) :
    SplashRunnable(admob, activity, callback, mode) {
    override val priority = true
}

/** The offer made again when the splash comes back: shows what is loaded, else goes on. */
open class DelayedAdRunnable(val admob: AdHelper, val activity: Activity, val callback: AdCallback, val mode: Int) : Runnable {
    override fun run() = admob.showInterstitial(activity, callback)
}

class PriorityResumeRunnable(admob: AdHelper, activity: Activity, callback: AdCallback, mode: Int) :
    DelayedAdRunnable(admob, activity, callback, mode)

/** AppLovin side. */
class AdNetworkManager {
    var context: Context? = null

    fun loadSplashInterstitial(activity: Activity, callback: AdCallback) {
        Log.i("AdNetworkManager", "load splash interstitial")
        postMain { callback.onNextAction() }
    }

    fun showSplashInterstitialOnResume(activity: Activity, callback: AdCallback) {
        Log.i("AdNetworkManager", "no splash interstitial to show")
        callback.onNextAction()
    }

    companion object {
        private val instance = AdNetworkManager()

        fun getInstance() = instance
    }
}

class AdmobInitListener : () -> Unit {
    override fun invoke() {
        Log.i("AdManager", "AdMob initialized")
    }
}

class MediationInitListener(val adManager: AdManager) : () -> Unit {
    override fun invoke() {
        Log.i("AdManager", "AppLovin initialized, debug " + adManager.isDebug)
    }
}

class AppLovinInitListener(val listener: () -> Unit, val kind: Int) : () -> Unit {
    override fun invoke() = listener()
}

/** App-open ads on return to the app; a return from share or a web page shows nothing. */
class AppOpenManager : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    var isInitialized = false
    var isShowingAd = false
    var application: Application? = null
    var appResumeAdId: String? = null
    var appResumeAdIdPriority: String? = null
    private var currentActivity: Activity? = null

    override fun onStart(owner: LifecycleOwner) {
        val callbacks = AppLifecycleCallbacks.getInstance()
        if (callbacks.isExternalLaunch) {
            callbacks.isExternalLaunch = false
            Log.i("AppOpenManager", "back from an external screen: no app-open ad")
        } else if (isInitialized && !isShowingAd && currentActivity != null) {
            Log.i("AppOpenManager", "app-open ad $appResumeAdId: " + noFill().message)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    companion object {
        private val instance = AppOpenManager()

        fun getInstance() = instance
    }
}

class BannerConfig(val adId: String, val enable: Boolean) {
    var priorityAdId: String? = null
}

class BannerAd(val activity: Activity, val owner: LifecycleOwner, val config: BannerConfig) {
    var usePriority = false
    private var container: ViewGroup? = null

    fun setContainer(container: ViewGroup) {
        this.container = container
    }

    fun load() {
        Log.i("BannerAd", "load " + (if (usePriority) config.priorityAdId else config.adId))
        postMain { container?.visibility = View.GONE }
    }
}

class NativeAdLoader(
    val activity: Activity,
    val placement: AdPlacement,
    val owner: LifecycleOwner,
    val onImpression: () -> Unit,
    val onClicked: () -> Unit
) {
    private var onLoaded: (NativeAd) -> Unit = {}
    private var onLoadEnded: () -> Unit = {}
    private var onFailed: (LoadAdError) -> Unit = {}
    private var trackingName = placement.name

    fun setTrackingName(name: String) {
        trackingName = name
    }

    fun load() {
        Log.i("NativeAdLoader", "load $trackingName")
        postMain {
            onFailed(noFill())
            onLoadEnded()
        }
    }

    companion object {
        fun setCallbacks(loader: NativeAdLoader, onLoaded: (NativeAd) -> Unit, onLoadEnded: () -> Unit, onFailed: (LoadAdError) -> Unit, mask: Int) {
            loader.onLoaded = onLoaded
            loader.onLoadEnded = onLoadEnded
            loader.onFailed = onFailed
        }
    }
}

/** Preloads the language screens' ads; each placement's LiveData turns true once its load ends. */
object AdPreloader {
    private val loads = HashMap<AdPlacement, MutableLiveData<Boolean>>()

    fun preload(context: Context, placement: AdPlacement, count: Int): LiveData<Boolean> =
        loads.getOrPut(placement) {
            Log.i("AdPreloader", "preload $count x $placement")
            MutableLiveData(false).also { state -> postMain { state.value = true } }
        }

    fun preloadLoading(context: Context, placement: AdPlacement, count: Int) = preload(context, placement, count)
}

class AdEventTracker {
    companion object {
        private val instance = AdEventTracker()

        fun getInstance() = instance
    }
}

/** Shows the ad that goes before an action; there is never one, so the action runs at once. */
object AdStateHolder {
    fun showAdThen(context: Context, action: () -> Unit) {
        Log.i("AdStateHolder", "no ad to show")
        action()
    }
}
