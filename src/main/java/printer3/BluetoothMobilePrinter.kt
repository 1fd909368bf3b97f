/*
 * Gets status over Bluetooth by preparing the port and polling it with a fresh MobileStatusParser.
 * sendCommandDirect takes the same path, including the prepare step. resetPrinter has an empty
 * body, so a reset sends nothing.
 */
package printer3

import app.device.ResponsePoller
import app.receipt.MobileStatusParser
import transport.BluetoothPort
import starprinter.ConnectionStatus

class BluetoothMobilePrinter(
    rawPort: BluetoothPort,
) : AbstractPrinter(rawPort) {

    override val port = rawPort

    override fun resetPrinter(timeoutMillis: Int) {

    }

    override fun sendCommand(timeoutMillis: Int): ConnectionStatus {
        prepareCommand()
        val parser = MobileStatusParser()

        ResponsePoller.poll(
            parser = parser,
            port = port,
            timeout = timeoutMillis,
        )

        return parser.getStatus()
    }

    override fun sendCommandDirect(timeoutMillis: Int): ConnectionStatus {
        return sendCommand(timeoutMillis)
    }
}
