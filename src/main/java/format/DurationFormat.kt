package format

/** Elapsed minutes as "5 min" or "1 h 5 min". */
object DurationFormat {
    fun format(minutes: Long): String = if (minutes < 60) "$minutes min" else "${minutes / 60} h ${minutes % 60} min"
}
