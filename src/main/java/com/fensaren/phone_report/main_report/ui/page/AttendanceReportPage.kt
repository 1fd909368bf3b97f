/*
 * Shows an attendance report page whose content follows the report view model's load state: a
 * loading indicator, a placeholder for empty or error, or the report once loading completes. On
 * completion the paged attendance list is collected and shown as a table with the filter bar as
 * its header, or, when the list has no items, as the filter bar above a tip message. A refresh
 * event from the view model reloads the list. The three filter callbacks pass through unchanged to
 * the filter bar in both layouts.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import com.fensaren.phone_report.store_order_report.model.TableCell
import com.fensaren.phone_report.store_order_report.ui.view.TableView
import reportfilter.EmptyStatePlaceholder
import reportfilter.ReportFilterBar

@Composable
fun AttendanceReportPage(
    filterShopOnClick: () -> Unit,
    filterRoleOnClick: () -> Unit,
    filterAccountOnClick: () -> Unit
) {
    // Called without a key, viewModel() returns the instance scoped to the current owner, so this
    // page and PageContentView share the same report state.
    val reportViewModel: NewReportViewModel = viewModel()
    val pageState = reportViewModel.loadState.value
    when (pageState) {
        // NoLoading, like any state caught by the else branch, renders nothing.
        LoadState.NoLoading -> {}
        LoadState.Loading -> {
            //显示全屏loading
            LoadingIndicator(
                Modifier
                    .fillMaxWidth()
                    .height(174.dp)
            )
        }
        LoadState.Completed -> {
            PageContentView(filterShopOnClick, filterRoleOnClick, filterAccountOnClick)
        }
        // Empty and Error show the same 200dp placeholder, so the two states look identical.
        LoadState.Empty -> {
            //显示空页面
            EmptyStatePlaceholder(height = 200.dp)
        }
        LoadState.Error -> {
            //显示错误页面
            EmptyStatePlaceholder(height = 200.dp)
        }
        else -> {}
    }
}

@Composable
private fun PageContentView(
    filterShopOnClick: () -> Unit,
    filterRoleOnClick: () -> Unit,
    filterAccountOnClick: () -> Unit
) {
    val reportViewModel: NewReportViewModel = viewModel()
    val webPageViewModel: WebPageViewModel = viewModel()
    val context = LocalContext.current
    // When attendanceList() returns null, the check below skips rendering, so the content area
    // stays blank.
    val reportList = reportViewModel.attendanceList()?.collectAsLazyPagingItems()

    // Keying on the hash of the paging items restarts the collector when that object changes, so a
    // refresh always targets the list currently on screen.
    LaunchedEffect(reportList.hashCode()) {
        // collect suspends for the life of the effect, and emitted events may be null, hence the
        // safe call.
        reportViewModel.events().collect {
            if (it?.event == "refresh_attendance_report_list") {
                reportList?.refresh()
            }
        }
    }
    if (reportList != null) {
        //列表页面
        if (reportList.itemCount > 0) {
            // Cells are taken from the column list by position 0 to 5, so attendanceColumns() must
            // return at least six entries in this order, and each item must be an
            // AttendanceListItemModel or the cast throws.
            TableView(
                header = {
                    ReportFilterBar(
                        filterShopOnClick, filterRoleOnClick, filterAccountOnClick
                    )
                },
                cellHeight = 46.dp,
                cellInfos = reportViewModel.attendanceColumns(),
                itemsList = reportList,
                rowContentBuilder = { item ->
                    val list = reportViewModel.attendanceColumns()
                    val attendance = item as AttendanceListItemModel
                    listOf(
                        TableCell(list[0].width, attendance.staff_name ?: ""),
                        TableCell(list[1].width, attendance.attendance_times.toString()),
                        TableCell(list[2].width, attendance.average_working_hours.toString()),
                        TableCell(list[3].width, attendance.punch_abnormal.toString()),
                        TableCell(list[4].width, attendance.store_name.toString()),
                        TableCell(list[5].width, attendance.roles?.joinToString(",") ?: ""),
                    )
                },
            )
        } else {
            LazyColumn(
                Modifier
                    .fillMaxSize()
                    .background(Color.White)
            ) {
                item {
                    ReportFilterBar(
                        filterShopOnClick, filterRoleOnClick, filterAccountOnClick
                    )
                }
                item {
                    // No shop selected gives the no-data tip, a selected shop with attendance time
                    // set also gives it, and only a selected shop without attendance time set
                    // gives the set-time tip.
                    val emptyShopTips =
                        if (!reportViewModel.reportFilter().isSelectedShop)
                            stringResource(id = R.string.attendance_no_data_yet)
                        else if (reportViewModel.attendanceTimeSet().value)
                            stringResource(id = R.string.attendance_no_data_yet)
                        else
                            stringResource(id = R.string.attendance_set_time_tips)
                    EmptyState(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White)
                            .padding(top = 44.dp),
                        emptyShopTips
                    )
                }
            }
        }
    }
}
