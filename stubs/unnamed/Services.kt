// Stand-ins for the consent form (UMP), analytics (Firebase) and remote config (Firebase), which are
// not served here: consent completes at once, analytics writes to Logcat. See README, "Stand-ins".
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class ConsentManager(val activity: Activity) {
    fun requestConsent(underAge: Boolean, testDeviceId: String, reset: Boolean) {
        ConsentUtils.consented = true
        Log.i("ConsentManager", "consent complete")
    }
}

object ConsentUtils {
    var consented = false

    fun canRequestAds(context: Context) = consented
}

object AnalyticsLogger {
    fun logEvent(name: String) {
        Log.i("Analytics", name)
    }
}

object Analytics {
    fun logEvent(params: Bundle, name: String) {
        Log.i("Analytics", name + " " + params.keySet().associateWith { params.get(it) })
    }
}

object ClickTracker {
    private var last = 0L

    fun prepare() {
        last = System.currentTimeMillis()
    }

    fun log(name: String) {
        Log.i("Analytics", "click $name at $last")
    }
}

class ConfigSettingsBuilder {
    var minimumFetchInterval: Long = 43200L
}
