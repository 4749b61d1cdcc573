/*
 * Plain types around ads, file-backed stores, stored options and a state machine. FileDataStore
 * records its file's path in a set that all stores share under one lock. OptionRepository keeps
 * rows in a list and answers lookups by filtering it. StateMachine pairs a handler with a flow
 * that starts empty.
 */
package unnamed

import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlin.reflect.KClass

/** Receives the outcome of an ad request. */
interface AdEventListener {
    fun onAdFailedToLoad(error: LoadAdError)
    fun onAdFailedToShow(error: AdError)
    fun onBannerLoaded(view: ViewGroup)
    fun onInterstitialLoaded(ad: InterstitialAd)
    fun onRewardedLoaded(ad: RewardedAd)
    fun onNativeLoaded(ad: NativeAd)
}

/** A store written to [file]; the file's path stays in [activeFiles] until its writer ends. */
class FileDataStore(val file: File) {
    val downstreamFlow = MutableStateFlow<Any?>(null)

    init {
        // Paths are kept as absolute strings in a HashSet, so two stores on the same file add one
        // entry. The lock guards the set across threads.
        synchronized(activeFilesLock) { activeFiles.add(file.absolutePath) }
    }

    companion object {
        val activeFilesLock = Any()
        val activeFiles = HashSet<String>()
    }
}

/** The last state of a [FileDataStore] whose writer failed. */
class FinalState(val error: Throwable)

class CompletionHandle {
    var released = false
        /**
         * Only release() sets this, and it never goes back to false.
         */
        private set

    fun release() {
        released = true
    }
}

/** Keys of a pack: those used, those of each group, and extra ones. */
class Pack(val usedKeys: Set<String>, val groups: Map<String, Group>, val extraKeys: List<String>) {
    class Group(val keys: List<String>)
}

class StackEntry

class EntryOwner

class EntryHolder(val owner: EntryOwner, val entry: StackEntry)

class Option(val isChecked: Boolean, val value: String)

/** Saves a checked [Option] for [target] in [repository], once. */
class OptionController(val owner: String, val target: Target, val repository: OptionRepository) {
    val hasTag: Boolean get() = target.tag != null

    class Target(val type: String, val id: String, val tag: String?)
}

/** Keeps option rows in memory. */
class OptionRepository {
    /**
     * A plain list: every lookup scans all rows, and nothing here removes rows or removes
     * duplicates.
     */
    private val rows = ArrayList<Row>()

    data class Row(val owner: String, val id: String, val tag: String?, val type: String, val value: String)

    fun find(type: String, id: String): List<Row> = rows.filter { it.type == type && it.id == id }

    /**
     * Matches the tag by equality, so a null tag finds the rows stored through insert.
     */
    fun findByTag(type: String, id: String, tag: String?): List<Row> = find(type, id).filter { it.tag == tag }

    fun insert(owner: String, id: String, type: String, value: String) {
        // Stores a null tag; insertWithTag keeps a given one.
        rows.add(Row(owner, id, null, type, value))
    }

    fun insertWithTag(owner: String, id: String, tag: String?, type: String, value: String) {
        rows.add(Row(owner, id, tag, type, value))
    }
}

interface StateListener {
    fun onEvent(event: StateEvent)
    fun onError(failure: StateFailure)
}

class StateEvent

class StateFailure

class MachineState

/** Hands each new state to [stateHandler], then publishes it in [stateFlow]. */
class StateMachine(private val tag: String, val stateHandler: Handler) {
    /**
     * Starts as null until a first state is published.
     */
    val stateFlow = MutableStateFlow<MachineState?>(null)

    fun tag(): String = tag

    fun interface Handler {
        fun onState(state: MachineState)
    }
}

class PolymorphicTypeSerializer(val baseClass: KClass<*>, val annotations: List<Annotation>)

class ObjectTypeSerializer(val annotations: List<Annotation>)

class GeneratedDescriptor(val elementNames: List<String>, val elementDescriptors: List<SerialDescriptor>)
