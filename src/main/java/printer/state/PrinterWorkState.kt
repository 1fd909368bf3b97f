/*
 * Holds the known printers and each printer's print jobs, keeping the parts the UI reads in
 * Compose snapshot state. Selecting a printer by serial sets selectedPrintSn, replaces
 * printWorkList with that serial's cached jobs, and recomputes isUsbOrLanPrinter from
 * printersBySn.
 */
package printer.state

import androidx.collection.ArrayMap
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.flow.MutableSharedFlow

class PrinterWorkState {
    val printers = ArrayList<PrinterEntity>()
    val printersBySn = ArrayMap<String, PrinterEntity>()
    private val printWorkListsBySn = mutableMapOf<String, ArrayList<PrintWorkListEntity>>()
    val printWorkList = mutableStateListOf<PrintWorkListEntity>()
    var selectedIndex: Int? = 0
    val selectedPrintSn = mutableStateOf<String?>(null)
    val isBusy = mutableStateOf(false)
    val isUsbOrLanPrinter = mutableStateOf(false)
    val hasPrinter = mutableStateOf(false)

    private val printWorkEvents = MutableSharedFlow<PrintWorkListEntity>()

    fun selectPrinter(printSn: String) {
        this.selectedPrintSn.value = printSn
        // We need to modify the list inside the snapshot state list
        printWorkList.clear()
        // An unknown serial leaves the list empty, because clear has already run.
        printWorkListsBySn[printSn]?.let { printWorkList.addAll(it) }
        // For example, brand universal with type usb gives true, while any other brand or a
        // missing entry gives false.
        isUsbOrLanPrinter.value =
            (printersBySn[printSn]?.printer_brand == "universal" && (printersBySn[printSn]?.printer_type == "lan"
                || printersBySn[printSn]?.printer_type == "usb"))
    }
}
