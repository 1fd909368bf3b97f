/*
 * Provides the two tab bodies of the local printer screen, each backed by its own view model. The
 * list page shows every printer in vm.printers with a status line taken from the state that
 * getPrinterState returns for its sn. The connect button shows only while the printer is not
 * connected; test print is always offered. The auto-print page lists each condition's receipts and
 * flips one switch through toggleReceipt by position; nothing here saves the rules.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel
import router.RouteNavigator
import theme.AppColors
import theme.AppTypography

/** The shop's local receipt printers, each with its connection state, a connect and a test-print button; a printer's name opens it. */
@Composable
fun BluetoothPrinterListPage() {
    val vm: BluetoothPrinterListViewModel = viewModel()
    LazyColumn(Modifier.fillMaxSize()) {
        itemsIndexed(vm.printers) { _, printer ->
            val state = vm.getPrinterState(printer.sn)
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The printer opens on the add-printer page, which edits the saved printer of printer_id.
                Column(Modifier.weight(1f).clickable { RouteNavigator.navigate("/phone_printer/add", mapOf("printer_id" to printer.id)) }) {
                    // An unnamed printer shows its sn: the IP, the MAC address or the brand, as
                    // savePrinter sets it.
                    Text(printer.name.ifEmpty { printer.sn }, style = AppTypography.itemName())
                    // Connecting is checked first, so a printer that is both connecting and marked
                    // connected reads as connecting.
                    Text(
                        stringResource(if (state.isConnecting.value) R.string.printer_connecting else if (state.connectSuccess.value) R.string.printer_connected else R.string.printer_not_connected),
                        style = AppTypography.caption().copy(color = if (state.connectSuccess.value) AppColors.accent() else AppColors.textSecondary())
                    )
                }
                // Hidden once connected, so only a disconnected printer can be connected again
                // from here.
                if (!state.connectSuccess.value) ActionButton(text = stringResource(R.string.printer_connect), style = ButtonStyle.OutlineAccent, onClick = { vm.connectPrinter(printer) })
                ActionButton(text = stringResource(R.string.print_test), onClick = { vm.printTest(printer.sn, printer) })
            }
            Divider(color = AppColors.dividerColor())
        }
    }
}

/** The auto-print rules: for each print condition, a switch per receipt. */
@Composable
fun BluetoothPrinterAutoPrintPage() {
    val vm: BluetoothPrinterAutoPrintViewModel = viewModel()
    LazyColumn(Modifier.fillMaxSize()) {
        // The indices let the view model replace exactly this condition. Each switch shows
        // receipt.is_open and changes only when that list entry is replaced.
        itemsIndexed(vm.rules) { conditionIndex, condition ->
            Text(condition.name, Modifier.padding(16.dp), style = AppTypography.sectionTitle())
            condition.print_receipts.forEachIndexed { receiptIndex, receipt ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(receipt.name, Modifier.weight(1f), style = AppTypography.body())
                    Switch(checked = receipt.is_open, onCheckedChange = { vm.toggleReceipt(conditionIndex, receiptIndex) })
                }
            }
            Divider(color = AppColors.dividerColor())
        }
    }
}
