/*
 * Keeps one shared SimpleDateFormat whose time zone, set through setTimezone, is copied by every
 * new format from createFormat via getTimezone. When use12Hour is on, createFormat and
 * formatMillis rewrite 24-hour patterns into 12-hour ones with an AM/PM marker. formatMillis
 * reuses the shared format while the pattern matches and replaces it otherwise. parseDate changes
 * the shared format's pattern in place, which affects that reuse check.
 */
package app.format

import com.blankj.utilcode.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *配置时区，12小时以及日期格式
 */
object TimezoneDateManager {
    var use12Hour: Boolean = false
    var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale(AppRuntimeConfig.locale, AppRuntimeConfig.countryCode))
    private var timezone: String = ""

    fun createFormat(pattern: String = "yyyy-MM-dd HH:mm:ss",
                     locale: Locale = Locale(AppRuntimeConfig.locale, AppRuntimeConfig.countryCode)
    ):SimpleDateFormat {
        var pattern: String = pattern
        // Turns HH into hh and removes every 'a' character, then inserts " a" before the first Z
        // or X (inside a closing quote when one precedes it), or at the end if there is none. So
        // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd hh:mm:ss a", and "HH:mmZ" becomes "hh:mm aZ".
        if (use12Hour) {
            pattern = pattern.replace("HH", "hh").replace("a", "")
        }
        if (use12Hour) {
            if (!pattern.contains("a") && pattern.contains("hh")) {
                val secondParamIndex = listOf(pattern.indexOf("Z"), pattern.indexOf("X")).filter { it != -1 }.minOrNull()
                val index = (secondParamIndex ?: pattern.length)
                if (index < pattern.length) {
                    val hasQuote = index > 0 && pattern[index - 1] == '\''
                    pattern = if (hasQuote) pattern.substring(0, index - 1) + " a'" + pattern.substring(index) else pattern.substring(0, index) + " a" + pattern.substring(index)
                } else {
                    pattern = "$pattern a"
                }
            }
        }
        val simpleDateFormat = SimpleDateFormat(pattern, locale)
        simpleDateFormat.timeZone = java.util.TimeZone.getTimeZone(this.getTimezone())
        return simpleDateFormat
    }

    /**
     * 时间戳转换为指定时区格式时间
     */
    fun formatMillis(millis: Long, pattern: String): String {
        var pattern = pattern
        // Applies the same 12-hour rewrite as createFormat.
        if (use12Hour) {
            pattern = pattern.replace("HH", "hh").replace("a", "")
        }
        if (use12Hour) {
            if (!pattern.contains("a") && pattern.contains("hh")) {
                val secondParamIndex = listOf(pattern.indexOf("Z"), pattern.indexOf("X")).filter { it != -1 }.minOrNull()
                val index = (secondParamIndex ?: pattern.length)
                if (index < pattern.length) {
                    val hasQuote = index > 0 && pattern[index - 1] == '\''
                    pattern = if (hasQuote) pattern.substring(0, index - 1) + " a'" + pattern.substring(index) else pattern.substring(0, index) + " a" + pattern.substring(index)
                } else {
                    pattern = "$pattern a"
                }
            }
        }
        // Only the pattern is compared, so a reused format keeps the zone and locale it was built
        // with.
        if (dateFormat.toPattern() == pattern) {
            return dateFormat.format(Date(millis))
        } else {
            this.dateFormat = SimpleDateFormat(pattern, Locale(AppRuntimeConfig.locale, AppRuntimeConfig.countryCode))
            // An empty stored zone falls back to the device default here, whereas setTimezone
            // passes the id straight to TimeZone, which yields GMT for ids it does not recognise.
            this.dateFormat.timeZone = if (timezone.isEmpty()) java.util.TimeZone.getDefault() else java.util.TimeZone.getTimeZone(timezone)
            return dateFormat.format(Date(millis))
        }
    }

    fun getTimezone(): String {
        logging.Logger.log("TimezoneDateManager.getTimezone: ${this.dateFormat.timeZone.id}")
        return this.dateFormat.timeZone.id
    }
    fun parseDate(date: String, pattern: String):Date?{
        // Blank text returns null; any other text that does not match the pattern throws
        // ParseException.
        if (date.isBlank()){
            return null
        }
        this.dateFormat.applyPattern(pattern)
        return this.dateFormat.parse(date)
    }

    fun setTimezone(timezone: String,use12Hour:Boolean) {
        this.timezone = timezone
        this.dateFormat.timeZone = java.util.TimeZone.getTimeZone(timezone)
        this.use12Hour = use12Hour
        logging.Logger.log("TimezoneDateManager.setTimezone: $timezone")
    }
    /**
     * 各种格式时间转换为时间戳
     */
    fun parseMillis(time: String, pattern: String): Long {
        // The parsing is done by the newly created format, not the shared one.
        return TimeUtils.string2Millis(time, TimezoneDateManager.createFormat(pattern))
    }
}
