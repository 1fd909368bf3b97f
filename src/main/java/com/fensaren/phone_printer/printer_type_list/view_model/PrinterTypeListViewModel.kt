/*
 * Loads the shop id from locally stored user info, then fills two Compose state counters: the
 * number of receipt printers for that shop and the cloud printer total. initPage has to run first
 * so later quantity loads use the real shop id.
 */
package com.fensaren.phone_printer.printer_type_list.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PrinterTypeListViewModel(
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository
) : ViewModel() {
    val cloudPrinterTotal = mutableStateOf(0)
    val bluetoothPrinterQuantity = mutableStateOf(0)

    /**
     * Empty until initPage reads it, and stays empty when no local user or shop id exists.
     */
    var shopId: String = ""

    private var quantityJob: Job? = null

    fun loadBluetoothPrinterQuantity() {
        // A later load replaces one still running, so a read made with an older shop id can't land last.
        quantityJob?.cancel()
        quantityJob = viewModelScope.launch {
            val list = printerRepository.getUniversalReceiptPrinters(shopId)
            bluetoothPrinterQuantity.value = list.size
        }
    }

    fun initPage() {
        viewModelScope.launch {
            shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            loadBluetoothPrinterQuantity()
            // The cloud total changes only on success, so a failed request leaves it at zero or at
            // its last value.
            cloudPrinterRepository.getCloudPrinterList(shopId).onSuccess {
                cloudPrinterTotal.value = it.total
            }
        }
    }
}
