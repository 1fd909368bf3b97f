package printer3

import app.device.ResponsePoller
import app.receipt.MobileStatusParser
import transport.BluetoothPort
import galsario.StatusResult

class BluetoothMobilePrinter(
    rawPort: BluetoothPort,
) : AbstractPrinter(rawPort) {

    override val port = rawPort

    /**
     * Reset is a no-op for this printer.
     */
    override fun resetPrinter(timeoutMillis: Int) {

    }

    override fun sendCommand(timeoutMillis: Int): StatusResult {
        prepareCommand()
        val parser = MobileStatusParser()

        ResponsePoller.poll(
            parser = parser,
            port = port,
            timeout = timeoutMillis,
        )

        return parser.status
    }

    /**
     * Unlike the ESC/POS classes, this still calls prepareCommand.
     */
    override fun sendCommandDirect(timeoutMillis: Int): StatusResult {
        return sendCommand(timeoutMillis)
    }
}
