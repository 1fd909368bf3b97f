/*
 * Forwards writes to a delegate sink, but an IOException from write, flush or close is passed to
 * onException instead of being thrown. After the first failure, later writes drop their bytes
 * without reaching the delegate.
 */
package app.cache

import java.io.EOFException
import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

internal class ErrorHandlingSink(delegate: Sink, private val onException: (IOException) -> Unit) :
    ForwardingSink(delegate) {
    private var hasFailed: Boolean = false

    override fun close() {
        try {
            super.close()
        } catch (exception: IOException) {
            hasFailed = true
            onException(exception)
        }
    }

    override fun flush() {
        try {
            super.flush()
        } catch (exception: IOException) {
            hasFailed = true
            onException(exception)
        }
    }

    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) {
        if (hasFailed) {
            // The bytes are still consumed from the source, so the caller's buffer ends up as if
            // the write had succeeded.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (exception: IOException) {
            hasFailed = true
            onException(exception)
        }
    }
}
