package time

/** A waiting time in minutes as the order lists show it: "45m", "2h 5m". */
object DurationFormatter {
    fun format(minutes: Long): String = if (minutes < 60) "${minutes}m" else "${minutes / 60}h ${minutes % 60}m"
}
