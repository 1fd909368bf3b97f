/*
 * Builds the print screen from NewReportPrintViewModel. The page only reads the view model's
 * report types, printers and selection, and it forwards taps to toggleType, selectedPrinter and
 * print. The scrolling column lists the report sections first, then a caption, then the local
 * printers. The bottom bar holds the one print button, and its enabled rule decides when print()
 * can be reached from this page.
 */
package reportpage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.report.getReportTitle
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ScreenContainer
import com.fensaren.phone_common.ui.view.SelectItemView
import com.fensaren.phone_report.R
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel
import theme.AppColors
import theme.AppTypography

/** The report sections to print (all chosen at first) and the receipt printer to print them on. */
@Composable
fun ReportPrintPage() {
    // viewModel() returns the instance kept by the current ViewModelStoreOwner, so the ticked
    // sections and the chosen printer outlive recomposition and configuration changes.
    val viewModel: NewReportPrintViewModel = viewModel()
    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.common_print)) },
        bottomBar = {
            ScreenContainer {
                // The button is enabled only while no print is running, a printer is chosen and at
                // least one section is ticked. For example, unticking every section greys it out
                // even with a printer chosen.
                ActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.common_print),
                    size = ButtonSize.Large,
                    enabled = !viewModel.isPrinting.value && viewModel.selectedPrinter.value != null && viewModel.selectedTypes.isNotEmpty(),
                    onClick = { viewModel.print() }
                )
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // Each report type gets one row, and a tap toggles its membership in selectedTypes;
            // the tick shows that membership.
            viewModel.reportTypes.forEach { type ->
                SelectItemView(height = 52.dp, title = type.getReportTitle(), selected = type in viewModel.selectedTypes, onClick = { viewModel.toggleType(type) })
            }
            Text(
                text = stringResource(R.string.printer_local_printer),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                style = AppTypography.body().copy(color = AppColors.textSecondary())
            )
            // A printer counts as selected when its id matches the chosen printer's id, not when
            // it is the same object, so it stays ticked after the list is reloaded with new
            // objects. A tap replaces the choice, so only one printer is chosen at a time. A
            // printer with a blank name shows its sn as both title and content.
            viewModel.printers.value.forEach { printer ->
                SelectItemView(
                    height = 52.dp,
                    title = printer.name.ifBlank { printer.sn },
                    content = printer.sn,
                    selected = printer.id == viewModel.selectedPrinter.value?.id,
                    onClick = { viewModel.selectedPrinter.value = printer }
                )
            }
        }
    }
}
