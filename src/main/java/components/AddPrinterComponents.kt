/*
 * Compose pieces of the add-printer form, from section spacers and input rows to the chooser
 * sheets. The brand and connection-method sheets hold no state: they mark the entry equal to the
 * value passed in and report a pick through onSelect, leaving the caller to store it and close the
 * sheet. The Bluetooth sheet instead writes the pick straight into
 * AddPrinterViewModel.connectedDevice and hides itself through the sheet state and scope it is
 * given.
 */
package components

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.CommonBottomSheet
import com.fensaren.phone_common.ui.view.SelectItemView
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import labels.PrinterLabels
import theme.AppColors
import theme.AppTypography

/**
 * Twelve dp of surface colour across the full width, separating groups of fields.
 */
@Composable
fun SectionSpacer() = Spacer(modifier = Modifier.fillMaxWidth().height(12.dp).background(AppColors.surface()))

/**
 * Blank room of 80 dp below the last field; it draws nothing.
 */
@Composable
fun BottomSpacer() = Spacer(modifier = Modifier.fillMaxWidth().height(80.dp))

/** A labelled row showing [value] that opens a chooser on click. */
@Composable
fun selectorField(label: String, value: String?, onClick: () -> Unit) {
    // The whole row is clickable, padding included, because clickable comes before padding in the
    // modifier chain.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the label take the spare width, pushing the value and the arrow to the
        // right edge.
        Text(text = label, modifier = Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textPrimary()))
        // A null value shows as an empty string, so the row keeps its layout before anything is
        // chosen.
        Text(text = value.orEmpty(), style = AppTypography.body().copy(color = AppColors.textSecondary()))
        Text(text = " >", style = AppTypography.body().copy(color = AppColors.textSecondary()))
    }
}

@Composable
private fun inputField(label: String, value: String, onChange: (String) -> Unit, keyboardType: KeyboardType, trailing: @Composable (() -> Unit)? = null) {
    // No vertical padding here, unlike selectorField; the TextField's own height sets the row
    // height.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, style = AppTypography.body().copy(color = AppColors.textPrimary()))
        // weight(1f) gives the field all width left after the label; singleLine scrolls long text
        // sideways instead of wrapping it.
        TextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            textStyle = AppTypography.body().copy(color = AppColors.textPrimary()),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.White),
            trailingIcon = trailing,
        )
    }
}

/**
 * Uses a text keyboard rather than a number pad, so the port string can hold non-digit characters.
 */
@Composable
fun portField(port: String, onPortChange: (String) -> Unit) =
    inputField(stringResource(R.string.printer_port), port, onPortChange, KeyboardType.Text)

/** The printer's IP address; the trailing action shows the printer-mode tips. */
@Composable
fun addressField(address: String, onAddressQRScanClick: () -> Unit, onAddressChange: (String) -> Unit) =
    inputField(stringResource(R.string.printer_ip_address), address, onAddressChange, KeyboardType.Uri) {
        // Placed as the field's trailing icon, so it sits inside the input at its end; a click
        // calls onAddressQRScanClick.
        TextButton(onClick = onAddressQRScanClick) { Text(stringResource(R.string.printer_printer_mode)) }
    }

@Composable
fun LanWarningButton(onClick: () -> Unit) {
    // A primary-coloured caption across the full width; the whole padded area responds to clicks.
    Text(
        text = stringResource(R.string.printer_lan_warning_title),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        style = AppTypography.caption().copy(color = AppColors.primary())
    )
}

@Composable
fun LanWarningDialog(onDismissRequest: () -> Unit, onBtnClick: () -> Unit) {
    // The dialog stays on screen while composed, so the caller must stop showing it in both
    // onDismissRequest and onBtnClick.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(stringResource(R.string.printer_lan_warning_title)) },
        text = { Text(stringResource(R.string.printer_lan_warning_tips)) },
        confirmButton = { TextButton(onClick = onBtnClick) { Text(stringResource(R.string.common_got_it)) } },
    )
}

@Composable
fun brandSheet(printerRepo: String, onSelect: (String) -> Unit, onClose: () -> Unit) {
    // onClose becomes the sheet's close action; choosing an entry calls only onSelect, so closing
    // after a pick is up to the caller.
    CommonBottomSheet(onCloseAction = onClose) {
        // Entries follow the order of PrinterLabels.brands; selection is equality with
        // printerRepo, so a value outside the list marks no entry.
        PrinterLabels.brands.forEach { brand ->
            SelectItemView(height = 56.dp, title = PrinterLabels.brandLabel(brand), selected = brand == printerRepo, onClick = { onSelect(brand) })
        }
    }
}

@Composable
fun connectMethodSheet(connectMethod: String, onSelect: (String) -> Unit, onClose: () -> Unit) {
    CommonBottomSheet(onCloseAction = onClose) {
        // An empty connectMethod, or one not in PrinterLabels.connectMethods, leaves every entry
        // unselected.
        PrinterLabels.connectMethods.forEach { method ->
            SelectItemView(height = 56.dp, title = PrinterLabels.connectMethodLabel(method), selected = method == connectMethod, onClick = { onSelect(method) })
        }
    }
}

/** The paired Bluetooth devices; choosing one makes it the printer's connected device. */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun bluetoothPrinterSheet(state: ModalBottomSheetState, scope: CoroutineScope) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner under the default
    // key, so other code asking that owner for AddPrinterViewModel the same way sees the device
    // picked here.
    val printerViewModel: AddPrinterViewModel = viewModel()
    // Read once on entering composition: remember keeps this list, so devices paired while the
    // sheet stays composed do not appear; no adapter or no bonded set gives an empty list.
    val devices: List<BluetoothDevice> = remember { BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.toList().orEmpty() }
    // hide suspends, so closing launches it in the given scope.
    CommonBottomSheet(onCloseAction = { scope.launch { state.hide() } }) {
        // With no paired devices only this message shows; the loop below then draws nothing.
        if (devices.isEmpty()) {
            Text(
                text = stringResource(R.string.printer_no_bluetooth_printer_found),
                modifier = Modifier.padding(16.dp),
                style = AppTypography.body().copy(color = AppColors.textSecondary())
            )
        }
        // Each row shows the name, or the address when the name is null, with the address beneath;
        // selection compares addresses, so a different BluetoothDevice object for the same printer
        // still shows as chosen.
        devices.forEach { device ->
            SelectItemView(
                height = 56.dp,
                title = device.name ?: device.address,
                content = device.address,
                selected = device.address == printerViewModel.connectedDevice.value?.address,
                onClick = {
                    printerViewModel.connectedDevice.value = device
                    scope.launch { state.hide() }
                }
            )
        }
    }
}
