/*
 * Implements Connection by forwarding writes, reads and close to one BytePort, and leaves status
 * retrieval to subclasses through sendCommand and sendCommandDirect. executeCommand and
 * executeSimpleCommand call those methods and log the status they return. By default,
 * prepareCommand runs port.prepare(); subclasses call it before polling and may override it.
 * readFully is built on readBytes, so a subclass that overrides readBytes also changes what
 * readFully collects.
 */
package printer3

import android.util.Range
import app.device.Stopwatch
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarPrinterEmulation
import logging.Logger
import transport.BytePort
import starprinter.ConnectionStatus

abstract class AbstractPrinter(
    rawPort: BytePort,
) : Connection {

    override var emulation: StarPrinterEmulation = StarPrinterEmulation.Unknown

    override val port: BytePort = rawPort

    open fun prepareCommand() {
        port.prepare()
    }

    override fun write(data: List<Byte>, timeoutMillis: Int) {
        port.write(data, timeoutMillis)
    }

    override fun close() {
        port.close()
    }

    override fun isConnected() = port.isConnected()

    override fun readBytes(size: Int) = port.readBytes(size)

    override fun readRaw(size: Int) = port.readRaw(size)

    /**
     * Calls readBytes again and again, asking only for the missing count and sleeping 10 ms
     * between rounds, until it holds exactly size bytes. For example, with size 10 and a first
     * read of 4, the next call asks for 6. If the time limit passes first, it logs and throws
     * RequestTimedOut.
     */
    override fun readFully(size: Int, timeoutMillis: Int): List<Byte> {
        val buffer = mutableListOf<Byte>()
        val stopwatch = Stopwatch()
        stopwatch.start()

        do {
            val diff = size - buffer.size
            val data = readBytes(diff)
            buffer.addAll(data)

            if (buffer.size == size) {
                break
            }
            if (timeoutMillis < stopwatch.elapsed()) {
                val e = StarIO10CommunicationException(StarIO10ErrorMessage.RequestTimedOut.text)
                Logger.of(this).log { Logger.describeError(e) }
                throw e
            }

            Thread.sleep(10)
        } while (true)

        return buffer
    }

    override fun readRange(range: Range<Int>) = port.readRange(range)

    override fun executeSimpleCommand(timeoutMillis: Int): ConnectionStatus {
        val result = sendCommandDirect(timeoutMillis)
        Logger.of(this).log { Logger.describe(result) }
        return result
    }

    abstract fun sendCommandDirect(timeoutMillis: Int): ConnectionStatus

    override fun executeCommand(timeoutMillis: Int): ConnectionStatus {
        val result = sendCommand(timeoutMillis)
        Logger.of(this).log { Logger.describe(result) }
        return result
    }

    abstract fun sendCommand(timeoutMillis: Int): ConnectionStatus
}
