package transport

import android.util.Range
import app.device.RingBuffer
import com.starmicronics.stario10.InterfaceType
import java.io.InputStream
import java.io.OutputStream

/**
 * A byte stream to a printer. Reads never block: whatever the stream has is moved into a buffer,
 * readBytes and readRange consume it, readRaw only looks.
 */
abstract class BytePort(val interfaceType: InterfaceType) {
    private val received = RingBuffer<Byte>()

    protected abstract fun input(): InputStream?

    protected abstract fun output(): OutputStream?

    abstract fun isConnected(): Boolean

    open fun close() {
        received.clear()
    }

    /** Drops bytes left over from an earlier exchange, so the next answer starts clean. */
    open fun prepare() {
        fill()
        received.clear()
    }

    open fun write(data: List<Byte>, timeoutMillis: Int) {
        val out = output() ?: throw java.io.IOException("port is closed")
        out.write(data.toByteArray())
        out.flush()
    }

    open fun readBytes(size: Int): List<Byte> {
        fill()
        return received.take(size)
    }

    open fun readRaw(size: Int): List<Byte> {
        fill()
        return received.peek(size)
    }

    open fun readRange(range: Range<Int>): List<Byte> {
        fill()
        return received.takeRange(range)
    }

    protected open fun fill() {
        val stream = input() ?: return
        val available = stream.available()
        if (available <= 0) return
        val chunk = ByteArray(available)
        val n = stream.read(chunk)
        if (n > 0) received.append(chunk.copyOf(n).toList())
    }
}
