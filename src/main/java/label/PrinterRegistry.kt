/*
 * Keeps one PrinterConnection per printer serial number in a concurrent map and creates drivers
 * lazily the first time connectAndNotify or sendPrintData sees an sn. createDriver picks the
 * driver from brand, command type and connect type. Cases it does not match get inert placeholder
 * connections that report disconnected and ignore print. The status queries only read the map and
 * never create entries. Creation uses double-checked locking on lock, so concurrent callers for
 * the same sn end up sharing one driver.
 */
package label

import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentHashMap

object PrinterRegistry {

    /**
     * Placeholder for universal_receipt printers whose connect type is not lan: it always reports
     * disconnected, and print and disconnect do nothing.
     */
    class DisconnectedPrinter : PrinterConnection {
        override fun isConnected(): Boolean = false
        override fun getStatus(): PrinterStatus = PrinterStatus.disconnected
        override fun print(data: PrintDataModel) {}
        override fun disconnect() {}
    }

    /**
     * Returned for every printer createDriver does not match. It behaves like DisconnectedPrinter
     * but is a separate type.
     */
    class UnknownPrinter : PrinterConnection {
        override fun isConnected(): Boolean = false
        override fun getStatus(): PrinterStatus = PrinterStatus.disconnected
        override fun print(data: PrintDataModel) {}
        override fun disconnect() {}
    }

    /**
     * Keyed by printerInfo.sn; this object only ever adds entries.
     */
    val connections: MutableMap<String, PrinterConnection> = ConcurrentHashMap()
    private val lock = Any()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()
    private val statusManager = PrinterStatusManager.instance

    /**
     * The checks run in order and the first match wins: a printer with brand "brother" and command
     * type "universal_receipt" over lan gets a TagPrinter, not a NewLanPrinter.
     */
    fun createDriver(printerInfo: PrinterInfoModel, taskId: String = ""): PrinterConnection {
        if (printerInfo.brandName == "brother") {
            return TagPrinter(printerInfo)
        }
        if (printerInfo.printerCommandType == "tspl") {
            return TagPrinter(printerInfo)
        }
        if (printerInfo.printerCommandType == "universal_receipt") {
            return when (printerInfo.connectType) {

                PrinterConnectType.lan -> {
                    NewLanPrinter(printerInfo)
                }
                else -> DisconnectedPrinter()
            }
        }
        return UnknownPrinter()
    }


    /**
     * Asks the driver for its PrinterStatus enum rather than isConnected(). An sn with no entry
     * yields false, because null never equals connected.
     */
    fun isStatusConnected(snString: String): Boolean {
        return if (connections.isEmpty()) {
            false
        } else {
            connections[snString]?.getStatus() == PrinterStatus.connected
        }
    }

    /**
     * Same lookup as isStatusConnected, but it trusts the driver's own isConnected() answer.
     */
    fun isConnected(snString: String): Boolean {
        return if (connections.isEmpty()) {
            false
        } else {
            connections[snString]?.isConnected() == true
        }
    }

    fun connectAndNotify(
        printerInfo: PrinterInfoModel,
        forceReconnect: Boolean,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        // The first read takes no lock. The second read under lock keeps two threads from each
        // creating a driver and one overwriting the other.
        var connection = connections[printerInfo.sn]
        if (connection == null ) {
            synchronized(lock) {
                connection = connections[printerInfo.sn]
                if (connection == null) {
                    connection = createDriver(printerInfo)
                    connections[printerInfo.sn] = connection!!
                }
            }
        }
        // A forced reconnect drops the current link first, so the driver connects again.
        if (forceReconnect) connection?.disconnect()
        // If the driver is still connected after the optional disconnect, onSuccess runs at once.
        // A NewLanPrinter gets a connect attempt whose first lambda calls onFail and whose
        // trailing lambda calls onSuccess. Any other driver that is not connected fails
        // immediately, with no connect attempt.
        val success = connection?.getStatus() == PrinterStatus.connected
        if (success) {
            onSuccess()
        } else if (connection is NewLanPrinter) {
            (connection as NewLanPrinter).connect({ onFail() }) { onSuccess() }
        } else {
            onFail()
        }
    }

    fun sendPrintData(printerInfo: PrinterInfoModel, data: PrintDataModel, taskId: String?) {
        var connection = connections[printerInfo.sn]
        if (connection == null ) {
            synchronized(lock) {
                connection = connections[printerInfo.sn]
                if (connection == null) {
                    connection = createDriver(printerInfo)
                    connections[printerInfo.sn] = connection!!
                }
            }
        }
        // The data goes to whatever driver is registered; the placeholder drivers drop it
        // silently.
        connection!!.print(data)
    }
}
