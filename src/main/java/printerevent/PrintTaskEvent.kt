/*
 * Event pairing a PrintTaskStatus with a printId; printSn defaults to empty.
 */
package printerevent

import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager.Companion.PrintTaskStatus

data class PrintTaskEvent(val transmitData: PrintTaskStatus, val printId: String, val printSn: String = "")
