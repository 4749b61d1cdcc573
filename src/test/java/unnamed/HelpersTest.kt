/*
 * Tests the AppUtils helpers and the kinds of CallbackLambda. The Enclosed runner splits them into
 * Plain, which runs on the plain JVM, and OnAndroid, which runs under Robolectric for preferences,
 * views and ad types. BarWriter gives AppUtils' abstract members do-nothing bodies, so that encode
 * can run with bits read from '1' characters. callbackKinds calls CallbackLambda with a captured
 * value and a kind, then checks the effect that kind has on its argument or on the captured
 * object.
 */
package unnamed

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.tasks.CancellationTokenSource
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.UUID
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.runners.Enclosed
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Tests of the helper calls in AppUtils and CallbackLambda, by group. */
@RunWith(Enclosed::class)
class HelpersTest {

    /** Bars from '1' characters. */
    private class BarWriter : AppUtils() {
        /**
         * Each '1' becomes a dark module and any other character a light one, so "101" gives three
         * bits.
         */
        override fun encodeBits(contents: String) = BooleanArray(contents.length) { contents[it] == '1' }
        override fun acceptsClass(type: Class<*>) = false
        override fun setVersion(version: Int) {}
        override fun applyTypeface(typeface: Typeface, bold: Boolean) {}
        override fun setNext(node: WaiterNode, next: WaiterNode?) {}
        override fun setThread(node: WaiterNode, thread: Thread?) {}
        override fun compareAndSetList(target: AtomicTarget, expect: ListNode?, update: ListNode?) = false
        override fun compareAndSetValue(target: AtomicTarget, expect: Any?, update: Any?) = false
        override fun compareAndSetNodes(target: AtomicTarget, expect: WaiterNode?, update: WaiterNode?) = false
        override fun accessorFor(type: Class<*>, field: Field): Method? = null
        override fun constructorFor(type: Class<*>): Constructor<*>? = null
        override fun buildPath(size: Float, fraction: Float, path: PathBuilder) {}
        override fun enumNames(clazz: Class<*>): Array<String?>? = null
    }

    class Plain {
        @Test
        fun encodeAndModes() {
            val writer = BarWriter()
            // 3 bits + margin 2 in width 10: bars 2 wide from x = 2.
            val grid = writer.encode("101", 0, 10, 2, mapOf(EncodeOption.MARGIN to 2))!!
            assertEquals("0011001100", (0 until 10).joinToString("") { if (grid[it, 1]) "1" else "0" })
            // Default margin 10 and height 0 give 11 x 1 with the bar at x = 5.
            val narrow = writer.encode("1", 0, 0, 0, null)!!
            assertEquals(listOf(false, true, false), (4..6).map { narrow[it, 0] })
            // Empty contents and a negative width are both rejected.
            assertThrows(IllegalArgumentException::class.java) { writer.encode("", 0, 10, 10, null) }
            assertThrows(IllegalArgumentException::class.java) { writer.encode("1", 0, -1, 10, null) }

            val counts = ByteArray(6)
            // Rounded, the costs are 2, 2, 2, 1, 3, 1; the least is 1, at indices 3 and 5, so
            // those indices get a 1 in counts and 1 is returned.
            assertEquals(1, AppUtils.roundCostsAndMin(floatArrayOf(1.5f, 2f, 2f, 0.7f, 3f, 1f), IntArray(6), counts))
            assertEquals(listOf<Byte>(0, 0, 0, 1, 0, 1), counts.toList())
            // From position 0, a run of six digits and a run of six letters get different modes.
            assertEquals(0, AppUtils.chooseMode("123456", 0, 0))
            assertEquals(2, AppUtils.chooseMode("abcdef", 0, 0))
            assertEquals(4, AppUtils.chooseMode("ab", 2, 4))
        }

        @Test
        fun reflectionHelpers() {
            val length = String::class.java.getMethod("length")
            assertEquals(String::class.java, AppUtils.loadClass("java.lang.String"))
            assertNull(AppUtils.loadClass("no.such.Type"))
            assertEquals(length, AppUtils.getDeclaredMethodOrNull(String::class.java, "length"))
            assertNull(AppUtils.getDeclaredMethodOrNull(String::class.java, "nope"))
            assertNotNull(AppUtils.getMethodOrNull(String::class.java, "hashCode"))
            assertNull(AppUtils.getMethodOrNull(String::class.java, "nope"))
            assertEquals(3, AppUtils.invokeSafely(String::class.java, length, "abc"))
            AppUtils.throwIfNotEmpty(emptyList<Throwable>())
            // An IllegalStateException in the list comes out as an IllegalStateException.
            assertThrows(IllegalStateException::class.java) { AppUtils.throwIfNotEmpty(listOf(IllegalStateException())) }

            // A receiver of the wrong type is reported, which disables every helper.
            assertNull(AppUtils.invokeSafely(String::class.java, length, 5))
            assertTrue(CrashGuard.isDisabled(AppUtils::class.java))
            // Now even valid lookups give null, so this block must stay last in the method.
            assertNull(AppUtils.loadClass("java.lang.String"))
            assertNull(AppUtils.getMethodOrNull(String::class.java, "hashCode"))
            assertNull(AppUtils.invokeSafely(String::class.java, length, "abc"))
        }
    }

    @RunWith(RobolectricTestRunner::class)
    class OnAndroid {
        @After
        fun tearDown() = stopKoin()

        @Test
        fun preferences() {
            with(AppUtils) {
                // Values are stored by their type; a Double has no SharedPreferences setter and is
                // rejected.
                PreferenceStore.putPreference("s", "x")
                PreferenceStore.putPreference("i", 1)
                PreferenceStore.putPreference("l", 2L)
                PreferenceStore.putPreference("f", 3f)
                PreferenceStore.putPreference("b", true)
                assertThrows(IllegalArgumentException::class.java) { PreferenceStore.putPreference("d", 4.0) }
                assertEquals("x", PreferenceStore.getPreference("s", "d"))
                assertEquals("d", PreferenceStore.getPreference("missing", "d"))
            }
            val prefs = PreferenceStore.preferences()
            // Each value reads back through its own typed getter, and the rejected key is absent.
            assertEquals(listOf(1, 2L, 3f, true), listOf(prefs.getInt("i", 0), prefs.getLong("l", 0), prefs.getFloat("f", 0f), prefs.getBoolean("b", false)))
            assertFalse(prefs.contains("d"))
        }

        @Test
        fun smallHelpers() {
            val empty = BoxedState(null)
            // A box holding a value is unwrapped, a box holding null comes back as the same box,
            // and anything else passes through unchanged.
            assertEquals("a", AppUtils.unboxState(BoxedState("a")))
            assertSame(empty, AppUtils.unboxState(empty))
            assertEquals(5, AppUtils.unboxState(5))

            val bits = BooleanArray(6)
            // Starting at index 1, runs of 2 and 3 are written alternately, beginning with true:
            // indices 1 to 2 become true and 3 to 5 false, and 5 is the number of cells written.
            assertEquals(5, AppUtils.fillRuns(bits, 1, intArrayOf(2, 3), true))
            assertEquals(listOf(false, true, true, false, false, false), bits.toList())

            // 6 wide, 5 high, row 0 all ones: every row is one run of 6, every column a 1 and a run of 4.
            val grid = ByteGrid(6, 5, Array(5) { ByteArray(6) })
            grid.bytes[0].fill(1)
            // A horizontal run of 6 scores 4, and five rows give 20; the columns' runs of 1 and 4
            // score nothing.
            assertEquals(20, AppUtils.countRunPenalty(grid, true))
            assertEquals(0, AppUtils.countRunPenalty(grid, false))

            val diff = AppUtils.computeDiff(object : DiffInput {
                val old = "abcd"
                val new = "acd"
                override fun oldLength() = old.length
                override fun newLength() = new.length
                override fun equalAt(x: Int, y: Int) = old[x] == new[y]
            })
            // "a" matches at old 0 and new 0 for a length of 1, and "cd" matches at old 2 and new
            // 1 for a length of 2; "b" at old 1 has no match, so it counts as removed.
            assertEquals(listOf(DiffOp(0, 0, 1), DiffOp(2, 1, 2)), diff.diagonals)

            AppUtils.checkProvided(1)
            assertThrows(NullPointerException::class.java) { AppUtils.checkProvided(null) }
            val uuid = AppUtils.randomUuid()
            // The id survives a round trip through UUID in its canonical form, and two calls give
            // different ids.
            assertEquals(uuid, UUID.fromString(uuid).toString())
            assertNotEquals(uuid, AppUtils.randomUuid())
            val error = assertThrows(IllegalArgumentException::class.java) { AppUtils.throwIllegalChar('\u00e9') }
            // The message shows the character and then its code as four hex digits.
            assertEquals("Illegal character: \u00e9 (0x00e9)", error.message)

            val prefs = AppUtils.firebasePreferences(RuntimeEnvironment.getApplication())!!
            prefs.edit().putString("k", "v").commit()
            // The returned preferences are the file "com.google.firebase.messaging", so a value
            // committed through them shows up through getSharedPreferences.
            assertEquals("v", RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.messaging", 0).getString("k", null))
        }

        @Test
        fun callbackKinds() {
            val events = ArrayList<Any>()
            val listener = object : AdEventListener, StateListener {
                override fun onAdFailedToLoad(error: LoadAdError) { events.add(error) }
                override fun onAdFailedToShow(error: AdError) { events.add(error) }
                override fun onBannerLoaded(view: ViewGroup) { events.add(view) }
                override fun onInterstitialLoaded(ad: InterstitialAd) { events.add(ad) }
                override fun onRewardedLoaded(ad: RewardedAd) { events.add(ad) }
                override fun onNativeLoaded(ad: NativeAd) { events.add(ad) }
                override fun onEvent(event: StateEvent) { events.add(event) }
                override fun onError(failure: StateFailure) { events.add(failure) }
            }
            val context = RuntimeEnvironment.getApplication()
            val captured = listOf(LoadAdError(3, "no fill"), AdError(1, "x"), FrameLayout(context), InterstitialAd(), RewardedAd(), NativeAd(), StateEvent(), StateFailure())
            for ((i, value) in captured.withIndex()) {
                // The first six values use kinds 8 to 13 and the last two use kinds 5 and 6; each
                // kind calls the listener method for its type, so events end up matching captured
                // in order.
                CallbackLambda(value, if (i < 6) 8 + i else i - 1)(listener)
            }
            assertEquals(captured, events)

            val failing = FileDataStore(File("failing.db"))
            val done = FileDataStore(File("done.db"))
            assertTrue(failing.file.absolutePath in FileDataStore.activeFiles)
            val error = Exception()
            // Kind 0 ends a store: an error becomes a FinalState holding that error, null leaves
            // the flow at null, and both files leave activeFiles.
            CallbackLambda(failing, 0)(error)
            CallbackLambda(done, 0)(null)
            assertSame(error, (failing.downstreamFlow.value as FinalState).error)
            assertNull(done.downstreamFlow.value)
            assertFalse(failing.file.absolutePath in FileDataStore.activeFiles || done.file.absolutePath in FileDataStore.activeFiles)

            val handle = CompletionHandle()
            // Kind 25 releases the handle and kind 26 cancels the token source.
            CallbackLambda(handle, 25)(null)
            assertTrue(handle.released)
            val tokens = CancellationTokenSource()
            CallbackLambda(tokens, 26)(null)
            assertTrue(tokens.token.isCancellationRequested)

            val named = View(context)
            ViewCompat.setTransitionName(named, "a")
            // Kind 1 checks a map entry's view against the listed transition names: the view named
            // "a" matches and the unnamed one does not.
            assertEquals(listOf(true, false), listOf(named, View(context)).map { CallbackLambda(listOf("a"), 1)(mapOf(1 to it).entries.first()) })

            val pack = Pack(setOf("w"), mapOf("a" to Pack.Group(listOf("x", "y"))), listOf("z"))
            // Kind 2 returns true only for a name found in none of the set, the groups or the
            // list, which here is "q".
            assertEquals(listOf(true, false, false, false), listOf("q", "x", "z", "w").map { CallbackLambda(pack, 2)(it) })

            val owner = EntryOwner()
            val entry = StackEntry()
            // Kind 3 wraps the owner and the entry into one EntryHolder.
            val holder = CallbackLambda(owner, 3)(entry) as EntryHolder
            assertSame(owner, holder.owner)
            assertSame(entry, holder.entry)

            val repository = OptionRepository()
            val plain = OptionController("me", OptionController.Target("color", "1", null), repository)
            val tagged = OptionController("me", OptionController.Target("color", "2", "t"), repository)
            // Kind 4 stores an enabled option once per target, however often it runs, keyed by id
            // or by tag; a disabled option stores nothing.
            for (controller in listOf(plain, plain, tagged, tagged)) CallbackLambda(controller, 4)(Option(true, "red"))
            CallbackLambda(OptionController("me", OptionController.Target("color", "3", null), repository), 4)(Option(false, "red"))
            assertEquals(listOf(OptionRepository.Row("me", "1", null, "color", "red")), repository.find("color", "1"))
            assertEquals(1, repository.findByTag("color", "2", "t").size)
            assertTrue(repository.find("color", "3").isEmpty())

            val seen = ArrayList<Any?>()
            lateinit var machine: StateMachine
            machine = StateMachine("test") { seen.add(it); seen.add(machine.stateFlow.value) }
            val state = MachineState()
            CallbackLambda(machine, 7)(state)
            // The callback sees the new state while stateFlow still holds null, so kind 7 calls it
            // before setting the value.
            assertEquals(listOf(state, null), seen)
            assertSame(state, machine.stateFlow.value)

            val settings = ConfigSettingsBuilder()
            val initial = settings.minimumFetchInterval
            CallbackLambda(RemoteConfigDefaults(null), 15)(settings)
            assertEquals(initial, settings.minimumFetchInterval)
            CallbackLambda(RemoteConfigDefaults(0), 15)(settings)
            assertEquals(0L, settings.minimumFetchInterval)
            // Kind 15 leaves the interval alone for null, sets it to 0 for 0 and rejects a
            // negative value.
            assertThrows(IllegalArgumentException::class.java) { CallbackLambda(RemoteConfigDefaults(-1), 15)(settings) }

            val marker = Marker()
            val polymorphic = buildClassSerialDescriptor("P") { CallbackLambda(PolymorphicTypeSerializer(Any::class, listOf(marker)), 27)(this) }
            // Kind 27 adds a "type" element and a polymorphic "value" element along with the given
            // annotations, kind 29 adds only the annotations, and kind 28 formats an element as
            // its name and serial name.
            assertEquals(listOf("type", "value"), (0..1).map { polymorphic.getElementName(it) })
            assertEquals("kotlinx.serialization.Polymorphic<Any>", polymorphic.getElementDescriptor(1).serialName)
            assertEquals(listOf(marker), polymorphic.annotations)
            assertEquals(listOf(marker), buildClassSerialDescriptor("O") { CallbackLambda(ObjectTypeSerializer(listOf(marker)), 29)(this) }.annotations)
            assertEquals("id: kotlin.Int", CallbackLambda(GeneratedDescriptor(listOf("id"), listOf(Int.serializer().descriptor)), 28)(0))
        }
    }

    /**
     * Instances of it serve as the annotation values compared above.
     */
    private annotation class Marker
}
