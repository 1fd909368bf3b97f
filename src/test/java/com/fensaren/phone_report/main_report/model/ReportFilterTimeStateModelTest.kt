/*
 * Checks ReportFilterTimeStateModel.range for a 04:00 cycle time in one fixed zone. The helper at
 * turns a day and hour of 2024 in that zone into epoch millis, so every expected value is a
 * wall-clock time there. Each case passes an explicit now, so the results do not depend on when
 * the test runs.
 */
package com.fensaren.phone_report.main_report.model

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The report periods: business days start at the shop's cycle time, in the shop's time zone; ranges are [start, end). */
@RunWith(RobolectricTestRunner::class)
class ReportFilterTimeStateModelTest {
    private val zone = "Asia/Kuala_Lumpur"
    private fun at(day: Int, hour: Int, month: Int = 1) = LocalDateTime.of(2024, month, day, hour, 0).atZone(ZoneId.of(zone)).toInstant().toEpochMilli()
    private val filter = ReportFilterTimeStateModel(cycleTime = "04:00", timeZone = TimeZone.getTimeZone(zone))

    @Test
    fun periodsFollowTheCycleTime() {
        val now = at(18, 10) // Thursday 18 January 2024, 10:00
        assertEquals(at(18, 4) to at(19, 4), filter.range(ReportFilterTimeType.Today, now))
        assertEquals(at(17, 4) to at(18, 4), filter.range(ReportFilterTimeType.Yesterday, now))
        // Week starts on Monday 15 January at 04:00 and ends at 04:00 on the 19th, the end of the
        // current business day.
        assertEquals(at(15, 4) to at(19, 4), filter.range(ReportFilterTimeType.Week, now))
        assertEquals(at(1, 4) to at(19, 4), filter.range(ReportFilterTimeType.Month, now))
    }

    @Test
    fun beforeTheCycleTimeTheBusinessDayIsStillYesterday() {
        val now = at(18, 2)
        assertEquals(at(17, 4) to at(18, 4), filter.range(ReportFilterTimeType.Today, now))
        // At 03:00 on 1 February the business day is still 31 January, so Month covers January,
        // ending at 04:00 on 1 February.
        assertEquals(at(1, 4) to at(1, 4, month = 2), filter.range(ReportFilterTimeType.Month, at(1, 3, month = 2)))
    }

    @Test
    fun aCustomRangeCoversWholeBusinessDays() {
        filter.customStart = at(5, 0)
        filter.customEnd = at(7, 0)
        // Both custom bounds are at midnight, before the 04:00 cycle time, yet the range starts at
        // 04:00 on day 5 and ends at 04:00 on day 8. The custom range therefore uses their
        // calendar dates, not the business days their instants fall in.
        assertEquals(at(5, 4) to at(8, 4), filter.range(ReportFilterTimeType.Custom, at(18, 10)))
    }
}
