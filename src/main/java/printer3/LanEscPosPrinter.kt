/*
 * Gets status from an ESC/POS printer over LAN. It opens a second connection to the same address
 * on port 9101, polls it with a RawStatusParser, and retries until the time limit runs out. After
 * a successful poll it writes one NULL byte on the main port. sendCommandDirect adds a read of the
 * main port, which StatusParser2 parses into the status data. Bytes it cannot parse stay in buffer
 * between calls, and close empties the buffer.
 */
package printer3

import app.device.RingBuffer
import app.device.ResponsePoller
import app.device.Stopwatch
import app.receipt.RawStatusParser
import app.receipt.ResponseParserBase
import app.receipt.StatusParser2
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.commandparser.ParseStatus
import com.starmicronics.stario10.util.AsciiCode
import command.ResetCommand
import transport.LanPort
import starprinter.ConnectionStatus

class LanEscPosPrinter(
    rawPort: LanPort,
) : AbstractPrinter(rawPort) {

    override val port = rawPort

    private val buffer = RingBuffer<Byte>()

    override fun close() {
        super.close()
        buffer.clear()
    }

    override fun resetPrinter(timeoutMillis: Int) {
        sendReset(timeoutMillis)
    }

    override fun sendCommand(timeoutMillis: Int): ConnectionStatus {
        val stopwatch = Stopwatch()
        stopwatch.start()

        val parser: ResponseParserBase = RawStatusParser()
        // Each attempt gets only the time that is left. For example, with 3000 ms and a failure at
        // 1200 ms elapsed, it sleeps 100 ms and retries with about 1700 ms. Once elapsed time is
        // past the limit, the caught exception is rethrown. The same parser instance is used for
        // every attempt.
        while (true) {
            try {
                // The status is polled over a second connection on port 9101
                val secondPort = LanPort(port.address, 9101)
                try {
                secondPort.timeout = port.timeout
                secondPort.timeoutMillis = timeoutMillis - stopwatch.elapsed().toInt()
                ResponsePoller.poll(secondPort, parser, timeoutMillis - stopwatch.elapsed().toInt())
                } finally {
                    secondPort.close()
                }
            } catch (e: StarIO10Exception) {
                val diff = timeoutMillis - stopwatch.elapsed().toInt()

                if (diff < 0) {
                    throw e
                }

                Thread.sleep(100)
                continue
            }
            port.write(listOf(AsciiCode.NULL.code), timeoutMillis - stopwatch.elapsed().toInt())

            break
        }

        return parser.getStatus()
    }

    override fun sendCommandDirect(timeoutMillis: Int): ConnectionStatus {
        val result = sendCommand(timeoutMillis)
        val parser = StatusParser2()
        val data = this.readBytes(1024)
        buffer.append(data)
        val parseResult = parser.parse(buffer.peekAll().toList(), buffer.size)
        if (parseResult.status == ParseStatus.Success) {
            result.data.setValue(parser.value())
            buffer.dropRange(parseResult.range)
        }

        return result
    }

    private fun sendReset(timeoutMillis: Int) {
        ResetCommand(this).execute(timeoutMillis)
    }
}
