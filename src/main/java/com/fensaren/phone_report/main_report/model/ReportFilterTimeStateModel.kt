package com.fensaren.phone_report.main_report.model

import androidx.compose.runtime.mutableStateOf
import app.format.TimezoneDateManager
import java.util.Calendar
import java.util.TimeZone

/**
 * The time filter of a report page. A business day starts at the shop's cycle time ("HH:mm") and lasts
 * until the same time on the next day; every range is [start, end) in milliseconds.
 */
open class ReportFilterTimeStateModel(
    var cycleTime: String = "00:00",
    var timeZone: TimeZone = TimezoneDateManager.dateFormat.timeZone,
) {
    val selectedTimeType = mutableStateOf(ReportFilterTimeType.Today)
    var customStart = 0L
    var customEnd = 0L

    /** Start of the business day that `now` falls in. */
    fun dayStart(now: Long): Calendar {
        val day = onDay(now)
        if (day.timeInMillis > now) day.add(Calendar.DAY_OF_MONTH, -1)
        return onDay(day.timeInMillis)
    }

    /** The cycle time on the calendar day of `millis`. */
    private fun onDay(millis: Long) = Calendar.getInstance(timeZone).apply {
        val hm = cycleTime.split(":").map { it.trim().toIntOrNull() ?: 0 }
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, hm.getOrElse(0) { 0 }); set(Calendar.MINUTE, hm.getOrElse(1) { 0 })
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    val todayDateByCycleTime: Calendar get() = dayStart(System.currentTimeMillis())

    /** The last day that can be picked: the current business day. */
    val datePickerMaxDate: Long get() = todayDateByCycleTime.timeInMillis

    fun range(type: ReportFilterTimeType = selectedTimeType.value, now: Long = System.currentTimeMillis()): Pair<Long, Long> {
        val today = dayStart(now)
        val next = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        return when (type) {
            ReportFilterTimeType.Today -> today.timeInMillis to next
            ReportFilterTimeType.Yesterday -> (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis to today.timeInMillis
            ReportFilterTimeType.Week -> today.apply {
                while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) add(Calendar.DAY_OF_MONTH, -1)
            }.timeInMillis to next
            ReportFilterTimeType.Month -> today.apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis to next
            ReportFilterTimeType.Custom -> onDay(customStart).timeInMillis to onDay(customEnd).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        }
    }

    fun getCycleTimeDescription(type: ReportFilterTimeType): String {
        val (start, end) = range(type)
        return TimezoneDateManager.formatMillis(start, "dd/MM HH:mm") + " - " + TimezoneDateManager.formatMillis(end - 1, "dd/MM HH:mm")
    }
}
