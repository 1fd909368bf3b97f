package numeric

import kotlin.math.roundToLong

/**
 * Number helpers of the checkout rounding rules (app/checkout/calc/PriceRounder.kt).
 */
object NumberUtils {
    /** Rounds half up to the nearest whole number, e.g. 12.5 gives 13. */
    fun roundToLong(value: Double): Long = value.roundToLong()
}
