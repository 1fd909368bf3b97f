/*
 * Checks TimezoneDateManager's formatting and parsing against one fixed UTC instant under two
 * zones. `setTimezone` changes shared state that later calls rely on, so each zone is set before
 * the assertions that use it. The second zone also switches on the 12-hour setting.
 */
package app.format

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimezoneDateManagerTest {
    @Test
    fun formatsAndParsesTimesInTheShopTimezone() {
        // This is a global field on AppRuntimeConfig, so it is set here before the timezone rather
        // than relying on another test to have set it.
        AppRuntimeConfig.globalVersionCountryCode = "MY"
        TimezoneDateManager.setTimezone("Asia/Kuala_Lumpur", false)
        // The zone id given to `setTimezone` is kept in AppRuntimeConfig.timezone, where other
        // code reads it.
        assertEquals("Asia/Kuala_Lumpur", AppRuntimeConfig.timezone)
        // 2024-01-01T00:00:00Z
        val newYear = 1_704_067_200_000L
        // Kuala Lumpur is UTC+8, so midnight UTC on the new year is formatted as 08:00 the same
        // day.
        assertEquals("2024-01-01 08:00:00", TimezoneDateManager.formatMillis(newYear, "yyyy-MM-dd HH:mm:ss"))
        // Parsing the formatted text gives back the same millis, which shows that parsing uses the
        // same zone as formatting.
        assertEquals(newYear, TimezoneDateManager.parseMillis("2024-01-01 08:00:00", "yyyy-MM-dd HH:mm:ss"))

        // the 12-hour setting turns HH into hh and adds the AM/PM marker
        TimezoneDateManager.setTimezone("America/New_York", true)
        // New York is UTC-5 in winter, so 00:00 UTC becomes 19:00 the day before, printed as 07:00
        // PM.
        assertEquals("2023-12-31 07:00 PM", TimezoneDateManager.formatMillis(newYear, "yyyy-MM-dd HH:mm"))
        // the marker goes before a zone field
        assertEquals("2023-12-31 07:00:00 PM-0500", TimezoneDateManager.formatMillis(newYear, "yyyy-MM-dd HH:mm:ssZ"))
        // 8 PM in New York is 01:00 UTC, one hour after newYear, so the parse result is newYear
        // plus 3,600,000 ms.
        assertEquals(newYear + 3_600_000L, TimezoneDateManager.parseMillis("2023-12-31 08:00 PM", "yyyy-MM-dd HH:mm"))
    }
}
