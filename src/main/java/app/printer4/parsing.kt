package app.printer4

/**
 * Parses strings to Float or Int, returning zero whenever the conversion throws.
 */
object parsing {


    fun String.parseFloatOrZero(): Float {
        return runCatching { this.toFloat() }.getOrDefault(0f)
    }


    fun String.parseIntOrZero(): Int {
        return runCatching { this.toInt() }.getOrDefault(0)
    }
}
