/*
 * Splits "12:34" at the colon into Pair(12, 34); malformed input throws.
 */
package label

fun String.parseIntPair(): Pair<Int, Int> {
    val parts = this.split(":")
    val vid = parts[0].toInt()
    val pid = parts[1].toInt()
    return Pair(vid, pid)
}
