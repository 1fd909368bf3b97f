/*
 * Two bottom-sheet pickers for report filters, both built from CommonBottomSheet and
 * SelectItemView rows. ReportFilterSheetListView shows an optional "all" row above a scrolling
 * list of options and marks one row by selectedIndex. ReportFilterSheetTimeListView shows four
 * fixed time ranges, each with a description from the time state model, and a row for choosing a
 * time. Neither picker keeps its own selection: the caller passes it in and changes it through the
 * click callbacks.
 */
package reportfilter

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.SelectItemView
import com.fensaren.phone_common.ui.view.CommonBottomSheet
import com.fensaren.phone_report.R
import com.fensaren.phone_table.table.model.FilterBarItemModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType

val ItemHeight = 74.dp

/**
 * selectedIndex -1 marks the "all" row, and 0..lastIndex marks an option. Any other value marks no
 * row. If onAllClick is null, tapping the "all" row does nothing.
 */
@Composable
fun ReportFilterSheetListView(title:String = stringResource(R.string.report_all_shop),
                          showAllOption:Boolean = true,
                          maxHeight: Dp? = null,
                          optionList: List<FilterBarItemModel>,
                          selectedIndex: Int,
                          cancelOnClick: () -> Unit,
                          onAllClick: (() -> Unit)? = null,
                          itemOnClick: (Int) -> Unit
) {
    CommonBottomSheet(cancelOnClick) {
        if (showAllOption) {
            SelectItemView(title = title,
                selected = selectedIndex == -1,
                onClick = onAllClick?:{}
            )
        }

        // Optionally cap the list height so it scrolls inside the sheet
        val modified = if (maxHeight != null) Modifier.fillMaxWidth().heightIn(max = maxHeight) else Modifier.fillMaxWidth()

        // The "all" row sits outside this Column, so it stays fixed while the options scroll under
        // the maxHeight cap.
        Column (modifier = modified.verticalScroll(rememberScrollState())) {
            // The index passed to itemOnClick is the row's position in optionList, the same index
            // compared with selectedIndex; tapping the third row calls itemOnClick(2).
            optionList.forEachIndexed{ index: Int, it: FilterBarItemModel ->
                SelectItemView(title = it.name,
                    content = it.description,
                    selected = selectedIndex == index,
                    onClick = { itemOnClick(index) }
                )
            }
        }
    }
}

@Composable
fun ReportFilterSheetTimeListView(timeStateModel: ReportFilterTimeStateModel,
                                cancelOnClick: () -> Unit,
                                todayOnClick: () -> Unit,
                                yesterdayOnClick: () -> Unit,
                                weekOnClick: () -> Unit,
                                monthOnClick: () -> Unit,
                                selectTimeOnClick: () -> Unit) {

    val selectedTimeType = timeStateModel.selectedTimeType.value
    CommonBottomSheet(cancelOnClick) {
        // Inside with, this is the selected time type, so each row is marked selected when this
        // equals its own type.
        with(selectedTimeType) {
            SelectItemView(title = stringResource(R.string.report_today_text),
                content = "( ${timeStateModel.getCycleTimeDescription(ReportFilterTimeType.Today)} )",
                selected = this == ReportFilterTimeType.Today,
                onClick = todayOnClick)
            SelectItemView(title = stringResource(R.string.report_yesterday_text),
                content = "( ${timeStateModel.getCycleTimeDescription(ReportFilterTimeType.Yesterday)} )",
                selected = this == ReportFilterTimeType.Yesterday,
                onClick = yesterdayOnClick)
            SelectItemView(title = stringResource(R.string.report_last_seven_days),
                content = "( ${timeStateModel.getCycleTimeDescription(ReportFilterTimeType.Week)} )",
                selected = this == ReportFilterTimeType.Week,
                onClick = weekOnClick)
            SelectItemView(title = stringResource(R.string.report_natural_month),
                content = "( ${timeStateModel.getCycleTimeDescription(ReportFilterTimeType.Month)} )",
                selected = this == ReportFilterTimeType.Month,
                onClick = monthOnClick)
            // This row has no description and is never marked selected, so if the selected type is
            // none of the four listed, no row is highlighted.
            SelectItemView(title = stringResource(R.string.report_select_time),
                selected = false,
                onClick = { selectTimeOnClick() })
        }
    }
}
