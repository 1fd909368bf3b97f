/*
 * Compose pieces of the report page: summary rows and amount lines formatted by MoneyFormatter, a
 * breakdown dialog, order and payment figures from NewReportViewModel, and the chips and sheets of
 * the report filters. Each content composable gets the view model itself through viewModel(), so
 * it uses the instance the surrounding owner holds. Missing data falls back to zero, an empty list
 * or a placeholder.
 */
package reportfilter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.InStoreSalesSummaryItemModel
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import com.fensaren.phone_table.table.model.FilterBarItemModel
import theme.AppColors
import theme.AppTypography

@Composable
fun SectionTitle(text: String) {
    Text(text, Modifier.padding(16.dp), style = AppTypography.sectionTitle())
}

@Composable
fun SummaryRow(label: String, iconRes: Int, value: Long, padding: PaddingValues, showArrow: Boolean, onClick: () -> Unit) {
    // clickable comes after padding, so taps on the padding do not reach onClick. onClick stays
    // active when no arrow is shown.
    Row(Modifier.fillMaxWidth().padding(padding).clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        // An iconRes of 0 means no icon is drawn.
        if (iconRes != 0) Icon(painterResource(iconRes), null, Modifier.size(20.dp).padding(end = 4.dp))
        Text(label, Modifier.weight(1f), style = AppTypography.body())
        Text(MoneyFormatter.formatWithSymbol(value), style = AppTypography.amount())
        if (showArrow) Icon(Icons.Filled.KeyboardArrowRight, null, tint = AppColors.textSecondary())
    }
}

/** A breakdown of one figure: its lines, then the figure itself. */
@Composable
fun StatisticDetailView(title: String, subTitle: String, items: List<InStoreSalesSummaryItemModel>, totalItem: InStoreSalesSummaryItemModel, onClose: () -> Unit) {
    // Dismissing the dialog calls onClose.
    Dialog(onDismissRequest = onClose) {
        Column(Modifier.background(Color.White).padding(16.dp)) {
            Text(title, style = AppTypography.title())
            Text(subTitle, Modifier.padding(vertical = 8.dp), style = AppTypography.caption())
            // A line marked canOmit is hidden only when its amount is exactly 0, and other zero
            // lines stay. The total always comes last, in the amount style.
            items.filterNot { it.canOmit && it.amount == 0L }.forEach { AmountLine(it) }
            AmountLine(totalItem, AppTypography.amount())
        }
    }
}

@Composable
private fun AmountLine(item: InStoreSalesSummaryItemModel, style: androidx.compose.ui.text.TextStyle = AppTypography.body()) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // A null name shows as an empty label.
        Text(item.name.orEmpty(), Modifier.weight(1f), style = style)
        // For a subtraction this only adds a "- " prefix; the amount goes to the formatter
        // unchanged.
        Text((if (item.isSubtraction) "- " else "") + MoneyFormatter.formatWithSymbol(item.amount), style = style)
    }
}

@Composable
fun EmptyStatePlaceholder(height: Dp) {
    EmptyState(Modifier.fillMaxWidth().height(height).background(Color.White), stringResource(R.string.report_no_matching_statistic))
}

@Composable
fun ComposeSpacer() {
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun CountLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Text(label, Modifier.weight(1f), style = AppTypography.body())
        Text(value, style = AppTypography.valueStyle())
    }
}

/** Number of completed in-store orders. */
@Composable
fun ReportTipsContent() {
    val vm: NewReportViewModel = viewModel()
    // The count shows 0 when the completed order summary is missing.
    CountLine(stringResource(R.string.report_order_count), (vm.completedOrderSummary?.order_total ?: 0).toString())
}

/** Takings by payment method. */
@Composable
fun ReportFooterContent() {
    val vm: NewReportViewModel = viewModel()
    val payments = vm.completedOrderSummary?.payment_details.orEmpty()
    // With no payment details, the section title is not drawn either.
    if (payments.isEmpty()) return
    SectionTitle(stringResource(R.string.new_print_payment_method))
    payments.forEach { CountLine(it.name, MoneyFormatter.formatWithSymbol(it.amount)) }
}

/** Orders by type and the dishes sold. */
@Composable
fun ReportTrailingContent() {
    // Nothing is drawn until the view model has an in-store order detail.
    val detail = viewModel<NewReportViewModel>().inStoreOrderDetail ?: return
    // A missing type shows as an empty label, and a missing count shows as 0.
    detail.order_details.orEmpty().forEach { CountLine(it.type.orEmpty(), (it.count ?: 0).toString()) }
    // Each dish line puts the name and quantity on the left, such as Tea x2, and the formatted
    // amount on the right.
    detail.dishes.orEmpty().forEach { CountLine(it.name + " x" + it.quantity, MoneyFormatter.formatWithSymbol(it.amount)) }
}

/** Number of completed online orders. */
@Composable
fun ReportOrderSectionContent() {
    val vm: NewReportViewModel = viewModel()
    // This is the same count line as ReportTipsContent, read from the online completed summary.
    CountLine(stringResource(R.string.report_order_count), (vm.onlineCompletedOrderSummary?.order_total ?: 0).toString())
}

/** Takings of completed online orders. */
@Composable
fun ReportSectionContent() {
    val vm: NewReportViewModel = viewModel()
    // A missing online summary shows a formatted amount of 0.
    CountLine(stringResource(R.string.report_amount_total), MoneyFormatter.formatWithSymbol(vm.onlineCompletedOrderSummary?.amount_total ?: 0))
}

/** The online figures, or the placeholder when there are none. */
@Composable
fun ReportOnlineTrailingContent() {
    // This draws only the 200 dp placeholder, and only while the online summary is null; otherwise
    // it draws nothing.
    if (viewModel<NewReportViewModel>().onlineCompletedOrderSummary == null) EmptyStatePlaceholder(200.dp)
}

@Composable
internal fun FilterChip(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Selection changes only the text style. clickable comes before padding, so the 12 dp padding
    // is part of the tap area.
    Text(text, modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 12.dp),
        style = if (selected) AppTypography.selectedStyle() else AppTypography.body())
}

/**
 * An index outside shopDataList, such as -1, or a null name falls back to the given all label.
 */
internal fun ReportPageFilterBarStateModel.shopLabel(all: String) = shopDataList.getOrNull(selectedShopIndex.value)?.name ?: all

/** Shop, role and staff filters of the attendance list. */
@Composable
fun ReportFilterBar(filterShopOnClick: () -> Unit, filterRoleOnClick: () -> Unit, filterAccountOnClick: () -> Unit) {
    // This is a separate function from FilterSheetControls.ReportFilterBar despite the same name,
    // and its chips are never drawn as selected.
    val bar = viewModel<NewReportViewModel>().attendanceFilterBar
    Row(Modifier.fillMaxWidth().background(Color.White), horizontalArrangement = Arrangement.SpaceEvenly) {
        FilterChip(bar.shopLabel(stringResource(R.string.report_all_shop)), false, filterShopOnClick)
        // The role and staff labels fall back to the all-roles and all-staff strings when the
        // index is outside originalRoleList or accountListByRole.
        FilterChip(bar.originalRoleList.getOrNull(bar.selectedRoleIndex.value)?.role_name ?: stringResource(R.string.attendance_all_roles), false, filterRoleOnClick)
        FilterChip(bar.accountListByRole.getOrNull(bar.selectedAccountIndex.value)?.name ?: stringResource(R.string.attendance_all_staffs), false, filterAccountOnClick)
    }
}

/** A list sheet; the "all" row shows when [onValueChange] is given and there is a label or more than one choice. */
@Composable
fun ReportFilterSheetList(
    data: List<FilterBarItemModel>,
    selectedIndex: Int,
    listHeight: Dp,
    showAllLabel: String?,
    showAllSelected: Boolean,
    clearAction: () -> Unit,
    onValueChange: (() -> Unit)?,
    onSelected: (Int) -> Unit,
) {
    // A null showAllLabel falls back to the all-shops title. For example, with onValueChange set,
    // showAllLabel null and showAllSelected false, the all row is hidden; a null onValueChange
    // always hides it.
    ReportFilterSheetListView(
        title = showAllLabel ?: stringResource(R.string.report_all_shop),
        showAllOption = onValueChange != null && (showAllLabel != null || showAllSelected),
        maxHeight = listHeight,
        optionList = data,
        selectedIndex = selectedIndex,
        cancelOnClick = clearAction,
        onAllClick = onValueChange,
        itemOnClick = onSelected,
    )
}

/**
 * Passes the filter bar and the six actions to ReportFilterSheetTimeListView in the same order.
 */
@Composable
fun ReportFilterSheetTimeList(
    filterBar: ReportPageFilterBarStateModel,
    clearAction: () -> Unit,
    onTodayAction: () -> Unit,
    onYesterdayAction: () -> Unit,
    onWeekAction: () -> Unit,
    onMonthAction: () -> Unit,
    onCustomAction: () -> Unit,
) = ReportFilterSheetTimeListView(filterBar, clearAction, onTodayAction, onYesterdayAction, onWeekAction, onMonthAction, onCustomAction)
