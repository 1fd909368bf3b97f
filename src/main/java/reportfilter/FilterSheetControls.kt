/*
 * Opens Android date pickers in the time zone of TimezoneDateManager.dateFormat, and draws two
 * filter rows whose labels come from the NewReportViewModel filter bars. The end picker is bounded
 * below by the chosen start, and both pickers are bounded above by maxDate. Each bar draws nothing
 * when its show flag is false.
 */
package reportfilter

import android.app.DatePickerDialog
import android.content.Context
import app.format.TimezoneDateManager
import java.util.Calendar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel

/** Filter bars above the report (shop and period, or the attendance period) and the date pickers of its time filter; a chosen day is handed over as its midnight in the shop's time zone. */
object FilterSheetControls {
    fun showDatePicker(context: Context, boundMin: Long? = null, boundMax: Long, onChosen: (Long) -> Unit) {
        val zone = TimezoneDateManager.dateFormat.timeZone
        // The dialog opens on the lower bound when there is one, otherwise on the upper, so the
        // start picker opens on maxDate and the end picker on the start day.
        val shown = Calendar.getInstance(zone).apply { timeInMillis = boundMin ?: boundMax }
        // clear() zeroes every field before set, so the callback gets 00:00:00.000 of the picked
        // day in that zone, not the current time of day.
        DatePickerDialog(context, { _, year, month, day ->
            onChosen(Calendar.getInstance(zone).apply { clear(); set(year, month, day) }.timeInMillis)
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).apply {
            // Without a lower bound, any earlier day can be picked.
            boundMin?.let { datePicker.minDate = it }
            datePicker.maxDate = boundMax
        }.show()
    }

    fun showStartDatePicker(context: Context, maxDate: Long, onChosen: (Long) -> Unit) = showDatePicker(context, boundMax = maxDate, onChosen = onChosen)

    fun showEndDatePicker(context: Context, start: Long, maxDate: Long, onChosen: (Long) -> Unit) = showDatePicker(context, start, maxDate, onChosen)

    @Composable
    fun ReportFilterBar(isShopSelected: Boolean, isTimeSelected: Boolean, showTime: Boolean, showFilter: Boolean, onShopAction: () -> Unit, onTimeAction: () -> Unit) {
        if (!showFilter) return
        val bar = viewModel<NewReportViewModel>().reportFilterBar
        Row(Modifier.fillMaxWidth().background(Color.White)) {
            FilterChip(bar.shopLabel(stringResource(R.string.report_all_shop)), isShopSelected, onShopAction, Modifier.weight(1f))
            // When showTime is false the time chip is left out, and the shop chip takes the whole
            // width through its weight.
            if (showTime) FilterChip(bar.getCycleTimeDescription(bar.selectedTimeType.value), isTimeSelected, onTimeAction, Modifier.weight(1f))
        }
    }

    @Composable
    fun AttendanceFilterBar(isTimeSelected: Boolean, showTime: Boolean, onTimeAction: () -> Unit) {
        if (!showTime) return
        val bar = viewModel<NewReportViewModel>().attendanceFilterBar
        Box(Modifier.fillMaxWidth().background(Color.White)) {
            FilterChip(bar.getCycleTimeDescription(bar.selectedTimeType.value), isTimeSelected, onTimeAction)
        }
    }
}
