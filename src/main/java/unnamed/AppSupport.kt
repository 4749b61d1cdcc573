/*
 * Screen-level helpers. They cover a base activity that applies the stored language, a
 * process-wide flag holder, window and network helpers, and a handler that pads a view by the
 * system bars. Edge-to-edge drawing lets content reach under the bars, and the padding handler
 * moves it back out.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import java.util.Locale

/** Base of every screen: shows it in the language the user chose. */
open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so a language change reaches only activities attached after
        // it.
        val code = AdConfigRemote.currentLanguage()?.languageCode
        if (code == null) {
            super.attachBaseContext(newBase)
            return
        }
        // Codes such as "zh_rTW" and "pt_BR" carry a region after the language.
        val parts = code.split("_r", "_")
        val configuration = Configuration(newBase.resources.configuration)
        // For example, "zh_rTW" splits on "_r" into zh and TW. "pt_BR" has no "_r", so "_" gives
        // pt and BR. "en" stays a single part.
        configuration.setLocale(if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0]))
        // createConfigurationContext returns a new context, so the activity's resources resolve in
        // the chosen locale.
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }
}

/** App-wide flags of the activity lifecycle; set before the app opens another app's screen. */
class AppLifecycleCallbacks {
    var isExternalLaunch = false

    companion object {
        private val instance = AppLifecycleCallbacks()

        fun getInstance() = instance
    }
}

object WindowUtils {
    fun applyFullscreen(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun applyStatusBarStyle(window: Window) {
        window.statusBarColor = Color.TRANSPARENT
    }

    fun applyNavigationBarStyle(window: Window) {
        window.navigationBarColor = Color.TRANSPARENT
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null network info, meaning there is no default network, counts as unavailable.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun openUrl(context: Context, url: String) {
        try {
            // NEW_TASK lets this start from a context that is not an activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // no browser on the device
        }
    }
}

object EdgeToEdgeHelper {
    fun enable(activity: Activity) {
        // Content then draws under the status and navigation bars, and a listener such as
        // InsetsListener gives the space back as padding.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}

/** Window insets handlers by kind; kind 13 pads a screen's root by the system bars. */
class InsetsListener(val kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Replaces any padding the view had with the bar sizes. The insets are returned
        // unconsumed, so children still receive them.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }
}

