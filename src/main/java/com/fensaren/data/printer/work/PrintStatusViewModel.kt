/*
 * Keeps a shared printer work state in step with the current shop's printer list. When registered
 * as a lifecycle observer, onCreate starts a coroutine that observes the shop's printers and, on
 * each emission, rebuilds the state's printer list and serial-number map. If no printer is
 * selected yet, it selects the first one. Each printer list change event drops the old observer
 * and observes a freshly queried list.
 */
package com.fensaren.data.printer.work

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import events.PrinterListChange
import kotlinx.coroutines.launch
import printer.state.PrinterWorkState

class PrintStatusViewModel(
    private val printStatusWorkListRepository: PrinterWorkState,
    private val printerRepository: PrinterRepository,
    private val printerStatusRepository: PrinterWorkState,
    private val userRepository: UserRepository
) : ViewModel(), DefaultLifecycleObserver {

    fun subPrintListChange(owner: LifecycleOwner) {
        viewModelScope.launch {

            // A missing user or shop id falls back to an empty shop id.
            var printers = printerRepository.getPrinters(
                userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            )

            printers.observe(owner) { printerList ->
                refreshPrinterList(printerList)
            }

            // Query the shop's printers again on every printer list change event
            PrinterListChange.subscribe().collect {
                val userInfo = userRepository.getUserInfoFromLocal()
                // Removing the old observer first stops the previous query from refreshing the
                // state alongside the new one.
                printers.removeObservers(owner)
                printers = printerRepository.getPrinters(userInfo?.user?.shopId ?: "")
                printers.observe(owner) { printerList ->
                    refreshPrinterList(printerList)
                }
            }
        }
    }

    private fun refreshPrinterList(printerList: List<PrinterEntity>) {
        // Both collections are cleared before refilling, so the map matches the list; a duplicate
        // sn keeps the later printer in the map.
        printerStatusRepository.printers.clear()
        printerStatusRepository.printersBySn.clear()
        printerStatusRepository.printers.addAll(printerList)
        printerStatusRepository.printers.forEach {
            printerStatusRepository.printersBySn[it.sn] = it
        }
        // An existing selection is kept even if that printer is no longer in the new list; only an
        // empty selection defaults to the first printer.
        if (printerStatusRepository.selectedPrintSn.value == null && printerStatusRepository.printers
                .isNotEmpty()
        ) {
            printerStatusRepository.selectPrinter(printerStatusRepository.printers[0].sn)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        subPrintListChange(owner)
    }
}
