/*
 * Sends a parser's prefix bytes to a port, then polls the port until a ResponseParser accepts or
 * rejects the reply. It throws a StarIO10 exception on rejection, on timeout or when the
 * connection is lost. Both public entry points pass their Connection or BytePort to awaitResponse.
 * awaitResponse reaches the port only through the Any-typed helpers below. Each helper dispatches
 * on the port's runtime type and treats any other type as disconnected, empty or a no-op.
 */
package app.device

import android.util.Range
import app.receipt.ResponseParser
import com.starmicronics.stario10.StarIO10BadResponseException
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.commandparser.ParseStatus
import transport.BytePort
import printer3.Connection
import logging.Logger

internal class ResponsePoller {
    companion object {
        fun awaitStreamResponse(port: Connection, parser: ResponseParser, timeout: Int) {
            awaitResponse(port, parser, timeout)
        }

        fun poll(port: BytePort, parser: ResponseParser, timeout: Int) {
            awaitResponse(port, parser, timeout)
        }

        // Writes the parser's command, then polls the port until the parser accepts or rejects the response.
        fun awaitResponse(port: Any, parser: ResponseParser, timeout: Int) {
            val stopWatch = Stopwatch()

            stopWatch.start()
            // This is taken right after start, so nearly the full timeout is given to the write.
            val timeoutTimeout = timeout - stopWatch.elapsed().toInt()
            writeBytes(port, parser.prefixBytes, timeoutTimeout)
            // The loop runs only while the port reports it is connected. A disconnect, or a port
            // of an unsupported type, falls through to the OpenFailed exception.
            while (hasPendingData(port)) {
                val receivedBytes = readBytes(port, 0xFFFF)
                if (!receivedBytes.isEmpty()) {
                    val result = parser.parse(
                        receivedBytes,
                        receivedBytes.size
                    )
                    // On Success, the parser's range is handed to readBytesInRange before
                    // returning. Any status other than Success or Failure keeps the loop polling.
                    if (result.status == ParseStatus.Success) {
                        val pendingRange = result.range
                        readBytesInRange(port, pendingRange)
                        return
                    }
                    if (result.status == ParseStatus.Failure) {
                        val exception = StarIO10BadResponseException(
                            StarIO10ErrorMessage.BadResponseFromDevice.text
                        )
                        Logger.of(this).warn { Logger.describe(exception) }
                        throw exception
                    }
                }
                // This is checked after every read, including empty ones, so a silent port fails
                // once elapsed time exceeds timeout.
                if (timeout < stopWatch.elapsed()) {
                    val exception = StarIO10CommunicationException(
                        StarIO10ErrorMessage.RequestTimedOut.text
                    )
                    Logger.of(this).warn { Logger.describe(exception) }
                    throw exception
                }
                Thread.sleep(10)
            }
            val exception = StarIO10CommunicationException(
                StarIO10ErrorMessage.OpenFailed.text
            )
            Logger.of(this).warn { Logger.describe(exception) }
            throw exception
        }

        fun hasPendingData(port: Any): Boolean {
            return when (port) {
                is BytePort -> port.isConnected()
                is Connection -> port.isConnected()
                else -> false
            }
        }

        fun readBytes(port: Any, maxAmount: Int): List<Byte> {
            return when (port) {
                is BytePort -> port.readRaw(maxAmount)
                is Connection -> port.readRaw(maxAmount)
                else -> emptyList()
            }
        }

        fun readBytesInRange(port: Any, range: Range<Int>): List<Byte> {
            return when (port) {
                is BytePort -> port.readRange(range)
                is Connection -> port.readRange(range)
                else -> emptyList()
            }
        }

        /**
         * An unsupported port type is silently ignored, and no bytes are written.
         */
        fun writeBytes(port: Any, bytes: List<Byte>, timeout: Int) {
            when (port) {
                is BytePort -> port.write(bytes, timeout)
                is Connection -> port.write(bytes, timeout)
            }
        }
    }
}
