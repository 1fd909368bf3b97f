/*
 * Lets the user edit which receipts print under each print condition for the shop's service
 * method. initialize reads the shop id and service method once and then loads the rules. initRules
 * and saveRules reuse those two values, so they depend on initialize having run; until it
 * finishes, both are empty strings.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.printer.autoprint.AutoPrinterHelper
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintConditionModel
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The local auto-print rules of the shop's service method: for each print condition, which receipts
 * print. Edits stay in [rules] until [saveRules]; [initRules] reloads the saved ones.
 */
class BluetoothPrinterAutoPrintViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    /**
     * A StateFlow holds the last event, so a collector that starts late still receives
     * save_success.
     */
    val events = MutableStateFlow<EventModel<String>?>(null)
    val rules = mutableStateListOf<AutoPrintConditionModel>()
    private var shopId = ""
    private var serviceMethod = ""

    fun initialize() {
        viewModelScope.launch {
            shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            serviceMethod = shopRepository.getShopSettingCache()?.setting?.service_method.orEmpty()
            load()
        }
    }

    fun initRules() {
        viewModelScope.launch { load() }
    }

    private suspend fun load() {
        // When no setting comes back, the current rules, including unsaved edits, stay as they
        // are.
        val model = AutoPrinterHelper.getAutoPrintSetting(shopId, "", serviceMethod) ?: return
        // Cleared and refilled in place, so Compose readers of rules redraw with the loaded list.
        rules.clear()
        rules.addAll(model.auto_print_conditions)
    }

    fun toggleReceipt(conditionIndex: Int, receiptIndex: Int) {
        // An out-of-range condition index is ignored. An out-of-range receipt index matches no
        // position and leaves the condition as it was.
        val condition = rules.getOrNull(conditionIndex) ?: return
        // Replacing the entry with a copy, rather than mutating it, is what the snapshot list
        // reports as a change.
        rules[conditionIndex] = condition.copy(print_receipts = condition.print_receipts.mapIndexed { i, r -> if (i == receiptIndex) r.copy(is_open = !r.is_open) else r })
    }

    fun saveRules() {
        viewModelScope.launch {
            // The current rules are saved with the same empty service type that load reads with.
            AutoPrinterHelper.saveAutoPrintSetting(shopId, "", serviceMethod, AutoPrintModel(rules.toMutableList()))
            events.value = EventModel("save_success")
        }
    }
}
