/*
 * Gets status over a UsbDirectPort by preparing the port and polling it with a StarStatusParser
 * that carries the PrefixBytesHolder prefix. sendCommandDirect takes the same path, and
 * resetPrinter does nothing. The class is open, so subclasses can extend it.
 */
package printer3

import app.device.ResponsePoller
import app.receipt.StarStatusParser
import prefix.PrefixBytesHolder
import transport.UsbDirectPort
import starprinter.ConnectionStatus

open class UsbDirectPrinter(
    rawPort: UsbDirectPort,
) : AbstractPrinter(rawPort) {

    override val port = rawPort

    override fun resetPrinter(timeoutMillis: Int) {
    }

    override fun sendCommand(timeoutMillis: Int): ConnectionStatus {
        prepareCommand()
        val parser = StarStatusParser()
        parser.setPrefixBytes(PrefixBytesHolder.bytes().toList())

        ResponsePoller.poll(
            parser = parser,
            port = port,
            timeout = timeoutMillis,
        )

        return parser.status
    }

    override fun sendCommandDirect(timeoutMillis: Int): ConnectionStatus {
        return sendCommand(timeoutMillis)
    }

}
