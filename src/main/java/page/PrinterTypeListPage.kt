/*
 * Lists the kinds of printer the shop can use, with counts taken from the view model. The local
 * row opens the Bluetooth printer list, and the add row opens the add-printer route. A spacer then
 * separates them from the cloud printer row.
 */
package page

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel
import components.SectionSpacer
import components.selectorField
import printer.addpage.PrinterDivider
import router.RouteNavigator
import theme.AppColors

/** The kinds of printer the shop can use, with how many of each it has; local ones open their list. */
@Composable
fun PrinterTypeListPage() {
    // viewModel() returns the instance kept by the current ViewModelStoreOwner, so it lasts as
    // long as that owner.
    val viewModel: PrinterTypeListViewModel = viewModel()
    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.printer_connect_the_printer)) },
        backgroundColor = AppColors.surface()
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The count is turned into text with a string template, so a quantity of 2 is shown as
            // "2".
            selectorField(
                label = stringResource(R.string.printer_local_printer),
                value = "${viewModel.bluetoothPrinterQuantity.value}",
                onClick = { RouteNavigator.navigate("/phone_printer/bluetooth_printer") }
            )
            PrinterDivider()
            // This row passes no value, only the navigation to the add route.
            selectorField(
                label = stringResource(R.string.printer_add_printer),
                value = null,
                onClick = { RouteNavigator.navigate("/phone_printer/add") }
            )
            SectionSpacer()
            // The cloud printer count comes from cloudPrinterTotal.
            selectorField(label = stringResource(R.string.printer_cloud_printer), value = "${viewModel.cloudPrinterTotal.value}", onClick = {})
        }
    }
}
