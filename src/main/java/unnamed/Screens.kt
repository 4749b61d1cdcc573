/*
 * Provides the small UI pieces that the onboarding, rating and update screens share. ItemAdapter
 * draws each row as a plain TextView through a function the caller supplies, and reports taps by
 * adapter position, so callers index their current list with it. ScreenLauncher opens a welcome
 * page, and LanguageLoadingJob moves from the loading screen to the language choice. Both dialogs
 * open the app's store page built by storeLink. An update check goes from UpdateManager through
 * AppUpdateService and UpdateHandler, and UpdatePrompt draws the dialog; its forced form cannot be
 * dismissed.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.ui.language.Language1Activity
import com.wellevia.funny.calltheme6.ui.language.LanguageLoadingActivity
import com.wellevia.funny.calltheme6.ui.welcome.WelcomeActivity
import com.wellevia.funny.calltheme6.ui.welcome.WelcomeScreenType
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Being a data class, two items with the same icon, title and selection are equal, and that
 * equality is what the adapter's diff compares.
 */
data class WelcomeItem(val icon: Int, val title: Int, val isSelected: Boolean)

/** Rows of an icon and a title; a selected row is highlighted. */
class ItemAdapter<T : Any>(private val show: (T, TextView) -> Unit, private val onClick: (Int) -> Unit) :
    ListAdapter<T, ItemAdapter.Holder>(object : DiffUtil.ItemCallback<T>() {
        /**
         * Items count as the same only when fully equal, so toggling isSelected makes the diff see
         * one row removed and another added, not one row changed.
         */
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

        @Suppress("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }) {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.setPadding(24, 24, 24, 24)
        text.compoundDrawablePadding = 24
        text.textSize = 18f
        text.setTextColor(Color.rgb(32, 32, 32))
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        show(getItem(position), holder.text)
        // The position is read when the tap happens, not at bind time, so a row moved by a later
        // diff still reports where it now sits.
        holder.text.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }
}

fun TextView.showItem(icon: Int, title: Int, selected: Boolean) {
    setText(title)
    setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    // isSelected is set as well as the colour, so drawables that depend on the selected state
    // follow it too.
    isSelected = selected
    setBackgroundColor(if (selected) Color.rgb(255, 213, 79) else Color.WHITE)
}

object ScreenLauncher {
    fun start(activity: Activity, type: WelcomeScreenType) {
        // The type travels under "screen_type" as its enum constant name, so renaming a
        // WelcomeScreenType constant changes the value the welcome screen receives.
        activity.startActivity(Intent(activity, WelcomeActivity::class.java).putExtra("screen_type", type.name))
    }
}

/** The language loading screen's move to the language choice. */
class LanguageLoadingJob(val activity: LanguageLoadingActivity, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    /**
     * The loading screen finishes right after starting the language choice, so back does not
     * return to it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.startActivity(Intent(activity, Language1Activity::class.java))
        activity.finish()
    }
}

/**
 * The store page address ends in "id=" followed by this app's package name.
 */
private fun storeLink(activity: Activity) = "https://play.google.com/store/apps/details?id=" + activity.packageName

class RateDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.rate_us)
        .setMessage(R.string.rate_message)
        .setPositiveButton(R.string.rate) { _, _ ->
            AppLifecycleCallbacks.getInstance().isExternalLaunch = true
            WindowUtils.openUrl(requireContext(), storeLink(requireActivity()))
        }
        .setNegativeButton(R.string.later, null)
        .create()
}

/** The in-app update check of one screen; mode 0 forced, 1 optional. */
class UpdateManager(activity: Activity) {
    /**
     * The screen is held weakly, so a check still waiting for its answer does not keep a closed
     * screen alive.
     */
    var activityRef: WeakReference<Activity>? = WeakReference(activity)
    var isShowing = false
    val maxOptionalShows = 3

    fun checkUpdate(mode: Int, callback: (Boolean) -> Unit) {
        // The answer arrives later through CallbackLambda kind 24, which gets the callback, this
        // manager and the mode bundled in one UpdateHandler.
        AppUpdateService.requestUpdateInfo(CallbackLambda(UpdateHandler(callback, this, mode), 24))
    }
}

class UpdateHandler(val callback: (Boolean) -> Unit, val manager: UpdateManager, val mode: Int)

object UpdatePrompt {
    fun show(activity: Activity, info: UpdateInfo, forced: Boolean) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.update_available)
            .setCancelable(!forced)
            .setPositiveButton(R.string.update) { _, _ -> WindowUtils.openUrl(activity, storeLink(activity)) }
        // A forced prompt is not cancelable and gets no Later button, so updating is the only way
        // to close it.
        if (!forced) {
            builder.setNegativeButton(R.string.later, null)
        }
        builder.show()
    }
}
