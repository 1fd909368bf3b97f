package util

/**
 * Null-safe reads of a Boolean?: null counts as false.
 */
object BoolUtils {
    fun isTrue(value: Boolean?): Boolean = value == true

    fun orFalse(value: Boolean?): Boolean = value ?: false
}

fun Boolean?.isTrue(): Boolean = this == true

fun Boolean?.orFalse(): Boolean = this ?: false
