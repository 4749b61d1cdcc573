/*
 * Holds the splash screen's ad types and the callbacks its ads call back into. Every native ad
 * outcome sets adLoadedState to true, and kinds that report nothing to show also hide their
 * container. The interstitial's end posts SplashStatus.finished, then either moves on at once or
 * leaves shouldNavigate set for the next resume.
 */
package unnamed

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.wellevia.funny.calltheme6.ui.splash.SplashActivity

enum class SplashType { BANNER_SPLASH, NATIVE_MEDIA, NATIVE_NON_MEDIA }

enum class AdPlacement { LANGUAGE_1, LANGUAGE_LOADING, LANGUAGE_2, NATIVE_SPLASH_MEDIA, NATIVE_SPLASH_NON_MEDIA }

class SplashSettings

object SplashStatus {
    val finished = Finished()

    class Finished : MutableLiveData<Boolean>() {
        // postValue hands the value to the main thread later, so it may be called from any thread
        // but is not visible at once; if several posts are queued before delivery, only the last
        // is delivered.
        fun post(value: Boolean) = postValue(value)
    }
}

/**
 * The splash's native-ad actions: 6, 7, 9, 10 come from the ad itself, 8 and 11 end its load (the
 * media and the non-media container). Each marks the splash ready.
 */
class SplashAction(val activity: SplashActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            8 -> activity.binding.flNativeAdMedia.visibility = View.GONE
            11 -> activity.binding.flNativeAdNoneMedia.visibility = View.GONE
        }
        // Readiness is set for every kind, including the two that hide a container.
        activity.adLoadedState.value = true
    }
}

/** Native ad loaded (0 media, 2 non-media) or failed (1, 3); a failed ad's container goes away. */
class SplashNativeCallback(val activity: SplashActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            1 -> activity.binding.flNativeAdMedia.visibility = View.GONE
            3 -> activity.binding.flNativeAdNoneMedia.visibility = View.GONE
        }
        activity.adLoadedState.value = true
    }
}

/**
 * The splash interstitial's next action (0 priority, 1 normal): moves on, or, while the splash is
 * in the background, leaves that to its next resume.
 */
class SplashInterstitialCallback(val activity: SplashActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        SplashStatus.finished.post(true)
        // The next screen is started only while the splash is resumed; otherwise starting it waits
        // for the resume, which SplashJobsTest's background test relies on.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            activity.navigateNext()
        } else {
            activity.shouldNavigate = true
        }
    }
}

/** Next action of the interstitial offered again on resume: the splash is finished. */
class ResumeAdHolder : () -> Unit {
    override fun invoke() {
        SplashStatus.finished.post(true)
    }
}
