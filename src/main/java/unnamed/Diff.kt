/*
 * Data shapes for a sequence diff. The input compares items by index, ranges and snakes describe
 * work in progress, and the output lists matching diagonals, which DiagonalComparator orders.
 */
package unnamed

/** The two sequences that [AppUtils.computeDiff] compares, by index. */
interface DiffInput {
    fun oldLength(): Int
    fun newLength(): Int
    fun equalAt(x: Int, y: Int): Boolean
}

/** The result of a diff: the matching [diagonals] in order, and the search arrays it used. */
class DiffOutput(val input: DiffInput, val diagonals: List<DiffOp>, val forwardK: IntArray, val backwardK: IntArray)

/** [size] matching items from old index [x] and new index [y]. */
data class DiffOp(val x: Int, val y: Int, val size: Int)

/** A part of both sequences still to be compared. */
class DiffRange {
    var oldStart = 0
    var oldEnd = 0
    var newStart = 0
    var newEnd = 0

    fun oldLength(): Int = oldEnd - oldStart

    fun newLength(): Int = newEnd - newStart
}

/** A path from (startX, startY) to (endX, endY); [reverse] when the backward search found it. */
class DiffSnake {
    var startX = 0
    var startY = 0
    var endX = 0
    var endY = 0
    var reverse = false

    /**
     * Gives the diagonal part of the snake. For example, from (2,3) to (5,7) gives min(3,4) = 3
     * matching items.
     */
    fun size(): Int = Math.min(endX - startX, endY - startY)
}

/** Orders diagonals by x, then y; 0 is the only [kind]. */
class DiagonalComparator(kind: Int) : Comparator<DiffOp> {
    /**
     * size is not compared, so two diagonals at the same x and y compare as equal.
     */
    override fun compare(a: DiffOp, b: DiffOp): Int = compareValuesBy(a, b, DiffOp::x, DiffOp::y)
}
