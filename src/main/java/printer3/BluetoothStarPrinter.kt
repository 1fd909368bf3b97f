/*
 * Gets status over Bluetooth from printers in Star emulations: it prepares the port, then polls it
 * with a StarStatusParser. sendCommandDirect is the same call. Resetting runs ResetWithStatus
 * against this connection.
 */
package printer3

import app.device.ResponsePoller
import app.receipt.StarStatusParser
import prefix.PrefixBytesHolder
import command.ResetWithStatus
import transport.BluetoothPort
import starprinter.ConnectionStatus

class BluetoothStarPrinter(
    rawPort: BluetoothPort,
) : AbstractPrinter(rawPort) {

    override val port = rawPort

    override fun resetPrinter(timeoutMillis: Int) {
        sendReset(timeoutMillis)
    }

    override fun sendCommand(timeoutMillis: Int): ConnectionStatus {
        prepareCommand()
        val parser = StarStatusParser()
        // Each call sets the prefix from PrefixBytesHolder on a new parser, so a changed prefix
        // takes effect from the next call on.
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
