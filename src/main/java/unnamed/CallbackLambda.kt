/*
 * Packs many unrelated one-argument callbacks into one class: each instance pairs a captured
 * object with an integer kind, and invoke casts both its argument and the captured object to the
 * types that kind expects before running the matching branch. The cases cover ad-listener
 * dispatch, serial descriptor building, data store cleanup, Koin start-up, remote-config settings,
 * theme and settings screens, welcome-screen selection and update prompts. The helpers onAdEvent,
 * buildDescriptor, onBooleanChanged and onFailure each serve a group of kinds and are reached
 * through invoke. A kind must match the captured object's type, or the casts throw
 * ClassCastException. Every branch returns Unit except kinds 1 and 2 (Boolean), 3 (an EntryHolder)
 * and 28 (a String).
 */
package unnamed

import android.app.Application
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.tasks.CancellationTokenSource
import com.wellevia.funny.calltheme6.CallThemeApplication
import com.wellevia.funny.calltheme6.MainActivity
import com.wellevia.funny.calltheme6.data.model.CallIconModel
import com.wellevia.funny.calltheme6.data.model.ThemeConfig
import com.wellevia.funny.calltheme6.ui.customize.CustomizeThemeFragment
import com.wellevia.funny.calltheme6.ui.home.HomeFragment
import com.wellevia.funny.calltheme6.ui.language.Language2Activity
import com.wellevia.funny.calltheme6.ui.language.LanguageLoadingActivity
import com.wellevia.funny.calltheme6.ui.listtheme.ListThemeFragment
import com.wellevia.funny.calltheme6.ui.premission.PermissionActivity
import com.wellevia.funny.calltheme6.ui.settheme.SetThemeFragment
import com.wellevia.funny.calltheme6.ui.settings.SettingsFragment
import com.wellevia.funny.calltheme6.ui.welcome.WelcomeActivity
import com.wellevia.funny.calltheme6.ui.welcome.WelcomeScreenType
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import org.koin.android.logger.AndroidLogger
import org.koin.core.logger.Level
import org.koin.dsl.module

/**
 * Shared one-argument callback; [kind] selects the behaviour and [captured] holds its captured value.
 */
class CallbackLambda(@JvmField val captured: Any?, @JvmField val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Forwards the captured ad result to the listener. Kinds 8 and 9 report load and show
     * failures, and 10 to 12 deliver a loaded banner container, interstitial or rewarded ad. Any
     * other kind, which is 13 when reached from invoke, treats the captured value as a NativeAd.
     */
    fun onAdEvent(listener: AdEventListener) {
        when (kind) {
            8 -> listener.onAdFailedToLoad(captured as LoadAdError)
            9 -> listener.onAdFailedToShow(captured as AdError)
            10 -> listener.onBannerLoaded(captured as ViewGroup)
            11 -> listener.onInterstitialLoaded(captured as InterstitialAd)
            12 -> listener.onRewardedLoaded(captured as RewardedAd)
            else -> listener.onNativeLoaded(captured as NativeAd)
        }
    }

    /**
     * Fills a class descriptor builder. Kind 27 describes a polymorphic pair of a String "type"
     * element and a contextual "value" element, and then copies the captured serializer's
     * annotations. Any other kind, reached from invoke's else branch, only copies the annotations
     * of the captured ObjectTypeSerializer.
     */
    @OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
    fun buildDescriptor(builder: ClassSerialDescriptorBuilder) {
        when (kind) {
            27 -> {
                // Elements are indexed in the order they are added, so a reader of this descriptor
                // finds "type" at index 0 and "value" at index 1.
                builder.element("type", String.serializer().descriptor)
                val serializer = captured as PolymorphicTypeSerializer
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL
                    )
                )
                builder.annotations = serializer.annotations
            }
            else -> {
                builder.annotations = (captured as ObjectTypeSerializer).annotations
            }
        }
    }

    /**
     * Reacts to a Boolean signal. For kind 17, true starts the theme setter on the hosting
     * MainActivity. For other kinds (18 from invoke), true launches language loading. False does
     * nothing, and a null value throws at the !! check.
     */
    fun onBooleanChanged(value: Boolean?) {
        when (kind) {
            17 -> {
                if (value!!) {
                    val activity = (captured as HomeFragment).requireActivity() as MainActivity
                    // The activity flag is set before apply runs, so repeated true signals do not
                    // start the theme setter again while the flag stays set.
                    if (!activity.isThemeSetterStarted) {
                        activity.isThemeSetterStarted = true
                        ThemeSetter.getInstance(activity).apply(activity, MainActivityAction(activity, 0))
                    }
                }
            }
            else -> {
                if (value!!) {
                    val activity = captured as LanguageLoadingActivity
                    // The job runs in the activity's lifecycle scope, so it is cancelled if the
                    // activity is destroyed first.
                    activity.lifecycleScope.launch(block = LanguageLoadingJob(activity, null))
                }
            }
        }
    }

    /**
     * Completion handler for three kinds. Kind 0 publishes a non-null error as the store's final
     * state and then, error or not, unregisters the store's file path. Kind 25 releases the
     * captured handle, and any other kind (26 from invoke) cancels the captured token source. Only
     * kind 0 reads the error.
     */
    fun onFailure(error: Throwable?) {
        when (kind) {
            0 -> {
                if (error != null) {
                    (captured as FileDataStore).downstreamFlow.value = FinalState(error)
                }
                val store = captured as FileDataStore
                // The store's file is no longer in use once its writer has completed.
                synchronized(FileDataStore.activeFilesLock) {
                    // Removal happens under the shared lock, so it cannot interleave with other
                    // code that touches the same collection of active paths while holding that
                    // lock.
                    FileDataStore.activeFiles.remove(store.file.absolutePath)
                }
            }
            25 -> (captured as CompletionHandle).release()
            else -> (captured as CancellationTokenSource).cancel()
        }
    }

    /**
     * Single entry point for every kind: it casts arg to the type the kind expects, runs that
     * branch and returns its value. Kinds not listed explicitly fall to the last branch.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                onFailure(arg as Throwable?)
                Unit
            }
            1 -> {
                // Filter predicate over name-to-view entries. It keeps an entry only when the
                // view's transition name is in the captured collection. A view without a
                // transition name yields null, which matches only if the collection holds null.
                val entry = arg as Map.Entry<*, *>
                val names = captured as Collection<Any?>
                names.contains(ViewCompat.getTransitionName(entry.value as View))
            }
            2 -> {
                // Returns true when the key is unknown to the pack, meaning it is in no group's
                // keys, not among the extra keys and not already used. Example: with groups
                // holding a and b, extra key c and used key d, key e gives true and key b gives
                // false.
                val key = arg as String
                val pack = captured as Pack
                val extraKeys = pack.extraKeys
                val keys = ArrayList<String>()
                for (group in pack.groups.values) {
                    keys.addAll(group.keys)
                }
                val known = keys + extraKeys
                !(pack.usedKeys + known).contains(key)
            }
            3 -> {
                // Pairs the captured owner with each entry in a new EntryHolder, so mapping a list
                // yields one holder per entry.
                val entry = arg as StackEntry
                EntryHolder(captured as EntryOwner, entry)
            }
            4 -> {
                // Only a checked option is stored, and only when the repository has no row yet for
                // the target. The tagged path matches on type, id and tag, and the untagged path
                // on type and id. Once a row exists for the target, repeated calls insert nothing
                // more.
                val option = arg as Option
                if (option.isChecked) {
                    val controller = captured as OptionController
                    val hasTag = controller.hasTag
                    val repository = controller.repository
                    val target = controller.target
                    if (hasTag) {
                        if (repository.findByTag(target.type, target.id, target.tag).isEmpty()) {
                            controller.repository.insertWithTag(controller.owner, target.id, target.tag, target.type, option.value)
                        }
                    } else {
                        val type = target.type
                        if (repository.find(type, target.id).isEmpty()) {
                            repository.insert(controller.owner, target.id, type, option.value)
                        }
                    }
                }
                Unit
            }
            // Kinds 5 and 6 hand the captured event or failure to the listener passed in.
            5 -> {
                (arg as StateListener).onEvent(captured as StateEvent)
                Unit
            }
            6 -> {
                (arg as StateListener).onError(captured as StateFailure)
                Unit
            }
            7 -> {
                // Logs the new state and hands it to the state handler before storing it in the
                // flow, so the handler still sees the previous value in the flow. The
                // compare-and-set loop retries against the latest value until the swap succeeds.
                // The flow therefore ends holding this state even if another thread writes in
                // between.
                val state = arg as MachineState
                val machine = captured as StateMachine
                Log.d(machine.tag() + "_STATE", "state execute =>> $state")
                machine.stateHandler.onState(state)
                val flow = machine.stateFlow
                do {
                    val current = flow.value
                } while (!flow.compareAndSet(current, state))
                Unit
            }
            // All six ad kinds route through onAdEvent, which uses kind to pick the listener
            // method.
            8, 9, 10, 11, 12, 13 -> {
                onAdEvent(arg as AdEventListener)
                Unit
            }
            14 -> {
                // Koin start-up: sets an Android logger at INFO, declares the application as the
                // Android context, and then loads the app and theme modules. Because the logger
                // was just created at INFO, the isAt(INFO) checks pass and the load is timed.
                val app = arg as KoinStarter
                val level = Level.INFO
                app.koin.logger = AndroidLogger(level)
                val application = captured as CallThemeApplication
                val koin = app.koin
                if (koin.logger.isAt(level)) {
                    koin.logger.display(level, "[init] declare Android Context")
                }
                // The context module is loaded first, with overriding allowed, so the app and
                // theme modules loaded afterwards find the Android context already declared.
                if (application is Application) {
                    koin.loadModules(listOf(module(moduleDeclaration = AndroidContextDefinition(application, 0))), true, false)
                } else {
                    koin.loadModules(listOf(module(moduleDeclaration = AndroidContextDefinition(application, 1))), true, false)
                }
                val modules = listOf(AppModule.module, ThemeModule.module)
                val timed = koin.logger.isAt(level)
                val allowOverride = app.allowOverride
                if (timed) {
                    val start = System.nanoTime()
                    koin.loadModules(modules, allowOverride, false)
                    // Converts nanoseconds to milliseconds as a Double; for example, 2,500,000 ns
                    // gives 2.5 ms. The count covers every instance in the registry, including the
                    // context definition loaded earlier.
                    val duration = (System.nanoTime() - start) / 1E06
                    val size = koin.instanceRegistry.instances.size
                    koin.logger.log(level, "Started $size definitions in $duration ms")
                } else {
                    koin.loadModules(modules, allowOverride, false)
                }
                Unit
            }
            15 -> {
                // Applies the captured fetch interval in seconds to the settings builder. A null
                // interval leaves the builder's default, and a negative one throws before anything
                // is set. For example, 3600 sets a one-hour minimum, while -1 throws.
                val settings = arg as ConfigSettingsBuilder
                val interval = (captured as RemoteConfigDefaults).fetchInterval
                if (interval != null) {
                    val seconds = interval.toLong()
                    if (seconds < 0L) {
                        throw IllegalArgumentException(
                            "Minimum interval between fetches has to be a non-negative number. $seconds is an invalid argument"
                        )
                    }
                    settings.minimumFetchInterval = seconds
                }
                Unit
            }
            16 -> {
                // Looks up the theme config under the key "default". If it is found, the icon
                // change runs through AdStateHolder.showAdThen with the fragment, config and
                // chosen icon. Otherwise, a short error toast appears and nothing changes.
                val model = arg as CallIconModel
                val fragment = captured as CustomizeThemeFragment
                val config = fragment.viewModel.findThemeConfig("default")
                if (config != null) {
                    AdStateHolder.showAdThen(fragment.requireContext(), ThemeIconAction(fragment, config, model, 3))
                } else {
                    Toast.makeText(fragment.context, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            17, 18 -> {
                onBooleanChanged(arg as Boolean?)
                Unit
            }
            19 -> {
                // Opens the tapped category from a coroutine on the main dispatcher in the
                // fragment's lifecycle scope, so it is cancelled if the fragment is destroyed
                // first.
                val category = arg as CategoryInfo
                val fragment = captured as ListThemeFragment
                fragment.lifecycleScope.launch(Dispatchers.Main, block = OpenCategoryJob(fragment, category, null))
                Unit
            }
            20 -> {
                // The Boolean argument is only cast, never read, so the permission screen is
                // refreshed with true whatever the result.
                arg as Boolean
                (captured as PermissionActivity).updateState(true)
                Unit
            }
            21 -> {
                // Loads the four images of the theme preview, all with the AUTOMATIC disk cache
                // strategy. The background has no placeholder. The avatar, decline and accept
                // images show bundled defaults until their loads finish.
                val config = arg as ThemeConfig
                val fragment = captured as SetThemeFragment
                val binding = fragment.viewBinding
                val request = Glide.with(fragment.requireActivity()).load(config.background)
                val strategy = DiskCacheStrategy.AUTOMATIC
                request.apply(RequestOptions.diskCacheStrategyOf(strategy)).into(binding.imgBackground)
                Glide.with(fragment.requireActivity()).load(config.avatar)
                    .placeholder(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_avatar_default))
                    .apply(RequestOptions.diskCacheStrategyOf(strategy)).into(binding.imgAvatar)
                Glide.with(fragment.requireActivity()).load(config.declineIcon)
                    .placeholder(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.decline_default))
                    .apply(RequestOptions.diskCacheStrategyOf(strategy)).into(binding.imgDecline)
                Glide.with(fragment.requireActivity()).load(config.acceptIcon)
                    .placeholder(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.accept_default))
                    .apply(RequestOptions.diskCacheStrategyOf(strategy)).into(binding.imgAccept)
                Unit
            }
            22 -> {
                // Settings click handler keyed on the preference key; a null or unmatched key does
                // nothing. The share, terms and policy entries set isExternalLaunch on the shared
                // lifecycle callbacks before starting an outside screen.
                val preference = arg as Preference
                val key = preference.key
                if (key != null) {
                    when (key) {
                        "share_preference" -> {
                            AppLifecycleCallbacks.getInstance().isExternalLaunch = true
                            val context = (captured as SettingsFragment).requireContext()
                            // The share text is the localized message followed directly by the
                            // store link built from the package name, with no separator added.
                            val link = "https://play.google.com/store/apps/details?id=" + context.packageName
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                            intent.putExtra(
                                Intent.EXTRA_TEXT,
                                context.getString(R.string.check_out_this_amazing_app) + link
                            )
                            val chooser = Intent.createChooser(intent, context.getString(R.string.share_via))
                            // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context
                            // is not an activity.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(chooser)
                        }
                        "vibrate_preference" -> {
                            // Each click inverts the stored flag rather than reading the
                            // preference's checked state.
                            AdConfigRemote.vibrateEnabled = !AdConfigRemote.vibrateEnabled
                        }
                        "caller_flash_preference" -> {
                            AdConfigRemote.callerFlashEnabled = !AdConfigRemote.callerFlashEnabled
                        }
                        "rate_us_preference" -> {
                            val fragment = captured as SettingsFragment
                            // The isAdded check stops a second tap from showing the dialog again
                            // while it is already attached.
                            if (!fragment.rateDialog.isAdded) {
                                fragment.rateDialog.show(fragment.childFragmentManager, RateDialog::class.java.simpleName)
                            }
                        }
                        "tos_preference" -> {
                            AppLifecycleCallbacks.getInstance().isExternalLaunch = true
                            val context = (captured as SettingsFragment).requireContext()
                            val url = context.getString(R.string.term_of_service)
                            WindowUtils.openUrl(context, url)
                        }
                        "language_preference" -> {
                            try {
                                // Passes the current language code, which may be null, plus
                                // IS_SETTING_KEY set to true. An IllegalArgumentException from
                                // building or starting the intent is swallowed.
                                val intent = Intent((captured as SettingsFragment).requireActivity(), Language2Activity::class.java)
                                intent.putExtra("ARG_LANGUAGE_CODE_SELECTED", AdConfigRemote.currentLanguage()?.languageCode)
                                intent.putExtra("IS_SETTING_KEY", true)
                                (captured as SettingsFragment).startActivity(intent)
                            } catch (e: IllegalArgumentException) {
                                // Nothing to do when the intent is rejected.
                            }
                        }
                        "policy_preference" -> {
                            AppLifecycleCallbacks.getInstance().isExternalLaunch = true
                            val context = (captured as SettingsFragment).requireContext()
                            val url = context.getString(R.string.privacy_policy)
                            WindowUtils.openUrl(context, url)
                        }
                    }
                }
                Unit
            }
            23 -> {
                // Handles a welcome item click. On the first welcome screen, the tap is logged and
                // the scroll offset and position are saved in static fields. Then the second
                // screen starts with no transition animation and this activity finishes. On the
                // second screen, the tap toggles the tapped item instead.
                val position = (arg as Number).toInt()
                val activity = captured as WelcomeActivity
                if (activity.screenType == WelcomeScreenType.Welcome1) {
                    ClickTracker.prepare()
                    ClickTracker.log("onClickItemWelcome1")
                    // Static fields carry the scroll offset and tapped position over to the next
                    // activity instance, because this one finishes right away.
                    WelcomeActivity.scrollOffset = activity.binding.recyclerView.computeVerticalScrollOffset()
                    WelcomeActivity.selectedPosition = position
                    ScreenLauncher.start(activity, WelcomeScreenType.Welcome2)
                    activity.overridePendingTransition(0, 0)
                    activity.finish()
                } else {
                    ClickTracker.prepare()
                    ClickTracker.log("onClickItemWelcome2")
                    val adapter = activity.adapter
                    // Toggle the selection of the tapped item only.
                    val updated = adapter.currentList.mapIndexed { index, item ->
                        if (index == position) WelcomeItem(item.icon, item.title, !item.isSelected) else item
                    }
                    adapter.submitList(updated)
                    // Next is enabled only while at least one item is selected. For example,
                    // deselecting the sole selected item disables it.
                    activity.binding.btnNext.isEnabled = updated.count { it.isSelected } > 0
                }
                Unit
            }
            24 -> {
                // Handles an update check result. Availability 2 goes through the prompt logic, 1
                // reports false to the callback, and any other value does nothing.
                val info = arg as UpdateInfo
                Log.i("AppUpdate", "addOnSuccessListener: " + info.availability)
                val availability = info.availability
                if (availability == 2) {
                    val storedVersion = AdConfigRemote.latestUpdateVersion
                    val versionCode = info.versionCode
                    // A newer version code resets the optional-show counter, giving each version
                    // its own quota of optional prompts. Example: with stored version 10, incoming
                    // 11 stores 11 and resets the count to 0, while incoming 10 keeps the count.
                    if (versionCode > storedVersion) {
                        AdConfigRemote.latestUpdateVersion = versionCode
                        AdConfigRemote.optionalUpdateShowCount = 0
                    }
                    val handler = captured as UpdateHandler
                    val callback = handler.callback
                    val manager = handler.manager
                    // Mode 0 shows the prompt with true whenever the activity is still referenced
                    // and visible, with no count check or isShowing guard. Other modes show the
                    // prompt with false, but only while none is showing and the count is below
                    // maxOptionalShows.
                    if (handler.mode == 0) {
                        val ref = manager.activityRef
                        if (ref != null) {
                            val activity = ref.get()
                            if (activity != null) {
                                try {
                                    if (activity.window.decorView.isShown) {
                                        callback.invoke(true)
                                        UpdatePrompt.show(activity, info, true)
                                    }
                                } catch (e: Exception) {
                                    Log.e("AppUpdateManager", "onConfirmUpdate: ", e)
                                }
                            }
                        }
                    } else if (!manager.isShowing) {
                        // When the quota is used up, the callback gets false. When the activity is
                        // gone or hidden, the callback is not called at all.
                        if (AdConfigRemote.optionalUpdateShowCount < manager.maxOptionalShows) {
                            if (!manager.isShowing) {
                                val ref = manager.activityRef
                                if (ref != null) {
                                    val activity = ref.get()
                                    if (activity != null) {
                                        try {
                                            if (activity.window.decorView.isShown) {
                                                // isShowing is set before the prompt so a later
                                                // result is turned away by the checks above. The
                                                // count is then incremented and stored. Example:
                                                // with maxOptionalShows 3 and a count of 2, this
                                                // show makes it 3, so the next result gives callback
                                                // false.
                                                manager.isShowing = true
                                                callback.invoke(true)
                                                Analytics.logEvent(
                                                    bundleOf(Pair("version", versionCode)),
                                                    "optional_update_times_show"
                                                )
                                                val shown = AdConfigRemote.optionalUpdateShowCount + 1
                                                AdConfigRemote.optionalUpdateShowCount = shown
                                                UpdatePrompt.show(activity, info, false)
                                            }
                                        } catch (e: Exception) {
                                            Log.e("AppUpdateManager", "onConfirmUpdate: ", e)
                                        }
                                    }
                                }
                            }
                        } else {
                            callback.invoke(false)
                        }
                    }
                } else if (availability == 1) {
                    (captured as UpdateHandler).callback.invoke(false)
                }
                Unit
            }
            25, 26 -> {
                onFailure(arg as Throwable?)
                Unit
            }
            27 -> {
                buildDescriptor(arg as ClassSerialDescriptorBuilder)
                Unit
            }
            28 -> {
                // Formats element index as name, a colon and the element's serial name. For
                // example, an element named id described by kotlin.Int gives "id: kotlin.Int".
                val index = (arg as Number).toInt()
                val descriptor = captured as GeneratedDescriptor
                descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName
            }
            else -> {
                // Any kind not matched above lands here and only copies annotations, so the
                // captured object must be an ObjectTypeSerializer.
                buildDescriptor(arg as ClassSerialDescriptorBuilder)
                Unit
            }
        }
    }
}
