/*
 * Gets status from Star-emulation printers over USB by reading the port directly and parsing each
 * chunk, without a separate poller. prepareCommand is replaced by a call to readResult that
 * discards its status, which consumes pending bytes before a command. sendCommand then calls
 * readResult every 10 ms until one returns a status, and throws RequestTimedOut if none arrives in
 * time. Resetting uses ResetWithStatus.executeAndWait.
 */
package printer3

import app.device.Stopwatch
import app.receipt.StarStatusParser
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.commandparser.ParseStatus
import logging.Logger
import command.ResetWithStatus
import transport.UsbPort
import starprinter.ConnectionStatus

class UsbStarPrinter(
    rawPort: UsbPort,
) : AbstractPrinter(rawPort) {
    override fun prepareCommand() {
        readResult()
    }

    override fun resetPrinter(timeoutMillis: Int) {
        sendReset(timeoutMillis)
    }

    override fun sendCommand(timeoutMillis: Int): ConnectionStatus {
        var result: ConnectionStatus? = null
        var stopwatch = Stopwatch()
        stopwatch.start()

        do {
            result = readResult()

            if (result != null || timeoutMillis <= stopwatch.elapsed()) {
                break
            } else {
                Thread.sleep(10)
            }
        } while (true)

        if (result == null) {
            val e = StarIO10CommunicationException(StarIO10ErrorMessage.RequestTimedOut.text)
            Logger.of(this).log { Logger.describeError(e) }
            throw e
        }
        else {
            return result
        }

    }

    override fun sendCommandDirect(timeoutMillis: Int): ConnectionStatus {
        return sendCommand(timeoutMillis)
    }

    // Reads until no more data arrives, or until a chunk was fully parsed after at least two statuses
    private fun readResult(): ConnectionStatus? {
        var successCount = 0
        var result: ConnectionStatus? = null
        // A fresh parser parses each chunk on its own, and result keeps the latest Success. For
        // example, a first chunk that parses with Success does not stop the loop, but a second
        // chunk parsed in full stops it with a count of 2. An empty read stops the loop with
        // whatever result holds at that point.
        do {
            val parser = StarStatusParser()
            val data = readBytes(1024)
            val parseResult = parser.parse(data, data.size)
            val diff = parseResult.range.upper - parseResult.range.lower

            if (parseResult.status == ParseStatus.Success) {
                ++successCount
                result = parser.status
            }

            if (data.isEmpty() || (diff == data.size && successCount >= 2)) {
                break
            }
        } while (true)

        return result
    }

    private fun sendReset(timeoutMillis: Int) {
        ResetWithStatus(this).executeAndWait(timeoutMillis)
    }
}
