/*
 * Small runtime helpers: marker and holder values, a thread-shared record of crashed classes, and
 * a way to throw a value typed as Any.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

/** A named marker value. */
class CompletionState(private val name: String, kind: Int) {
    override fun toString(): String = name
}

class BooleanFlag(val value: Boolean)

class IntHolder(val value: Int)

/** Wraps a value that [AppUtils.unboxState] takes out again. */
class BoxedState(@JvmField val content: Any?)

/** Remembers the classes whose code has crashed, so they are not run again. */
object CrashGuard {
    /**
     * A concurrent key set, so classes can be reported and checked from any thread; no method here
     * removes one.
     */
    private val disabled = ConcurrentHashMap.newKeySet<Class<*>>()

    fun isDisabled(type: Class<*>): Boolean = type in disabled

    fun report(type: Class<*>, throwable: Throwable) {
        disabled.add(type)
    }
}

object ThrowHelper {
    /** Throws [throwable], which must be a Throwable. */
    fun rethrow(throwable: Any?) {
        // The cast runs first, so a value that is not a Throwable fails there instead of being
        // thrown. The call never returns normally.
        throw throwable as Throwable
    }
}

class WaiterNode

class AtomicTarget

class ListNode

class PathBuilder
