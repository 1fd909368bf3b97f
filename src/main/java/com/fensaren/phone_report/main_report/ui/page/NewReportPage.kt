/*
 * Renders the main report screen: it picks a view from the view model's load state and, once
 * loaded, builds a tabbed page whose filter bar opens a modal bottom sheet. A remembered key
 * string, selectedFilter, decides which list the sheet shows. It is handed to the filter bar
 * actions and to the page content, and the sheet content branches on it, so every place must use
 * the same key strings. Sheet callbacks get the sheet state and coroutine scope that
 * BottomSheetHelper supplies, and they carry choices back into NewReportViewModel. A snapshot flow
 * over the grid's scroll position toggles a slider above the main content.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.jvm.internal.Ref

import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_report.R
import com.fensaren.phone_table.table.model.FilterBarItemModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel

import reportfilter.FilterSheetControls
import reportfilter.ItemHeight
import reportfilter.ReportFilterSheetList
import reportfilter.ReportFilterSheetTimeList

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

import com.fensaren.phone_report.main_report.ui.page.NewReportPageComposables
import refresh.RefreshContainer
import theme.AppColors

/**
 * Root entry composable for the Phone Report feature's main page.
 * Retrieves the [NewReportViewModel] from the current view model store owner
 * and renders the view matching [NewReportViewModel.loadState]:
 *  - [LoadState.NoLoading] — nothing.
 *  - [LoadState.Loading] — full-screen loading indicator.
 *  - [LoadState.Completed] — delegates to [PageContentView] with the loaded data.
 *  - all other states — shows [EmptyState] illustration.
 */
@Composable
fun NewReportPage() {
    // viewModel() without a key returns the instance already held by the current owner for this
    // class, so PageContentView's own call below reaches the same view model and its filter bars.
    val newReportViewModel: NewReportViewModel = viewModel()
    val loadState = newReportViewModel.loadState

    // Branches on the current value, so a load state outside the three named ones, whatever it is,
    // ends up in the empty illustration rather than in page content.
    when (loadState.value) {
        LoadState.NoLoading -> {}
        LoadState.Loading -> {
            LoadingIndicator(modifier = Modifier.fillMaxSize())
        }
        LoadState.Completed -> {
            PageContentView()
        }
        else -> {
            EmptyState(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 50.dp)
            )
        }
    }
}

/**
 * Builds the loaded page as a bottom-sheet host: content holds the tabs, filter bar and
 * refreshable report body, while sheetContent holds the list picked by selectedFilter. Both
 * lambdas receive the same sheet state and scope, which the callbacks use to act on the sheet.
 */
@Composable
fun PageContentView() {
    val context = LocalContext.current
    val newReportViewModel: NewReportViewModel = viewModel()
    val reportFilterBar = newReportViewModel.reportFilterBar
    val attendanceFilterBar = newReportViewModel.attendanceFilterBar

    // Key for the sheet branch below, starting on the shop list; a key matched by no branch leaves
    // the sheet empty, because the when has no else.
    val selectedFilter = remember { mutableStateOf("shop_list") }
    // A plain mutable holder, not Compose state, so setting element does not trigger
    // recomposition; remember keeps the same holder across recompositions for the select_shop
    // callback and the page content that share it.
    val selectedTitle = remember { Ref.ObjectRef<String>().apply { element = "" } }
    val lazyGridState = rememberLazyGridState()
    // Starts true, so the slider is visible before the scroll flow emits anything.
    val showSlider = remember { mutableStateOf(true) }

    // Track whether the grid is scrolled to its top to toggle the slider
    LaunchedEffect(lazyGridState) {
        // snapshotFlow re-emits whenever either value read here changes. Index 0 with offset 0
        // maps to true, while (0, 12) or (3, 0) maps to false. distinctUntilChanged then writes
        // showSlider only when that boolean flips, not on every scrolled pixel.
        snapshotFlow { lazyGridState.firstVisibleItemIndex to lazyGridState.firstVisibleItemScrollOffset }
            .map { (index, offset) -> index == 0 && offset == 0 }
            .distinctUntilChanged()
            .collect { atTop ->
                showSlider.value = atTop
            }
    }

    // Each sheet branch builds its callbacks from factories that are given the view model, this
    // scope and this sheet state, so a choice in the sheet can reach both the data and the sheet.
    BottomSheetHelper(
        sheetContent = { filterSheetState, coroutineScope ->
            when (selectedFilter.value) {
                "shop_list" -> {
                    // Report shop list: the highlighted row follows the filter bar's selected shop
                    // index, and the all-selected flag follows canShowAll. There is no all label,
                    // so showAllLabel is null.
                    ReportFilterSheetList(
                        data = reportFilterBar.shopDataList,
                        selectedIndex = reportFilterBar.selectedShopIndex.value,
                        listHeight = ItemHeight * 5,
                        showAllLabel = null,
                        showAllSelected = reportFilterBar.canShowAll.value,
                        clearAction = HideSheetOnClick(coroutineScope, filterSheetState),
                        onValueChange = com.fensaren.phone_report.main_report.ui.page.ResetSelectionAndHideSheet(newReportViewModel, coroutineScope, filterSheetState),
                        onSelected = com.fensaren.phone_report.main_report.ui.page.SelectIndexAndHide(newReportViewModel, coroutineScope, filterSheetState)
                    )
                }
                "time_list" -> {
                    // Report time list for the report filter bar; each preset gets its own
                    // factory, and only the custom action also receives the Android context.
                    ReportFilterSheetTimeList(
                        filterBar = reportFilterBar,
                        clearAction = com.fensaren.phone_report.main_report.ui.page.HideSheetCloseAction(coroutineScope, filterSheetState),
                        onTodayAction = com.fensaren.phone_report.main_report.ui.page.SelectTodayAction(newReportViewModel, coroutineScope, filterSheetState),
                        onYesterdayAction = com.fensaren.phone_report.main_report.ui.page.SelectYesterdayAction(newReportViewModel, coroutineScope, filterSheetState),
                        onWeekAction = com.fensaren.phone_report.main_report.ui.page.SelectWeekAction(newReportViewModel, coroutineScope, filterSheetState),
                        onMonthAction = ResetTimeFilterAndHide(newReportViewModel, coroutineScope, filterSheetState),
                        onCustomAction = PickCustomDateAndHide(context, newReportViewModel, coroutineScope, filterSheetState)
                    )
                }
                "select_shop" -> {
                    // Reuses the report shop data, but with index -1, which matches no row in a
                    // zero-based list, and with no value-change callback. This is the only branch
                    // whose selection callback is given selectedTitle and the report filter bar.
                    ReportFilterSheetList(
                        data = reportFilterBar.shopDataList,
                        selectedIndex = -1,
                        listHeight = ItemHeight * 5,
                        showAllLabel = null,
                        showAllSelected = false,
                        clearAction = com.fensaren.phone_report.main_report.ui.page.HideSheetAction(coroutineScope, filterSheetState),
                        onValueChange = null,
                        onSelected = com.fensaren.phone_report.main_report.ui.page.SelectFilterItem(newReportViewModel, context, reportFilterBar, selectedTitle, coroutineScope, filterSheetState)
                    )
                }
                "attendance_shop_list" -> {
                    // Attendance shop list. The all-selected flag is set only when the attendance
                    // bar reports the supplier role and canShowAll is true at the same time.
                    ReportFilterSheetList(
                        data = attendanceFilterBar.shopDataList,
                        selectedIndex = attendanceFilterBar.selectedShopIndex.value,
                        listHeight = ItemHeight * 5,
                        showAllLabel = null,
                        showAllSelected = newReportViewModel.attendanceFilterBar.isRoleSupplier() && newReportViewModel.attendanceFilterBar.canShowAll.value,
                        clearAction = com.fensaren.phone_report.main_report.ui.page.DismissSheetAction(coroutineScope, filterSheetState),
                        onValueChange = ClearFilterAndHide(newReportViewModel, coroutineScope, filterSheetState),
                        onSelected = com.fensaren.phone_report.main_report.ui.page.SelectOptionAndHideSheet(newReportViewModel, coroutineScope, filterSheetState)
                    )
                }
                "attendance_role_list" -> {
                    // stringResource is composable, so the label is resolved here inside the
                    // branch each time it composes.
                    val allLabel = stringResource(R.string.attendance_all_roles)
                    // Role rows are rebuilt from originalRoleList on every recomposition of this
                    // branch; a null role_name becomes an empty label while role_id is kept as is.
                    ReportFilterSheetList(
                        data = attendanceFilterBar.originalRoleList.map { role ->
                            FilterBarItemModel(role.role_name ?: "", role.role_id)
                        },
                        selectedIndex = attendanceFilterBar.selectedRoleIndex.value,
                        listHeight = ItemHeight * 5,
                        showAllLabel = allLabel,
                        showAllSelected = false,
                        clearAction = HideSheetClick(coroutineScope, filterSheetState),
                        onValueChange = com.fensaren.phone_report.main_report.ui.page.ClearSelectionAndHideSheet(newReportViewModel, coroutineScope, filterSheetState),
                        onSelected = com.fensaren.phone_report.main_report.ui.page.SetSelectionAndHideSheet(newReportViewModel, coroutineScope, filterSheetState)
                    )
                }
                "attendance_account_list" -> {
                    // Same pattern as the role list, with the all-staff label as the extra entry.
                    val allStaffLabel = stringResource(R.string.attendance_all_staffs)
                    // Accounts come from accountListByRole on the attendance bar, and the
                    // highlighted row follows selectedAccountIndex.
                    ReportFilterSheetList(
                        data = newReportViewModel.attendanceFilterBar.accountListByRole,
                        selectedIndex = attendanceFilterBar.selectedAccountIndex.value,
                        listHeight = ItemHeight * 5,
                        showAllLabel = allStaffLabel,
                        showAllSelected = false,
                        clearAction = com.fensaren.phone_report.main_report.ui.page.DismissSheetLaunchAction(coroutineScope, filterSheetState),
                        onValueChange = com.fensaren.phone_report.main_report.ui.page.ClearOptionAndHideSheet(newReportViewModel, coroutineScope, filterSheetState),
                        onSelected = com.fensaren.phone_report.main_report.ui.page.CycleSelectLambda(newReportViewModel, coroutineScope, filterSheetState)
                    )
                }
                "attendance_time_list" -> {
                    // Mirrors the report time list but reads and writes the attendance filter bar,
                    // with its own set of factories and context for the custom action.
                    ReportFilterSheetTimeList(
                        filterBar = attendanceFilterBar,
                        clearAction = com.fensaren.phone_report.main_report.ui.page.HideSheetLambda(coroutineScope, filterSheetState),
                        onTodayAction = com.fensaren.phone_report.main_report.ui.page.TodayFilterLambda(newReportViewModel, coroutineScope, filterSheetState),
                        onYesterdayAction = com.fensaren.phone_report.main_report.ui.page.YesterdayFilterLambda(newReportViewModel, coroutineScope, filterSheetState),
                        onWeekAction = com.fensaren.phone_report.main_report.ui.page.WeekFilterLambda(newReportViewModel, coroutineScope, filterSheetState),
                        onMonthAction = com.fensaren.phone_report.main_report.ui.page.MonthFilterLambda(newReportViewModel, coroutineScope, filterSheetState),
                        onCustomAction = com.fensaren.phone_report.main_report.ui.page.DatePickerOpenLambda(context, newReportViewModel, coroutineScope, filterSheetState)
                    )
                }
            }
        },
        content = { filterSheetState, coroutineScope ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .background(AppColors.backgroundColor()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The report types that the filter bar and the content below branch on
                val types = listOf("in_store_orders" to R.string.print_in_store_orders, "online_orders" to R.string.print_online_orders,
                    "attendance" to R.string.report_attendance)
                // The selected tab index is the position of the view model's tab key in types, for
                // example "online_orders" gives 1.
                TabRow(types.indexOfFirst { it.first == newReportViewModel.tab.value }, backgroundColor = Color.White) {
                    // A click stores the new tab key first and only then calls update(), so
                    // update() runs after the key is already set.
                    types.forEach { (type, label) ->
                        Tab(newReportViewModel.tab.value == type, onClick = {
                            newReportViewModel.tab.value = type
                            newReportViewModel.update()
                        }, text = { Text(stringResource(label)) })
                    }
                }
                // The attendance tab gets its own bar with only a time control; both order tabs
                // share the report bar with shop and time controls.
                if (newReportViewModel.tab.value == "attendance") {
                    // targetValue is the value the sheet is animating toward, so the time control
                    // shows as selected as soon as an expand starts and stops as soon as a hide
                    // starts, and only while the key is the attendance time list.
                    FilterSheetControls.AttendanceFilterBar(
                        isTimeSelected = filterSheetState.targetValue == ModalBottomSheetValue.Expanded
                                && selectedFilter.value == "attendance_time_list",
                        showTime = true,
                        onTimeAction = com.fensaren.phone_report.main_report.ui.page.ClearAttendanceTimeAction(selectedFilter, coroutineScope, filterSheetState)
                    )
                } else {
                    // Shop and time highlights use the same rule, expanded target plus matching
                    // key, and whether time is offered comes from showTimeFilter.
                    FilterSheetControls.ReportFilterBar(
                        isShopSelected = filterSheetState.targetValue == ModalBottomSheetValue.Expanded
                                && selectedFilter.value == "shop_list",
                        isTimeSelected = filterSheetState.targetValue == ModalBottomSheetValue.Expanded
                                && selectedFilter.value == "time_list",
                        showTime = newReportViewModel.showTimeFilter,
                        showFilter = true,
                        onShopAction = com.fensaren.phone_report.main_report.ui.page.ShopListSelectAction(selectedFilter, coroutineScope, filterSheetState),
                        onTimeAction = com.fensaren.phone_report.main_report.ui.page.TimeListSelectAction(selectedFilter, coroutineScope, filterSheetState)
                    )
                }
                // The refresh state is remembered from enabledState, and the report body is built
                // by creating NewReportPageContentLambda and invoking it at once. The body
                // receives the same selectedFilter, selectedTitle, scope and sheet state as the
                // sheet lambdas, so it shares their sheet and key.
                RefreshContainer.Container(
                    reportState = RefreshContainer.rememberState(newReportViewModel.enabledState.value),
                    onModelChange = ModelUpdateAction(newReportViewModel),
                    modifier = Modifier.fillMaxSize(),
                    showSlider = showSlider.value,
                    sliderContent = NewReportPageComposables.sliderLambda,
                    mainContent = { NewReportPageContentLambda(
                        viewModel = newReportViewModel,
                        pageName = selectedTitle,
                        pageNameState = selectedFilter,
                        scope = coroutineScope,
                        context = context,
                        filterBarState = reportFilterBar,
                        sheetState = filterSheetState
                    ).invoke() }
                )
            }
        }
    )
}
