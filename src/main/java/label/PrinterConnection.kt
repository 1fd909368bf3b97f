/*
 * Defines what every printer driver offers: a connection check, sending print data, disconnecting
 * and reporting a PrinterStatus.
 */
package label

import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrintDataModel

interface PrinterConnection {
    fun isConnected(): Boolean
    fun print(data: PrintDataModel)
    fun disconnect()
    fun getStatus(): PrinterStatus
}
