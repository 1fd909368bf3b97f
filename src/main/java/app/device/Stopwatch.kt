/*
 * Reports whole milliseconds since the last start(), from System.nanoTime differences.
 */
package app.device

class Stopwatch {
    private var startedAt = 0L

    fun start() {
        startedAt = System.nanoTime()
    }

    fun elapsed(): Long = (System.nanoTime() - startedAt) / 1_000_000

    fun elapsedMillis(): Long = elapsed()
}
