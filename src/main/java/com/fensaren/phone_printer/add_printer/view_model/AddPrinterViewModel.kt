/*
 * Keeps the form for one printer and turns it into a PrinterEntity held in the private printer
 * field. setPrinterId loads a saved printer into that field and the form states. The receipt pages
 * are fed from orderReceiptExtras and kitchenReceipt, and their results come back through
 * handleOrderReceipts and handleKitchenReceipt; these two change only print_setting on the held
 * entity. savePrinter then copies the form over that same entity and writes it, so receipt edits
 * made before saving are kept. Results reach the page through eventFlow and the dialog flags.
 */
package com.fensaren.phone_printer.add_printer.view_model

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.util.Patterns
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.format.ResourceStrings
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.KitchenReceiptModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Adds or edits one local printer, kept in the printer table. A "universal" printer is reached over LAN
 * (sn = the IP address) or Bluetooth (sn = the device's MAC address); a named brand is its built-in
 * printer (sn = the brand). port is the name the printer is shown under.
 */
class AddPrinterViewModel(
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {
    /**
     * emit does not suspend while up to 8 undelivered events are buffered for slow collectors.
     * With no collector an event is dropped, because replay is zero.
     */
    val eventFlow = MutableSharedFlow<EventModel<String>?>(extraBufferCapacity = 8)
    val brand = mutableStateOf("universal")
    val connectMethod = mutableStateOf("")
    val connectedDevice = mutableStateOf<BluetoothDevice?>(null)
    val port = mutableStateOf("")
    val address = mutableStateOf("")
    val showDeleteDialog = mutableStateOf(false)
    val showPrinterMode = mutableStateOf(false)
    val showLanWarning = mutableStateOf(false)
    val lanAddress: String get() = address.value.trim()
    val printerName = derivedStateOf { port.value.trim() }
    val isNetworkValid = derivedStateOf {
        brand.value != "universal" || (connectMethod.value == "lan" && Patterns.IP_ADDRESS.matcher(lanAddress).matches())
    }
    val isBluetoothValid = derivedStateOf { connectMethod.value == "bluetooth" && connectedDevice.value != null }
    /**
     * Set before the lookup starts, so edit mode stays on even when no saved printer is found.
     */
    var isEditMode = false
        private set
    private var printer = PrinterEntity()

    fun setPrinterId(printerId: Int?) {
        // A null or negative id keeps add mode. This includes the -1 that the route injector falls
        // back to when printer_id is absent and the field is null.
        if (printerId == null || printerId < 0) return
        isEditMode = true
        viewModelScope.launch {
            val saved = printerRepository.getPrinterById(printerId) ?: return@launch
            printer = saved
            brand.value = saved.printer_brand
            // A connect method exists only for universal printers. The address is filled only for
            // LAN, whose sn is the IP; a Bluetooth sn is the MAC address.
            connectMethod.value = if (saved.printer_brand == "universal") saved.printer_type else ""
            port.value = saved.name
            if (saved.printer_type == "lan") address.value = saved.sn
        }
    }

    /** The saved order-receipt setting, under the extras OrderReceiptActivity reads. */
    fun orderReceiptExtras(): Bundle {
        // Only the first order setting is read. Without one, the receipt list is empty and both
        // flags default to true.
        val setting = printer.print_setting.order_setting_list?.firstOrNull()
        return bundleOf("order_receipt_list" to ArrayList(receiptModels(setting?.receipt_setting)),
            "is_print_other_device_order" to (setting?.isPrintOtherDeviceOrder ?: true),
            "is_print_not_merchant_place_order" to (setting?.isPrintNotMerchantPlaceOrder ?: true))
    }

    /** The saved kitchen rule that the page's kitchen row edits (the first; handleKitchenReceipt puts it back by its id), as KitchenReceiptActivity reads it. */
    fun kitchenReceipt(): KitchenReceiptModel? = printer.print_setting.kitchen_setting_list?.firstOrNull()?.let {
        // Id 0 is the index of the first kitchen setting, so handleKitchenReceipt writes the edit
        // back over that entry. The all-products flag is true when neither the spu list nor the
        // category list has entries.
        KitchenReceiptModel(0, receiptModels(it.receipt_setting), it.spu_list.isNullOrEmpty() && it.category_list.isNullOrEmpty(), it.spu_list, it.category_list, it.note_content)
    }

    /**
     * A saved paper_type that matches no PaperType name is dropped.
     */
    private fun receiptModels(list: List<ReceiptSetting>?) =
        list.orEmpty().mapNotNull { saved -> PaperType.values().firstOrNull { it.name == saved.paper_type }?.let { OrderReceiptModel(it, saved.count) } }

    fun handleOrderReceipts(list: List<OrderReceiptModel>, isPrintOtherDeviceOrder: Boolean, isPrintNotMerchantPlaceOrder: Boolean) {
        // The whole order_setting_list is replaced by this single entry.
        val setting = OrderSetting(list.map { ReceiptSetting(it.pagerType.name, it.quantity) }, isPrintOtherDeviceOrder, isPrintNotMerchantPlaceOrder)
        printer.print_setting = printer.print_setting.copy(order_setting_list = listOf(setting))
    }

    fun handleKitchenReceipt(model: KitchenReceiptModel) {
        // The note flag is true only for a non-blank remark; a null remark is stored as "".
        val setting = KitchenSetting(model.receiptList.map { ReceiptSetting(it.pagerType.name, it.quantity) }, !model.remark.isNullOrBlank(), model.remark ?: "", model.spuList, model.categoryList)
        val list = printer.print_setting.kitchen_setting_list.orEmpty().toMutableList()
        // An id inside the list overwrites that entry; any other id appends. With two entries and
        // id 5, the rule becomes the third entry.
        if (model.id in list.indices) list[model.id] = setting else list.add(setting)
        printer.print_setting = printer.print_setting.copy(kitchen_setting_list = list)
    }

    @SuppressLint("MissingPermission")
    fun savePrinter() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val universal = brand.value == "universal"
            // The sn is the brand for built-in printers, the trimmed IP for LAN, and otherwise the
            // picked device's MAC address. Bluetooth with no device picked keeps the previous sn.
            // create_at stays unchanged in edit mode and is set to now for a new printer.
            printer = printer.copy(
                sn = when {
                    !universal -> brand.value
                    connectMethod.value == "lan" -> lanAddress
                    else -> connectedDevice.value?.address ?: printer.sn
                },
                name = printerName.value,
                device_name = if (universal && connectMethod.value == "bluetooth") connectedDevice.value?.name ?: "" else printer.device_name,
                shop_id = userRepository.getUserInfoFromLocal()?.user?.shopId ?: printer.shop_id,
                printer_type = if (universal) connectMethod.value else printer.printer_type,
                printer_brand = brand.value,
                create_at = if (isEditMode) printer.create_at else now,
                update_at = now,
                print_setting = printer.print_setting,
            )
            // The success event is emitted only after the write returns.
            printerRepository.savePrinter(printer)
            eventFlow.emit(EventModel("save_success", ResourceStrings.getString(R.string.printer_save_success)))
        }
    }

    fun requestDelete() {
        showDeleteDialog.value = true
    }

    fun deletePrinter(activity: Activity) {
        // A printer never saved has no id, so nothing happens and the dialog stays open.
        val id = printer.id ?: return
        viewModelScope.launch {
            printerRepository.deletePrinter(id, printer.shop_id, printer, true)
            // The dialog closes and the screen finishes only after the delete returns.
            showDeleteDialog.value = false
            activity.finish()
        }
    }
}
