/*
 * Gets ESC/POS status over USB by polling the port with a fresh EscPosStatusParser in runOnPort.
 * sendCommand calls prepareCommand first, while sendCommandDirect skips it. Resetting runs a
 * ResetCommand against this connection.
 */
package printer3

import app.device.ResponsePoller
import app.receipt.EscPosStatusParser
import command.ResetCommand
import transport.BytePort
import transport.UsbPort
import starprinter.ConnectionStatus

class UsbEscPosPrinter(
    rawPort: UsbPort,
) : AbstractPrinter(rawPort) {
    override val port = rawPort

    override fun resetPrinter(timeoutMillis: Int) {
        sendReset(timeoutMillis)
    }

    override fun sendCommand(timeoutMillis: Int): ConnectionStatus {
        prepareCommand()
        val port = port
        return runOnPort(port, timeoutMillis)
    }

    override fun sendCommandDirect(timeoutMillis: Int): ConnectionStatus {
        val port = port
        return runOnPort(port, timeoutMillis)
    }

    /**
     * Takes the port as a parameter, but both callers pass this connection's own port and the
     * caller's full timeout.
     */
    private fun runOnPort(
        port: BytePort,
        timeoutMillis: Int,
    ): ConnectionStatus {
        val parser = EscPosStatusParser()

        ResponsePoller.poll(
            parser = parser,
            port = port,
            timeout = timeoutMillis,
        )

        return parser.getStatus()
    }

    private fun sendReset(timeoutMillis: Int) {
        ResetCommand(this).execute(timeoutMillis)
    }
}
