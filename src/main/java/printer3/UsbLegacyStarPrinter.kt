/*
 * Talks to a Star printer over USB. A status request runs prepareCommand, sets the
 * PrefixBytesHolder prefix on a fresh StarStatusParser, lets ResponsePoller read the port with the
 * whole timeout, and then returns the parser's status. sendCommandDirect makes the same call, and
 * the class is open to subclasses.
 */
package printer3

import app.device.ResponsePoller
import app.receipt.StarStatusParser
import prefix.PrefixBytesHolder
import command.ResetWithStatus
import transport.UsbPort
import starprinter.ConnectionStatus

/**
 * Same flow as BluetoothStarPrinter over USB. Reset calls execute without waiting, unlike
 * UsbStarPrinter's executeAndWait.
 */
open class UsbLegacyStarPrinter(
    rawPort: UsbPort,
) : AbstractPrinter(rawPort) {

    override val port = rawPort

    override fun resetPrinter(timeoutMillis: Int) {
        sendReset(timeoutMillis)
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

    private fun sendReset(timeoutMillis: Int) {
        ResetWithStatus(this).execute(timeoutMillis)
    }
}
