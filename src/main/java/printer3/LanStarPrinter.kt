/*
 * Talks to Star-emulation printers over LAN and gets status in one of two ways, chosen by direct.
 * By default it uses a second connection on port 9101 with the LAN prefix; when direct is true it
 * polls the main port with the normal prefix. Reads do not go straight to the port: readBytes,
 * readRange and readRaw first move whatever the port has into rawBuffer, parse it into
 * parsedBuffer, and serve from there. Because the base readFully calls readBytes, it also receives
 * parsed bytes. close clears both buffers along with the port.
 */
package printer3

import android.util.Range
import app.device.RingBuffer
import app.device.ResponsePoller
import app.device.Stopwatch
import app.receipt.StarStatusParser
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.commandparser.ParseStatus
import com.starmicronics.stario10.util.AsciiCode
import prefix.LanPrefixBytesHolder
import prefix.PrefixBytesHolder
import command.ResetWithStatus
import transport.LanPort
import starprinter.ConnectionStatus

class LanStarPrinter(
    rawPort: LanPort,
    private val direct: Boolean,
) : AbstractPrinter(rawPort) {

    override val port = rawPort

    /**
     * Holds port bytes that are not yet parsed, including a partial response that carries over to
     * the next read.
     */
    private val rawBuffer = RingBuffer<Byte>()
    /**
     * Holds the bytes the parsers produced; readBytes and readRange consume them, while readRaw
     * only peeks.
     */
    private val parsedBuffer = RingBuffer<Byte>()

    override fun close() {
        super.close()
        rawBuffer.clear()
        parsedBuffer.clear()
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        parseResponses()
        return parsedBuffer.takeRange(range).toList()
    }

    override fun readBytes(size: Int): List<Byte> {
        parseResponses()
        return parsedBuffer.take(size).toList()
    }

    override fun readRaw(size: Int): List<Byte> {
        parseResponses()
        return parsedBuffer.peek(size).toList()
    }

    override fun resetPrinter(timeoutMillis: Int) {
        sendReset(timeoutMillis)
    }

    override fun sendCommand(timeoutMillis: Int): ConnectionStatus {
        val stopwatch = Stopwatch()
        stopwatch.start()
        prepareCommand()
        val parser = StarStatusParser()

        if (!direct) {
            // After a StarIO10Exception it sleeps 100 ms and opens a new 9101 connection with the
            // time that is left. It rethrows once elapsed time exceeds timeoutMillis. A successful
            // poll ends with one NULL byte written on the main port.
            while (true) {
                try {
                    // The status is polled over a second connection on port 9101
                    val secondPort = LanPort(port.address, 9101)
                    secondPort.timeout = port.timeout
                    secondPort.timeoutMillis = timeoutMillis - stopwatch.elapsed().toInt()
                    parser.setPrefixBytes(LanPrefixBytesHolder.bytes().toList())

                    try {
                        ResponsePoller.poll(
                            parser = parser,
                            port = secondPort,
                            timeout = timeoutMillis - stopwatch.elapsed().toInt(),
                        )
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
        }
        else {
            parser.setPrefixBytes(PrefixBytesHolder.bytes().toList())

            ResponsePoller.poll(
                parser = parser,
                port = port,
                timeout = timeoutMillis - stopwatch.elapsed().toInt(),
            )
        }

        return parser.status
    }

    override fun sendCommandDirect(timeoutMillis: Int): ConnectionStatus {
        return sendCommand(timeoutMillis)
    }

    /**
     * Reads 1024-byte chunks into rawBuffer until a read returns empty, then parses. It grows a
     * candidate byte by byte. On Success it appends the output and drops parseData.size bytes from
     * the front. On Failure it discards the candidate and drops those bytes from rawBuffer too.
     */
    private fun parseResponses() {
        do {
            // Uses the base readBytes, which reads the port itself; this class's own readBytes
            // would call back into parseResponses.
            val data = super.readBytes(1024)
            if (data.isEmpty()) {
                val rawData = rawBuffer.peekAll().toByteArray()
                val parseData = mutableListOf<Byte>()

                // A new parser sees the whole candidate each time. On any status other than
                // Success or Failure the candidate keeps growing, so bytes still unparsed at the
                // end stay in rawBuffer for the next call. Dropping from the front keeps rawBuffer
                // aligned with the start of the candidate while the loop walks the snapshot.
                for (rawByte in rawData) {
                    parseData.add(rawByte)
                    val parser = StarStatusParser()
                    val parseResult = parser.parse(parseData, parseData.size)

                    if (parseResult.status == ParseStatus.Success) {
                        parsedBuffer.append(parser.parsedBytes)
                        rawBuffer.dropRange(Range(0, parseData.size))
                        parseData.clear()
                    }
                    else if (parseResult.status == ParseStatus.Failure) {
                        rawBuffer.dropRange(Range(0, parseData.size))
                        parseData.clear()
                    }
                }

                break
            }
            else {
                rawBuffer.append(data)
            }
        } while (true)
    }

    private fun sendReset(timeoutMillis: Int) {
        ResetWithStatus(this).execute(timeoutMillis)
    }
}
