/*
 * Builds the add-or-edit printer screen, a scrolling form whose fields read and write state held
 * in AddPrinterViewModel, together with one bottom sheet and three dialogs. A local step string
 * chooses what the bottom sheet shows. Each selector row sets that step, clears focus and then
 * opens the sheet, and the brand and connect-method sheets write the user's choice back into the
 * view model before hiding the sheet. Which rows appear depends on the brand and the connect
 * method, and the save button is enabled only by a validity check over the same state. The dialogs
 * are shown while their view-model flags are true.
 */
package printer.addpage

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.ScreenContainer
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppTypography
import labels.PrinterLabels
import router.RouteNavigator
import components.BottomSpacer
import components.LanWarningButton
import components.LanWarningDialog
import components.SectionSpacer
import components.addressField
import components.bluetoothPrinterSheet
import components.brandSheet
import components.connectMethodSheet
import components.portField
import components.selectorField

/**
 * Suppresses lint's MissingPermission check for this whole composable, including every lambda
 * declared inside it.
 */
@SuppressLint("MissingPermission")
@Composable
fun AddPrinterPage() {
    // The cast throws ClassCastException if the local context is not itself an Activity. The
    // activity is needed as the navigation origin for the receipt screens and is passed to
    // deletePrinter.
    val activity = LocalContext.current as Activity
    // checkNotNull throws IllegalStateException with this message when no owner is provided.
    // Otherwise the view model is scoped to that owner, so the same instance and its state survive
    // recompositions of this page.
    val printerViewModel: AddPrinterViewModel = viewModel(
        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
    )

    // Which content the bottom sheet currently shows
    var currentStep by remember { mutableStateOf("select_printer_brand") }

    // The sheet content and the page content get the same sheet state and coroutine scope. The
    // sheet content switches on currentStep, and the `when` has no else branch, so an unrecognised
    // step shows an empty sheet.
    BottomSheetHelper(
        sheetContent = { printerState, printerScope ->
            when (currentStep) {
                "select_printer_brand" -> {
                    // The current brand is passed in as the selected value. Choosing a brand only
                    // replaces brand.value; the connect method, port and address keep whatever
                    // they held before.
                    brandSheet(
                        printerRepo = printerViewModel.brand.value,
                        onSelect = {
                            printerViewModel.brand.value = it
                            printerScope.launch {
                                printerState.hide()
                            }
                        },
                        onClose = { printerScope.launch { printerState.hide() } }
                    )
                }

                "select_printer_connect_method" -> {
                    // The tracking call runs as soon as the choice is made, without waiting for
                    // the sheet to hide, because launch returns immediately.
                    connectMethodSheet(
                        connectMethod = printerViewModel.connectMethod.value,
                        onSelect = {
                            printerViewModel.connectMethod.value = it
                            printerScope.launch {
                                printerState.hide()
                            }
                            AnalyticsTracker.instance.trackConnectMethod(it)
                        },
                        onClose = { printerScope.launch { printerState.hide() } }
                    )
                }

                "select_bluetooth_printer" -> {
                    // This sheet gets the raw state and scope rather than onSelect or onClose
                    // callbacks, so it hides itself. Nothing in this page sets connectedDevice.
                    bluetoothPrinterSheet(
                        printerState,
                        printerScope
                    )
                }
            }
        }
    ) { printerState, printerScope ->
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = { AddPrinterTopBar() },
            bottomBar = {
                val isSelectedBrand = printerViewModel.brand.value.isNotBlank() && printerViewModel.brand.value != "universal"
                val isBluetoothPrinter = printerViewModel.brand.value == "universal" &&  printerViewModel.connectMethod.value == "bluetooth" && printerViewModel.connectedDevice.value != null
                val isWifiPrinter = printerViewModel.brand.value == "universal" &&  printerViewModel.connectMethod.value == "lan" && printerViewModel.lanAddress.isNotBlank()
                val isValid = printerViewModel.printerName.value.isNotBlank()
                        && (isSelectedBrand || isBluetoothPrinter || isWifiPrinter)
                        && (printerViewModel.isNetworkValid.value || printerViewModel.isBluetoothValid.value)

                ScreenContainer() {
                    // The isValid value computed above requires a non-blank printer name. It also
                    // requires a branded printer, a universal Bluetooth printer with a connected
                    // device, or a universal LAN printer with a non-blank lanAddress. On top of
                    // that, either isNetworkValid or isBluetoothValid must be true. For example,
                    // name "Bar" with brand "universal", method "bluetooth" and connectedDevice
                    // null fails all three printer cases, so save stays disabled.
                    if (printerViewModel.isEditMode) {
                        // In edit mode, Delete and Save share the row equally because each has
                        // weight 1f, and the two are spaced 12dp apart.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Delete does not remove anything directly. It only calls
                            // requestDelete, and deletion runs from the confirm dialog further
                            // down once showDeleteDialog is true.
                            ActionButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.common_delete),
                                style = ButtonStyle.OutlineAccent,
                                size = ButtonSize.Large,
                                onClick = { printerViewModel.requestDelete() }
                            )
                            // onClick checks isValid again, using the value captured in this
                            // composition, so savePrinter runs only when the form passed the
                            // check.
                            ActionButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.common_save),
                                size = ButtonSize.Large,
                                enabled = isValid,
                                onClick = {
                                    if (isValid) {
                                        printerViewModel.savePrinter()
                                    }
                                }
                            )
                        }
                    } else {
                        // Outside edit mode there is no delete action, and the single Save button
                        // fills the full width.
                        ActionButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.common_save),
                            size = ButtonSize.Large,
                            enabled = isValid,
                            onClick = {
                                if (isValid) {
                                    printerViewModel.savePrinter()
                                }
                            }
                        )
                    }
                }
            },
            backgroundColor = Color.White
        ) { innerPadding ->
            val scrollState = rememberScrollState()
            // Every selector row clears focus before opening the sheet, so the port or address
            // text input loses focus before the sheet covers the form.
            val focusManager = LocalFocusManager.current
            // 页面内容
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.printer_printer_info),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.surface())
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    style = AppTypography.body().copy(color = AppColors.textPrimary())
                )

                SectionSpacer()

                PrinterDivider()

                // Printer Brand
                selectorField(
                    label = stringResource(R.string.printer_printer_brand),
                    value = PrinterLabels.brandLabel(printerViewModel.brand.value),
                    onClick = {
                        currentStep = "select_printer_brand"
                        focusManager.clearFocus()
                        printerScope.launch {
                            // currentStep is assigned before the launch, so the sheet recomposes
                            // with the brand content when it opens.
                            BottomSheetHelper.show(printerState)
                        }
                    }
                )

                PrinterDivider()

                // connected method
                if (printerViewModel.brand.value == "universal") {
                    // The connect-method row appears only for the "universal" brand, and the
                    // Bluetooth and LAN rows below depend on the method chosen here.
                    selectorField(
                        label = stringResource(R.string.printer_connect_method),
                        value = PrinterLabels.connectMethodLabel(printerViewModel.connectMethod.value),
                        onClick = {
                            currentStep = "select_printer_connect_method"
                            focusManager.clearFocus()
                            printerScope.launch {
                                BottomSheetHelper.show(printerState)
                            }
                        }
                    )

                    PrinterDivider()

                    // Bluetooth
                    if (printerViewModel.connectMethod.value == "bluetooth") {
                        // While no device is connected, the row receives a null value, the same
                        // value the receipt rows pass.
                        selectorField(
                            label = stringResource(R.string.printer_connected_printer),
                            value = printerViewModel.connectedDevice.value?.name,
                            onClick = {
                                currentStep = "select_bluetooth_printer"
                                focusManager.clearFocus()
                                printerScope.launch {
                                    BottomSheetHelper.show(printerState)
                                }
                            },
                        )
                        PrinterDivider()
                    }

                    // LAN
                    if (printerViewModel.connectMethod.value == "lan") {
                        // For LAN, this row only raises showLanWarning, and LanWarningDialog at
                        // the end of the page reads that flag.
                        LanWarningButton(
                            onClick = {
                                printerViewModel.showLanWarning.value = true
                            }
                        )
                        PrinterDivider()
                    }
                }

                // The port shows for any non-blank brand other than "universal", or for
                // "universal" once a connect method is chosen. With brand "" it is hidden, and
                // with "universal" and method "" it stays hidden until a method is picked.
                if ((printerViewModel.brand.value.isNotBlank() && printerViewModel.brand.value != "universal") || (printerViewModel.brand.value == "universal" && printerViewModel.connectMethod.value.isNotBlank())) {
                    portField(
                        port = printerViewModel.port.value,
                        onPortChange = { printerViewModel.port.value = it },
                    )

                    PrinterDivider()
                }

                if (printerViewModel.brand.value == "universal" && printerViewModel.connectMethod.value.isNotBlank()) {
                    // The address shows only for "universal" with a chosen method. The scan action
                    // does not scan here; it sets showPrinterMode, which opens the printer-mode
                    // dialog below.
                    addressField(
                        address = printerViewModel.address.value,
                        onAddressQRScanClick = {
                            printerViewModel.showPrinterMode.value = true
                        },
                        onAddressChange = { printerViewModel.address.value = it },
                    )

                    PrinterDivider()
                }

                // Print receipt
                Text(
                    text = stringResource(R.string.printer_print_receipt),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.surface())
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    style = AppTypography.body().copy(color = AppColors.textPrimary())
                )

                // Each screen opens with the printer's saved setting and hands it back to AddPrinterActivity.onActivityResult (259, 260).
                selectorField(label = stringResource(R.string.printer_order_receipt), value = null) {
                    // The order-receipt screen gets its settings as the extras object built by the
                    // view model, and request code 259 is passed with the navigation call.
                    RouteNavigator.build("/phone_printer/order_receipt").with(printerViewModel.orderReceiptExtras()).navigation(activity, 259)
                }
                PrinterDivider()
                selectorField(label = stringResource(R.string.printer_kitchen_receipt), value = null) {
                    // The kitchen-receipt screen gets a Serializable under the key
                    // "kitchen_receipt", which the receiving screen must read with the same key.
                    // Request code 260 is passed with this navigation call.
                    RouteNavigator.build("/phone_printer/kitchen_receipt").withSerializable("kitchen_receipt", printerViewModel.kitchenReceipt()).navigation(activity, 260)
                }

                // Adds empty space after the last row at the bottom of the scrolling column.
                BottomSpacer()
            }
        }
    }

    // The dialogs sit outside BottomSheetHelper and are each composed only while their flag is
    // true. Dismiss and cancel clear the flag, but confirm calls deletePrinter with the activity
    // and leaves the flag as it is.
    if (printerViewModel.showDeleteDialog.value) {
        ConfirmDialog(
            visible = true,
            title = stringResource(R.string.printer_delete_printer_confirm),
            onConfirm = { printerViewModel.deletePrinter(activity) },
            onDismiss = { printerViewModel.showDeleteDialog.value = false },
            onCancel = { printerViewModel.showDeleteDialog.value = false },
        )
    }

    if (printerViewModel.showPrinterMode.value) {
        // A single-button notice. Confirm and cancel both only clear showPrinterMode, and no
        // onDismiss is passed.
        ConfirmDialog(
            visible = true,
            title = stringResource(R.string.printer_printer_mode),
            message = stringResource(R.string.printer_printer_mode_tips),
            confirmText = stringResource(R.string.common_got_it),
            buttonArrangement = ButtonArrangement.Single,
            onConfirm = { printerViewModel.showPrinterMode.value = false },
            onCancel = { printerViewModel.showPrinterMode.value = false },
        )
    }

    if (printerViewModel.showLanWarning.value) {
        // Dismissing or pressing the button both only clear showLanWarning, and nothing else in
        // the form changes.
        LanWarningDialog(
            onDismissRequest = { printerViewModel.showLanWarning.value = false },
            onBtnClick = { printerViewModel.showLanWarning.value = false },
        )
    }
}

/**
 * Draws a 1dp line inset 16dp from the start, in the same surface colour as the section headers.
 */
@Composable
fun PrinterDivider() {
    Divider(
        modifier = Modifier
            .padding(start = 16.dp)
            .fillMaxWidth()
            .height(1.dp),
        color = AppColors.surface()
    )
}

/**
 * The title is always the add-printer string resource, whether or not the view model is in edit
 * mode.
 */
@Composable
fun AddPrinterTopBar() {
    AppTopBar(title = stringResource(R.string.printer_add_printer))
}
