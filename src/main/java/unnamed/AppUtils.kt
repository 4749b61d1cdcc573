/*
 * Collects unrelated static and abstract helpers that share only the AppUtils companion. encode
 * turns the on/off modules from a subclass's encodeBits into full-height vertical bars in a
 * BitGrid. chooseMode uses roundCostsAndMin to pick one of six text modes from per-character
 * costs, and countRunPenalty scores runs of equal bytes in a ByteGrid. computeDiff runs a
 * stack-based Myers diff over a DiffInput, and the reflection helpers return null rather than
 * throw, skipping all work while CrashGuard reports the class disabled. The rest read and write
 * preferences, format errors and build the language picker list with the device language moved
 * near the top.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import android.os.LocaleList
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.data.model.LanguageModel
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Collections
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Subclasses supply encodeBits, and may override defaultMargin, for encode; the other abstract
 * members are left for subclasses to implement.
 */
abstract class AppUtils : CodeWriter, Sealable {

    /**
     * Margin, counted in modules, that encode uses when hints is null or has no MARGIN entry.
     */
    open fun defaultMargin(): Int = 10

    /**
     * Scales the module pattern so each module becomes `multiple` pixels wide and centres it
     * horizontally; zero width or height is allowed and just means the smallest possible output.
     */
    override fun encode(
        contents: String,
        format: Int,
        width: Int,
        height: Int,
        hints: Map<EncodeOption, *>?
    ): BitGrid? {
        // Empty contents are rejected before encodeBits is called.
        if (contents.isEmpty()) {
            throw IllegalArgumentException("Found empty contents")
        }
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height)
        }
        // A MARGIN hint is read through toString().toInt(), so a stored null or a non-integer
        // value throws NumberFormatException.
        val margin = if (hints == null || !hints.containsKey(EncodeOption.MARGIN)) defaultMargin() else (hints[EncodeOption.MARGIN].toString()).toInt()
        val bits = encodeBits(contents)
        val inputWidth = bits.size
        // Example: 20 modules with the default margin 10 give codeWidth 30; a requested width of
        // 100 gives outputWidth 100, multiple 3 and leftPadding (100 - 60) / 2 = 20.
        val codeWidth = inputWidth + margin
        val outputWidth = Math.max(width, codeWidth)
        // Height is at least 1, so a requested height of 0 still yields a one-row grid.
        val outputHeight = Math.max(1, height)
        // Integer division; when width is below codeWidth, outputWidth equals codeWidth and
        // multiple is 1. If encodeBits returns an empty array and the margin is 0, codeWidth is 0
        // and this throws ArithmeticException.
        val multiple = outputWidth / codeWidth
        // The margin is never drawn explicitly: whatever width the scaled modules leave over is
        // split evenly, so the quiet zone may exceed the margin.
        val leftPadding = (outputWidth - (inputWidth * multiple)) / 2
        val output = BitGrid(outputWidth, outputHeight)
        var x = 0
        val len = bits.size
        var outputX = leftPadding
        while (x < len) {
            // Only true modules are filled, each as a full-height column; outputX advances by
            // multiple either way.
            if (bits[x]) {
                output.fillRegion(outputX, 0, multiple, outputHeight)
            }
            x++
            outputX += multiple
        }
        return output
    }

    abstract fun acceptsClass(type: Class<*>): Boolean

    abstract fun setVersion(version: Int)

    abstract fun applyTypeface(typeface: Typeface, bold: Boolean)

    abstract fun setNext(node: WaiterNode, next: WaiterNode?)

    abstract fun setThread(node: WaiterNode, thread: Thread?)

    abstract fun compareAndSetList(target: AtomicTarget, expect: ListNode?, update: ListNode?): Boolean

    abstract fun compareAndSetValue(target: AtomicTarget, expect: Any?, update: Any?): Boolean

    abstract fun compareAndSetNodes(target: AtomicTarget, expect: WaiterNode?, update: WaiterNode?): Boolean

    /**
     * Each element is one module; encode draws a bar for every true entry and sizes the output
     * from the array length.
     */
    abstract fun encodeBits(contents: String): BooleanArray

    abstract fun accessorFor(type: Class<*>, field: Field): Method?

    abstract fun constructorFor(type: Class<*>): Constructor<*>?

    abstract fun buildPath(size: Float, fraction: Float, path: PathBuilder)

    abstract fun enumNames(clazz: Class<*>): Array<String?>?


    companion object {

        // Per-character costs that chooseMode adds to modes 3, 4 and 5, and LOWER_COST to modes 1
        // and 2, where it is also divided by 4 or 2.
        private const val ALPHA_NUMERIC_COST = 0.6666667f

        private const val COMMA_COST = 3.3333333f

        private const val DOT_COST = 4.3333335f

        private const val LOWER_COST = 2.6666667f

        private const val PUNCT_CS_COST = 4.25f

        private const val PUNCT_SC_COST = 3.25f

        private const val UPPER_COST = 1.0f

        // Mutable static field; it starts null.
        @JvmField
        var names: Array<String>? = null

        // Shared comparator that computeDiff uses to sort its collected DiffOps before building
        // the DiffOutput.
        @JvmField
        val diagonalComparator = DiagonalComparator(0)

        // Each CompletionState is a single shared instance created once when the companion
        // initializes; @JvmField exposes these as plain static fields.
        @JvmField
        val completingAlready: CompletionState = CompletionState("COMPLETING_ALREADY", 2)

        @JvmField
        val completingWaitingChildren: CompletionState = CompletionState("COMPLETING_WAITING_CHILDREN", 2)

        @JvmField
        val completingRetry: CompletionState = CompletionState("COMPLETING_RETRY", 2)

        @JvmField
        val tooLateToCancel: CompletionState = CompletionState("TOO_LATE_TO_CANCEL", 2)

        @JvmField
        val sealedState: CompletionState = CompletionState("SEALED", 2)

        // Shared BooleanFlag instances for false and true.
        @JvmField
        val falseFlag: BooleanFlag = BooleanFlag(false)

        @JvmField
        val trueFlag: BooleanFlag = BooleanFlag(true)

        @JvmField
        val defaultHolder: IntHolder = IntHolder(2)

        @JvmStatic
        fun isDigit(c: Char): Boolean {
            // Only ASCII digits count; other Unicode digits return false.
            return c in '0'..'9'
        }

        @JvmStatic
        fun isExtendedASCII(c: Char): Boolean {
            // Inclusive range 0x80 to 0xFF, the upper half of Latin-1.
            return c in '\u0080'..'\u00FF'
        }

        @JvmStatic
        fun dotOrSpaceOrAlphaNumericOrCarriageReturn(c: Char): Boolean {
            // The accepted set is carriage return, '*', '>', space, ASCII digits and ASCII
            // uppercase letters.
            return (c == '\r' || c == '*' || c == '>' || c == ' ' || c in '0'..'9' || c in 'A'..'Z')
        }

        // Looks ahead from startPos and picks the cheapest of six encoding modes
        @JvmStatic
        fun chooseMode(content: String, startPos: Int, currentMode: Int): Int {
            // At or past the end of content the current mode is kept.
            if (startPos >= content.length) {
                return currentMode
            }
            // Initial cost vector: mode 0 starts free and every other mode pays a switch cost,
            // which is doubled when not currently in mode 0. The current mode's own entry is then
            // zeroed, so with currentMode 3 the vector is [1, 2, 2, 0, 2, 2.25].
            val charWidths = if (currentMode == 0) {
                floatArrayOf(0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.25f)
            } else {
                floatArrayOf(1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.25f)
            }
            charWidths[currentMode] = 0.0f

            var charCount = 0
            // Each pass adds one character's cost to all six modes, and the loop ends only through
            // a return, either at end of input or once a mode clearly wins.
            while (true) {
                val position = startPos + charCount
                if (position == content.length) {
                    // End of input: mode 0 wins any tie for the lowest rounded cost; modes 5, 4, 2
                    // and 3, in that order, win only as the single cheapest, and mode 1 takes
                    // everything else.
                    val widthCounts = ByteArray(6)
                    val widths = IntArray(6)
                    val minWidth = roundCostsAndMin(charWidths, widths, widthCounts)
                    val minCount = widthCounts.sum()
                    return if (widths[0] == minWidth) {
                        0
                    } else if (minCount == 1 && widthCounts[5] > 0) {
                        5
                    } else if (minCount == 1 && widthCounts[4] > 0) {
                        4
                    } else if (minCount == 1 && widthCounts[2] > 0) {
                        2
                    } else if (minCount == 1 && widthCounts[3] > 0) {
                        3
                    } else {
                        1
                    }
                }
                val c = content[position]
                charCount += 1
                // Digits cost half a unit in mode 0; other characters first round a pending half
                // up. Example: "1A" from 0 gives 0.5, then ceil to 1 and add 1, for 2.
                if (isDigit(c)) {
                    charWidths[0] = (charWidths[0] + 0.5f)
                } else if (isExtendedASCII(c)) {
                    charWidths[0] = Math.ceil(charWidths[0].toDouble()).toFloat()
                    charWidths[0] = (charWidths[0] + 2.0f)
                } else {
                    charWidths[0] = Math.ceil(charWidths[0].toDouble()).toFloat()
                    charWidths[0] = (charWidths[0] + 1.0f)
                }
                // Modes 1 and 2 mirror each other: the cheap quarter cost covers space, digits and
                // uppercase in mode 1 but space, digits and lowercase in mode 2.
                if (c == ' ' || c in '0'..'9' || c in 'A'..'Z') {
                    charWidths[1] = (charWidths[1] + (LOWER_COST / 4.0f))
                } else if (isExtendedASCII(c)) {
                    charWidths[1] = (charWidths[1] + LOWER_COST)
                } else {
                    charWidths[1] = (charWidths[1] + (LOWER_COST / 2.0f))
                }
                if (c == ' ' || c in '0'..'9' || c in 'a'..'z') {
                    charWidths[2] = (charWidths[2] + (LOWER_COST / 4.0f))
                } else if (isExtendedASCII(c)) {
                    charWidths[2] = (charWidths[2] + LOWER_COST)
                } else {
                    charWidths[2] = (charWidths[2] + (LOWER_COST / 2.0f))
                }
                if (dotOrSpaceOrAlphaNumericOrCarriageReturn(c)) {
                    charWidths[3] = (charWidths[3] + ALPHA_NUMERIC_COST)
                } else if (isExtendedASCII(c)) {
                    charWidths[3] = (charWidths[3] + DOT_COST)
                } else {
                    charWidths[3] = (charWidths[3] + COMMA_COST)
                }
                // ' '..'^' is the ASCII run from space through '^', which includes digits and
                // uppercase but not lowercase.
                if (c in ' '..'^') {
                    charWidths[4] = (charWidths[4] + 0.75f)
                } else if (isExtendedASCII(c)) {
                    charWidths[4] = (charWidths[4] + PUNCT_CS_COST)
                } else {
                    charWidths[4] = (charWidths[4] + PUNCT_SC_COST)
                }
                charWidths[5] = charWidths[5] + UPPER_COST
                // A decision is attempted only after at least four characters. Example: "12345"
                // from mode 0 gives rounded costs [2, 4, 4, 4, 4, 6] after four digits, so 0 is
                // returned.
                if (charCount >= 4) {
                    val widths = IntArray(6)
                    val counts = ByteArray(6)
                    roundCostsAndMin(charWidths, widths, counts)
                    val count = counts.sum()
                    // Mode 0 must be strictly cheaper than all five others to be chosen early.
                    if (widths[0] < widths[5] && widths[0] < widths[1] && widths[0] < widths[2] && widths[0] < widths[3] && widths[0] < widths[4]) {
                        return 0
                    }
                    // This branch runs while mode 5 is no cheaper than mode 0 and some mode from 1
                    // to 4 shares the minimum; otherwise mode 5 is returned at once.
                    if (widths[5] >= widths[0] && counts[1] + counts[2] + counts[3] + counts[4] != 0) {
                        if (count == 1 && counts[4] > 0) {
                            return 4
                        }
                        if (count == 1 && counts[2] > 0) {
                            return 2
                        }
                        if (count == 1 && counts[3] > 0) {
                            return 3
                        }
                        // Mode 1 needs a lead of more than one full unit over modes 0, 5, 4 and 2
                        // before it is considered.
                        if (widths[1] + 1 < widths[0] && widths[1] + 1 < widths[5] && widths[1] + 1 < widths[4] && widths[1] + 1 < widths[2]) {
                            if (widths[1] < widths[3]) {
                                return 1
                            }
                            if (widths[1] == widths[3]) {
                                // When modes 1 and 3 tie, the rest of the string from startPos +
                                // charCount + 1 is scanned. '\r', '*' or '>' seen before any
                                // character outside the mode-3 set selects 3; otherwise 1.
                                for (i in startPos + charCount + 1 until content.length) {
                                    val ch = content[i]
                                    if (ch == '\r' || ch == '*' || ch == '>') {
                                        return 3
                                    }
                                    if (!dotOrSpaceOrAlphaNumericOrCarriageReturn(ch)) {
                                        break
                                    }
                                }
                                return 1
                            }
                        }
                    } else {
                        return 5
                    }
                }
            }
        }

        @JvmStatic
        fun PreferenceStore.putPreference(key: String, value: Any?) {
            // Every call opens its own editor on the store's preferences and writes a single key.
            val editor = PreferenceStore.preferences().edit()
            // A null value matches no branch and falls to the else case, so it throws instead of
            // clearing the key.
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> throw IllegalArgumentException("Unsupported data type")
            }
            // Reached only after a supported type was put; apply commits in memory at once and
            // writes to disk asynchronously.
            editor.apply()
        }

        // Returns the boxed content of a BoxedState, or the value itself
        @JvmStatic
        fun unboxState(value: Any?): Any? {
            // A BoxedState whose content is null is returned as is, since the elvis operator falls
            // back to the original value.
            val box = value as? BoxedState
            return box?.content ?: value
        }

        @JvmStatic
        fun fillRuns(target: BooleanArray, startIndex: Int, runs: IntArray, color: Boolean): Int {
            // Writes alternating runs starting with color and returns their total length. Example:
            // runs [2, 1, 3], color true, start 5 sets indices 5–6 true, 7 false, 8–10 true and
            // returns 6. A target that is too short throws ArrayIndexOutOfBoundsException partway
            // through.
            var pos = startIndex
            var isWhite = color
            var totalRun = 0
            for (runLength in runs) {
                for (i in 0 until runLength) {
                    target[pos] = isWhite
                    pos += 1
                }
                totalRun += runLength
                isWhite = !isWhite
            }
            return totalRun
        }

        @JvmStatic
        fun countRunPenalty(matrix: ByteGrid, isHorizontal: Boolean): Int {
            // Horizontal mode walks rows as bytes[row][column]; vertical mode swaps the loops to
            // walk columns.
            val xLen = if (isHorizontal) matrix.height else matrix.width
            val yLen = if (isHorizontal) matrix.width else matrix.height
            @Suppress("UNCHECKED_CAST")
            val matrixData = matrix.bytes as Array<ByteArray>
            var penalty = 0
            var x = 0
            while (x < xLen) {
                // Starting at -1 makes the first cell of each line open a new run, since runLength
                // begins at 0.
                var runValue: Byte = -1
                var runLength = 0
                for (y in 0 until yLen) {
                    val nextValue = if (isHorizontal) matrixData[x][y] else matrixData[y][x]
                    if (nextValue == runValue) {
                        runLength += 1
                    } else {
                        // A run of length n ≥ 5 adds n - 2, so a run of 5 adds 3 and a run of 7
                        // adds 5; shorter runs add nothing.
                        if (runLength >= 5) {
                            penalty += runLength - 2
                        }
                        runLength = 1
                        runValue = nextValue
                    }
                }
                // The run still open at the end of a line is scored here, since the loop body
                // scores a run only when it ends.
                if (runLength >= 5) {
                    penalty = penalty + runLength - 2
                }
                x += 1
            }
            return penalty
        }

        // Myers diff: splits ranges at middle snakes found by forward and backward searches
        @JvmStatic
        fun computeDiff(diffInput: DiffInput): DiffOutput {
            val oldSize = diffInput.oldLength()
            val newSize = diffInput.newLength()
            val diagonals = ArrayList<DiffOp>()
            val stack = ArrayList<DiffRange>()
            val rangePool = ArrayList<DiffRange>()
            val initialRange = DiffRange()
            initialRange.oldStart = 0
            initialRange.oldEnd = oldSize
            initialRange.newStart = 0
            initialRange.newEnd = newSize
            stack.add(initialRange)
            // forwardK and backwardK are sized for the full input and shared by every subrange,
            // whose own depth bound never exceeds maxDepth. Index center + k stores the furthest x
            // reached on diagonal k = x - y (relative to the range start).
            val maxDepth = (oldSize + newSize + 1) / 2
            val offset = maxDepth * 2 + 1
            val forwardK = IntArray(offset)
            val backwardK = IntArray(offset)
            val center = maxDepth
            // Ranges are processed last in, first out; each found snake splits its range into a
            // left and a right part pushed back onto the stack.
            while (!stack.isEmpty()) {
                var snake: DiffSnake? = null
                val range = stack.removeAt(stack.size - 1)
                // A range with either side empty has no common elements, so it produces no snake
                // and goes to the pool.
                if (range.oldLength() >= 1 && range.newLength() >= 1) {
                    val max = (range.oldLength() + range.newLength() + 1) / 2
                    // Seeding the slot of diagonal 1 lets depth 0 start at oldStart going forward
                    // and at oldEnd going backward.
                    forwardK[center + 1] = range.oldStart
                    backwardK[center + 1] = range.oldEnd
                    var depth = 0
                    snakeFound@ while (depth < max) {
                        val delta = range.oldLength() - range.newLength()
                        // With an odd length difference the paths can only meet after a forward
                        // step, and with an even one after a backward step, so the overlap is
                        // checked in one pass only.
                        val checkInForward = Math.abs(delta) % 2 == 1
                        var forwardKOffset = -depth
                        while (forwardKOffset <= depth) {
                            val startX: Int
                            var x: Int
                            // Choose between stepping down from diagonal k+1 (x unchanged) and
                            // stepping right from k-1 (x + 1), taking whichever reaches further;
                            // the edge diagonals have only one choice.
                            if (forwardKOffset != -depth && (forwardKOffset == depth || forwardK[center + forwardKOffset + 1] <= forwardK[(center + forwardKOffset) - 1])) {
                                startX = forwardK[(center + forwardKOffset) - 1]
                                x = startX + 1
                            } else {
                                startX = forwardK[center + forwardKOffset + 1]
                                x = startX
                            }
                            // y follows from x and the diagonal: y = newStart + (x - oldStart) -
                            // k.
                            var y = (range.newStart + (x - range.oldStart)) - forwardKOffset
                            // startY records the point before the single insert or delete step,
                            // except at depth 0 or when x already moved right.
                            val startY = if (depth == 0 || x != startX) y else y - 1
                            // Slide along equal elements; this diagonal run is the snake.
                            while (x < range.oldEnd && y < range.newEnd && diffInput.equalAt(x, y)) {
                                x++
                                y++
                            }
                            forwardK[center + forwardKOffset] = x
                            // Overlap: the backward path on the matching diagonal delta - k has
                            // already reached x or less, so this forward path meets it and this is
                            // the middle snake.
                            if (checkInForward && delta - forwardKOffset in (-depth + 1)..(depth - 1) && backwardK[center + delta - forwardKOffset] <= x) {
                                val forwardSnake = DiffSnake()
                                forwardSnake.startX = startX
                                forwardSnake.startY = startY
                                forwardSnake.endX = x
                                forwardSnake.endY = y
                                forwardSnake.reverse = false
                                snake = forwardSnake
                                break@snakeFound
                            }
                            forwardKOffset += 2
                        }
                        val deltaForBackward = range.oldLength() - range.newLength()
                        val checkInBackward = deltaForBackward % 2 == 0
                        var backwardKOffset = -depth
                        backwardFound@ while (backwardKOffset <= depth) {
                            val backwardStartX: Int
                            var backwardX: Int
                            // Backward mirror of the forward choice: move left from diagonal k-1
                            // when it is further back (smaller x), otherwise stay on k+1's x.
                            if (backwardKOffset != -depth && (backwardKOffset == depth || backwardK[center + backwardKOffset + 1] >= backwardK[(center + backwardKOffset) - 1])) {
                                backwardStartX = backwardK[(center + backwardKOffset) - 1]
                                backwardX = backwardStartX - 1
                            } else {
                                backwardStartX = backwardK[center + backwardKOffset + 1]
                                backwardX = backwardStartX
                            }
                            // y is measured back from the range end: newEnd - ((oldEnd - x) - k).
                            var backwardY = range.newEnd - ((range.oldEnd - backwardX) - backwardKOffset)
                            val backwardStartY = if (depth == 0 || backwardX != backwardStartX) backwardY else backwardY + 1
                            while (backwardX > range.oldStart && backwardY > range.newStart && diffInput.equalAt(backwardX - 1, backwardY - 1)) {
                                backwardX--
                                backwardY--
                            }
                            backwardK[center + backwardKOffset] = backwardX
                            // The backward overlap accepts the full [-depth, depth] window, unlike
                            // the forward check's narrower one.
                            if (checkInBackward && deltaForBackward - backwardKOffset in (-depth)..depth && forwardK[center + deltaForBackward - backwardKOffset] >= backwardX) {
                                val backwardSnake = DiffSnake()
                                backwardSnake.startX = backwardX
                                backwardSnake.startY = backwardY
                                backwardSnake.endX = backwardStartX
                                backwardSnake.endY = backwardStartY
                                backwardSnake.reverse = true
                                snake = backwardSnake
                                break@backwardFound
                            }
                            backwardKOffset += 2
                        }
                        // A backward hit only breaks the inner loop, so the outer search is ended
                        // here too.
                        if (snake != null) {
                            break@snakeFound
                        }
                        depth++
                    }
                }
                if (snake != null) {
                    if (snake.size() > 0) {
                        // A non-diagonal forward snake begins with its one insert or delete step,
                        // so its matching run starts one further in y or in x; a reverse snake's
                        // extra step is at its end, so its start is kept. Pure diagonals use their
                        // x length.
                        diagonals.add(if (snake.endY - snake.startY != snake.endX - snake.startX) if (snake.reverse) DiffOp(snake.startX, snake.startY, snake.size()) else if (snake.endY - snake.startY > snake.endX - snake.startX) DiffOp(snake.startX, snake.startY + 1, snake.size()) else DiffOp(snake.startX + 1, snake.startY, snake.size()) else DiffOp(snake.startX, snake.startY, snake.endX - snake.startX))
                    }
                    // DiffRange objects are recycled through rangePool to avoid allocating one per
                    // split.
                    val leftRange = if (rangePool.isEmpty()) DiffRange() else rangePool.removeAt(rangePool.size - 1)
                    leftRange.oldStart = range.oldStart
                    leftRange.newStart = range.newStart
                    leftRange.oldEnd = snake.startX
                    leftRange.newEnd = snake.startY
                    stack.add(leftRange)
                    // The popped range is reused as the right part, from the snake's end to the
                    // original end.
                    range.oldStart = snake.endX
                    range.newStart = snake.endY
                    stack.add(range)
                } else {
                    rangePool.add(range)
                }
            }
            // Diagonals are collected in stack order, so they must be sorted before building the
            // output; the working K arrays travel along in the DiffOutput.
            Collections.sort(diagonals, diagonalComparator)
            return DiffOutput(diffInput, diagonals, forwardK, backwardK)
        }

        @JvmStatic
        fun checkProvided(arg: Any?) {
            // Only null is rejected; any other value passes.
            if (arg == null) {
                throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }

        @JvmStatic
        fun roundCostsAndMin(costVec: FloatArray, costArray: IntArray, countArray: ByteArray): Int {
            // Example: costs [2.0, 3.1, 2.0, 4.0, 5.0, 6.0] round to [2, 4, 2, 4, 5, 6] and return
            // 2, with countArray 1 at indices 0 and 2. A lower cost clears earlier marks, so each
            // entry is 0 or 1 and their sum is the number of tied modes. All three arrays need at
            // least six entries.
            var minCost = Int.MAX_VALUE
            Arrays.fill(countArray, 0.toByte())
            var index = 0
            while (index < 6) {
                costArray[index] = Math.ceil(costVec[index].toDouble()).toInt()
                if (minCost > costArray[index]) {
                    minCost = costArray[index]
                    Arrays.fill(countArray, 0.toByte())
                }
                if (minCost == costArray[index]) {
                    countArray[index] = (countArray[index] + 1).toByte()
                }
                index += 1
            }
            return minCost
        }

        @JvmStatic
        fun randomUuid(): String {
            return UUID.randomUUID().toString()
        }

        @JvmStatic
        fun loadClass(className: String): Class<*>? {
            // While CrashGuard reports this class disabled, the lookup is skipped and null
            // returned.
            if (CrashGuard.isDisabled(AppUtils::class.java)) return null
            return try {
                var clazz: Class<*>? = null
                try {
                    // Class.forName also initializes the class; an initializer failure is an Error
                    // that the outer catch reports.
                    clazz = Class.forName(className)
                } catch (e: ClassNotFoundException) {
                    // a missing class yields null
                }
                clazz
            } catch (throwable: Throwable) {
                CrashGuard.report(AppUtils::class.java, throwable)
                null
            }
        }

        @JvmStatic
        fun getDeclaredMethodOrNull(cls: Class<*>, methodName: String, vararg paramTypes: Class<*>?): Method? {
            if (CrashGuard.isDisabled(AppUtils::class.java)) return null
            return try {
                var m: Method? = null
                try {
                    // getDeclaredMethod finds methods of any visibility declared on cls itself but
                    // not inherited ones.
                    m = cls.getDeclaredMethod(methodName, *paramTypes)
                } catch (e: NoSuchMethodException) {
                    // a missing method yields null
                }
                m
            } catch (throwable: Throwable) {
                CrashGuard.report(AppUtils::class.java, throwable)
                null
            }
        }

        @JvmStatic
        fun throwIfNotEmpty(list: List<*>) {
            // Only the first element is passed to ThrowHelper.rethrow; if that call returns, a
            // NullPointerException is thrown, so a non-empty list never returns normally. An empty
            // list returns.
            val exceptionIterator = list.iterator()
            if (exceptionIterator.hasNext()) {
                ThrowHelper.rethrow(exceptionIterator.next())
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun getMethodOrNull(cls: Class<*>, methodName: String, vararg paramTypes: Class<*>?): Method? {
            if (CrashGuard.isDisabled(AppUtils::class.java)) return null
            return try {
                var m: Method? = null
                try {
                    // getMethod finds only public methods, including inherited ones, unlike
                    // getDeclaredMethodOrNull.
                    m = cls.getMethod(methodName, *paramTypes)
                } catch (e: NoSuchMethodException) {
                    // a missing method yields null
                }
                m
            } catch (throwable: Throwable) {
                CrashGuard.report(AppUtils::class.java, throwable)
                null
            }
        }

        @JvmStatic
        fun firebasePreferences(context: Context): SharedPreferences? {
            // Prefers the application context and falls back to the given one when it is null.
            var applicationContext = context.applicationContext
            if (applicationContext == null) {
                applicationContext = context
            }
            // MODE_PRIVATE limits the file to the calling app's user ID.
            return applicationContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun PreferenceStore.getPreference(key: String, defaultValue: String): String {
            // type is fixed to String::class, so the when selects the getString branch; a stored
            // null falls back to defaultValue.
            val type: KClass<*> = String::class
            return when (type) {
                String::class -> PreferenceStore.preferences().getString(key, defaultValue) ?: defaultValue
                Int::class -> PreferenceStore.preferences().getInt(key, (defaultValue as Any) as? Int ?: 0) as Any as String
                Long::class -> PreferenceStore.preferences().getLong(key, (defaultValue as Any) as? Long ?: 0L) as Any as String
                Float::class -> PreferenceStore.preferences().getFloat(key, (defaultValue as Any) as? Float ?: 0.0f) as Any as String
                Boolean::class -> PreferenceStore.preferences().getBoolean(key, (defaultValue as Any) as? Boolean ?: false) as Any as String
                else -> throw IllegalArgumentException("Unsupported data type")
            }
        }

        @JvmStatic
        fun throwIllegalChar(c: Char): Nothing {
            // Pads the hex code to four digits, so 'é' (0xE9) is shown as "0x00e9"; toHexString
            // gives lowercase letters.
            var hexRepresentation = Integer.toHexString(c.code)
            while (hexRepresentation.length < 4) {
                hexRepresentation = "0$hexRepresentation"
            }
            throw IllegalArgumentException("Illegal character: " + c + " (0x" + hexRepresentation + ')')
        }

        @JvmStatic
        fun invokeSafely(cls: Class<*>, m: Method, receiver: Any?, vararg args: Any?): Any? {
            if (CrashGuard.isDisabled(AppUtils::class.java)) return null
            return try {
                // A non-null receiver that is not an instance of cls throws ClassCastException in
                // cast, which the outer catch reports; null is passed through for static methods.
                val r: Any? = if (receiver != null) cls.cast(receiver) else receiver
                try {
                    // Access failures and exceptions thrown by the invoked method yield null
                    // without a report; other failures, such as wrong argument types, reach the
                    // outer catch.
                    m.invoke(r, *args)
                } catch (e: IllegalAccessException) {
                    null
                } catch (e: InvocationTargetException) {
                    null
                }
            } catch (throwable: Throwable) {
                CrashGuard.report(AppUtils::class.java, throwable)
                null
            }
        }

        @JvmStatic
        fun buildLanguageList(languageCode: String?): ArrayList<LanguageModel> {
            // The device language is the language part of the first system locale.
            val locales: LocaleList = Resources.getSystem().configuration.locales
            val deviceLanguage = locales.get(0).language
            // All 46 entries start unselected; their order is the order shown to the user apart
            // from the device-language move below.
            val languageList = arrayListOf(
                LanguageModel(R.drawable.ic_flag_uk, R.string.lang_english, "en", false),
                LanguageModel(R.drawable.ic_flag_india, R.string.lang_hindi, "hi", false),
                LanguageModel(R.drawable.ic_flag_france, R.string.lang_french, "fr", false),
                LanguageModel(R.drawable.icon_flag_spain, R.string.lang_spanish, "es", false),
                LanguageModel(R.drawable.ic_flag_portugal, R.string.lang_portuguese, "pt", false),
                LanguageModel(R.drawable.ic_flag_arab, R.string.lang_arabic, "ar", false),
                LanguageModel(R.drawable.ic_flag_bulgary, R.string.lang_bulgarian, "bg", false),
                LanguageModel(R.drawable.ic_flag_czech, R.string.lang_czech, "cs", false),
                LanguageModel(R.drawable.ic_flag_denmark, R.string.lang_danish, "da", false),
                LanguageModel(R.drawable.ic_flag_germany, R.string.lang_german, "de", false),
                LanguageModel(R.drawable.ic_flag_greek, R.string.lang_greek, "el", false),
                LanguageModel(R.drawable.ic_flag_iran, R.string.lang_farsi, "fa_rIR", false),
                LanguageModel(R.drawable.ic_flag_finland, R.string.lang_finnish, "fi", false),
                LanguageModel(R.drawable.ic_flag_filipino, R.string.lang_filipino, "fil", false),
                LanguageModel(R.drawable.ic_flag_india, R.string.lang_gujarati, "gu", false),
                LanguageModel(R.drawable.ic_flag_hungary, R.string.lang_hungarian, "hu", false),
                LanguageModel(R.drawable.ic_flag_indonesia, R.string.lang_indonesian, "in", false),
                LanguageModel(R.drawable.ic_flag_italy, R.string.lang_italian, "it", false),
                LanguageModel(R.drawable.ic_flag_israel, R.string.lang_hebrew, "iw", false),
                LanguageModel(R.drawable.ic_flag_japan, R.string.lang_japan, "ja", false),
                LanguageModel(R.drawable.ic_flag_india, R.string.lang_kannada, "kn", false),
                LanguageModel(R.drawable.ic_flag_south_korea, R.string.lang_korean, "ko", false),
                LanguageModel(R.drawable.ic_flag_india, R.string.lang_malayalam, "ml", false),
                LanguageModel(R.drawable.ic_flag_india, R.string.lang_marathi, "mr", false),
                LanguageModel(R.drawable.ic_flag_malaysia, R.string.lang_malay, "ms", false),
                LanguageModel(R.drawable.ic_flag_netherlands, R.string.lang_dutch, "nl", false),
                LanguageModel(R.drawable.ic_flag_pakistan, R.string.lang_punjab, "pa", false),
                LanguageModel(R.drawable.ic_flag_poland, R.string.lang_polish, "pl", false),
                LanguageModel(R.drawable.ic_flag_romania, R.string.lang_romanian, "ro", false),
                LanguageModel(R.drawable.ic_flag_russia, R.string.lang_russian, "ru", false),
                LanguageModel(R.drawable.ic_flag_serbia, R.string.lang_serbian, "sr", false),
                LanguageModel(R.drawable.ic_flag_sweden, R.string.lang_swedish, "sv", false),
                LanguageModel(R.drawable.ic_flag_india, R.string.lang_tamil, "ta", false),
                LanguageModel(R.drawable.ic_flag_india, R.string.lang_telugu, "te", false),
                LanguageModel(R.drawable.ic_flag_thailand, R.string.lang_thai, "th", false),
                LanguageModel(R.drawable.ic_flag_turkey, R.string.lang_turkish, "tr", false),
                LanguageModel(R.drawable.ic_flag_ukraine, R.string.lang_ukrainian, "uk", false),
                LanguageModel(R.drawable.ic_flag_pakistan, R.string.lang_urdu, "ur", false),
                LanguageModel(R.drawable.ic_flag_china, R.string.lang_simplified_Chinese, "zh", false),
                LanguageModel(R.drawable.ic_flag_taiwan, R.string.lang_traditional_Chinese, "zh_rTW", false),
                LanguageModel(R.drawable.ic_flag_vietnam, R.string.lang_vietnamese, "vi", false),
                LanguageModel(R.drawable.ic_flag_brazil, R.string.lang_brazil, "pt_BR", false),
                LanguageModel(R.drawable.ic_flag_mexico, R.string.lang_mexico, "es_MX", false),
                LanguageModel(R.drawable.ic_flag_pakistan, R.string.lang_pakistan, "ur_PK", false),
                LanguageModel(R.drawable.ic_flag_uae, R.string.lang_uae, "ar_AE", false),
                LanguageModel(R.drawable.ic_flag_arab, R.string.lang_arab, "ar_SA", false)
            )
            // Matches on the bare language code, so only the first entry with that exact code is
            // moved.
            val deviceLanguageModel = languageList.firstOrNull { it.languageCode == deviceLanguage }
            deviceLanguageModel?.let {
                languageList.remove(it)
                // After removal the list still has 45 entries, so index 2 is valid. Example:
                // German at index 9 moves to 2, pushing French to 3 while English and Hindi stay
                // at 0 and 1.
                languageList.add(2, it) // Moving the device language to the third position
            }
            // If languageCode is provided, mark the item with that code as selected
            if (languageCode != null) {
                // This runs after the reorder, so the index refers to the reordered list; only the
                // first match is replaced with a selected copy, and an unknown code leaves
                // everything unselected.
                val indexToUpdate = languageList.indexOfFirst { it.languageCode == languageCode }
                if (indexToUpdate >= 0) languageList[indexToUpdate] = languageList[indexToUpdate].copy(isSelected = true)
            }

            // Return the list with the updated isSelected property
            return languageList
        }

    }

}
