package reportfilter

import android.app.DatePickerDialog
import android.content.Context
import app.format.TimezoneDateManager
import java.util.Calendar

/** Date pickers of the report time filter; a chosen day is handed over as its midnight in the shop's time zone. */
object FilterSheetControls {
    fun showDatePicker(context: Context, boundMin: Long? = null, boundMax: Long, onChosen: (Long) -> Unit) {
        val zone = TimezoneDateManager.dateFormat.timeZone
        val shown = Calendar.getInstance(zone).apply { timeInMillis = boundMin ?: boundMax }
        DatePickerDialog(context, { _, year, month, day ->
            onChosen(Calendar.getInstance(zone).apply { clear(); set(year, month, day) }.timeInMillis)
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).apply {
            boundMin?.let { datePicker.minDate = it }
            datePicker.maxDate = boundMax
        }.show()
    }

    fun showStartDatePicker(context: Context, maxDate: Long, onChosen: (Long) -> Unit) = showDatePicker(context, boundMax = maxDate, onChosen = onChosen)

    fun showEndDatePicker(context: Context, start: Long, maxDate: Long, onChosen: (Long) -> Unit) = showDatePicker(context, start, maxDate, onChosen)
}
