/*
 * Keeps installed call themes as JSON configs under the app's files directory and hands them to
 * screens through ThemeViewModel, whose chosenTheme LiveData holds the theme being shown.
 * JsonConverter does all reads and writes with Gson, and the chosen and applied ids are stored as
 * preferences. ThemeIconAction writes an edited config to disk before updating chosenTheme.
 * OpenCategoryJob loads a theme into the view model before it shows the set-theme screen, so that
 * screen finds the theme waiting. ThemeSetter is one shared object whose style fields must be set
 * before apply.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.wellevia.funny.calltheme6.MainActivity
import com.wellevia.funny.calltheme6.data.model.CallIconModel
import com.wellevia.funny.calltheme6.data.model.ThemeConfig
import com.wellevia.funny.calltheme6.ui.customize.CustomizeThemeFragment
import com.wellevia.funny.calltheme6.ui.listtheme.ListThemeFragment
import com.wellevia.funny.calltheme6.ui.settheme.SetThemeFragment
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import unnamed.AppUtils.Companion.getPreference
import unnamed.AppUtils.Companion.putPreference

/** The installed themes under files/themes/<id>/, and the stored choice of theme. */
class ThemeStore(val context: Context) {
    fun getTheme(id: String): ThemeConfig? {
        val file = File(context.filesDir, "themes/$id/config.json")
        // A theme without a config file gives null, not an exception; a file that exists but holds
        // bad JSON makes Gson throw.
        return if (file.exists()) JsonConverter().fromJson(file.readText(), ThemeConfig::class.java) else null
    }

    fun copyAsset(file: File, assetPath: String) {
        // Both streams are closed by use, and an existing file at that path is overwritten.
        context.assets.open(assetPath).use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    fun themeFilePath(name: String): String = File(context.filesDir, "themes/default/$name").absolutePath

    fun selectTheme(id: String) = PreferenceStore.putPreference("selected_theme", id)

    fun applyTheme(id: String) = PreferenceStore.putPreference("applied_theme", id)
}

class JsonConverter {
    private val gson = Gson()

    fun toJson(value: Any): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}

/** The screens' view of the themes: the theme being shown and the stored configs. */
class ThemeViewModel(val themeStore: ThemeStore) : ViewModel() {
    val chosenTheme = MutableLiveData<ThemeConfig>()

    /** True once the default theme is installed. */
    fun themeReady(): LiveData<Boolean> = MutableLiveData(themeStore.getTheme("default") != null)

    fun findThemeConfig(id: String): ThemeConfig? = themeStore.getTheme(id)

    fun showTheme(id: String = PreferenceStore.getPreference("selected_theme", "default")) {
        // An id with no config leaves chosenTheme as it was.
        themeStore.getTheme(id)?.let { chosenTheme.value = it }
    }
}

/** Applies the stored style to a screen before its action runs. */
class ThemeSetter {
    var style = "default"
    var styleValue = 0
    var useDefault = true

    fun apply(activity: Activity, action: () -> Unit) {
        // With useDefault or a zero style the activity keeps its own theme. applyStyle with force
        // true overrides attributes already set, and it runs before action so that views created
        // there see the style.
        if (!useDefault && styleValue != 0) {
            activity.theme.applyStyle(styleValue, true)
        }
        action()
    }

    companion object {
        private val instance = ThemeSetter()

        /**
         * Every activity gets the same instance, so the style fields are shared across screens.
         */
        fun getInstance(activity: Activity) = instance

        fun from(activity: Activity) = getInstance(activity)
    }
}

/** The main screen's deferred steps; kind 0 starts the update check. */
class MainActivityAction(val activity: MainActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.checkUpdate()
    }
}

/** Writes the chosen call icons into the theme's config and shows the result (kind 3). */
class ThemeIconAction(val fragment: CustomizeThemeFragment, val config: ThemeConfig, val model: CallIconModel, val kind: Int) : () -> Unit {
    override fun invoke() {
        val updated = config.copy(acceptIcon = model.acceptIcon, declineIcon = model.declineIcon)
        val store = fragment.viewModel.themeStore
        // The file is rewritten before chosenTheme changes, so a later getTheme reads the same
        // icons that are being shown.
        File(store.context.filesDir, "themes/${config.id}/config.json").writeText(JsonConverter().toJson(updated))
        fragment.viewModel.chosenTheme.value = updated
    }
}

class CategoryInfo(val title: Int, val themeIds: List<String>)

/** Opens a category's first theme on the set-theme screen. */
class OpenCategoryJob(val fragment: ListThemeFragment, val category: CategoryInfo, completion: Continuation<Unit>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // first() throws NoSuchElementException for a category with no theme ids. The cast below
        // needs the fragment to be hosted by MainActivity.
        fragment.viewModel.showTheme(category.themeIds.first())
        (fragment.requireActivity() as MainActivity).show(SetThemeFragment())
    }
}
