/*
 * Keeps items in arrival order in a deque guarded by its own lock, so each call is atomic with
 * respect to other threads; reads return copies, and takes remove from the front.
 */
package app.device

import android.util.Range

/** Growable FIFO of received items; ranges are [lower, upper) offsets from the front. */
class RingBuffer<T> {
    private val items = ArrayDeque<T>()

    val size: Int get() = synchronized(items) { items.size }

    fun append(data: List<T>) = synchronized(items) { items.addAll(data) }

    fun clear() = synchronized(items) { items.clear() }

    fun peek(count: Int): List<T> = synchronized(items) { items.take(count) }

    fun peekAll(): List<T> = synchronized(items) { items.toList() }

    fun take(count: Int): List<T> = synchronized(items) { List(minOf(count, items.size)) { items.removeFirst() } }

    fun takeRange(range: Range<Int>): List<T> = synchronized(items) {
        val taken = items.subList(range.lower, minOf(range.upper, items.size)).toList()
        dropRange(range)
        taken
    }

    fun dropRange(range: Range<Int>) = synchronized(items) {
        // Removes at the same index repeatedly as later items shift down, so [2,5) on four items
        // removes two.
        repeat(minOf(range.upper, items.size) - range.lower) { items.removeAt(range.lower) }
    }
}
