/*
 * Describes an opened printer connection: its port, the Star emulation in use, raw writes and
 * reads, and status requests. Two calls have defaults. initialize only resets the printer, and
 * getStatus is executeCommand with the same timeout, so an implementer supplies resetPrinter and
 * executeCommand.
 */
package printer3

import android.util.Range
import com.starmicronics.stario10.StarPrinterEmulation
import starprinter.ConnectionStatus
import transport.BytePort

/** An opened printer: its port, the emulation it speaks and the status exchange of that emulation. */
interface Connection {
    var emulation: StarPrinterEmulation
    val port: BytePort

    fun write(data: List<Byte>, timeoutMillis: Int)
    fun close()
    fun isConnected(): Boolean
    fun readBytes(size: Int): List<Byte>
    fun readRaw(size: Int): List<Byte>
    fun readFully(size: Int, timeoutMillis: Int): List<Byte>
    fun readRange(range: Range<Int>): List<Byte>
    fun executeSimpleCommand(timeoutMillis: Int): ConnectionStatus
    fun executeCommand(timeoutMillis: Int): ConnectionStatus
    fun resetPrinter(timeoutMillis: Int)

    fun initialize(timeoutMillis: Int) = resetPrinter(timeoutMillis)

    fun getStatus(timeoutMillis: Int): ConnectionStatus = executeCommand(timeoutMillis)
}
