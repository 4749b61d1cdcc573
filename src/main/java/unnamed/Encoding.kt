/*
 * Types for writing text as a two-dimensional code: a writer turns the contents into a BitGrid,
 * whose bits are stored row by row in one array.
 */
package unnamed

/** Writes [contents] as a grid of bits. */
interface CodeWriter {
    fun encode(contents: String, format: Int, width: Int, height: Int, hints: Map<EncodeOption, *>?): BitGrid?
}

/** Marks a class whose subclasses are fixed. */
interface Sealable

enum class EncodeOption { MARGIN }

/** A [width] x [height] grid of bits, all false at first. */
class BitGrid(private val width: Int, height: Int) {
    private val bits = BooleanArray(width * height)

    /** Sets every bit of the rectangle. */
    fun fillRegion(left: Int, top: Int, width: Int, height: Int) {
        for (y in top until top + height) {
            // Rows lie end to end at y * width + x, and fill's end is exclusive. For example, with
            // width 10, fillRegion(2, 1, 3, 2) sets bits 12 to 14 and 22 to 24. The rectangle must
            // lie inside the grid.
            bits.fill(true, y * this.width + left, y * this.width + left + width)
        }
    }

    operator fun get(x: Int, y: Int): Boolean = bits[y * width + x]
}

/** A grid of bytes; [bytes] holds its rows. */
class ByteGrid(val width: Int, val height: Int, val bytes: Array<ByteArray>)
