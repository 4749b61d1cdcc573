// Stand-in for the store's in-app update service, which is not served here. It answers "no update"
// (availability 1) unless a test's own call sets an update. See README, "Stand-ins".
package unnamed

import android.os.Handler
import android.os.Looper

/** availability: 1 no update, 2 an update is available. */
class UpdateInfo(val availability: Int, val versionCode: Int)

object AppUpdateService {
    var update: UpdateInfo? = null

    fun requestUpdateInfo(onSuccess: (UpdateInfo) -> Any?) {
        val info = update ?: UpdateInfo(1, 0)
        Handler(Looper.getMainLooper()).post { onSuccess(info) }
    }
}
