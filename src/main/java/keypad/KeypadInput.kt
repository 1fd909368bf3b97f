package keypad

import app.format.MoneyFormatter

/**
 * Amount entry from an on-screen keypad: keys are digits or ".", and the text never holds more
 * decimals than the currency has.
 */
object KeypadInput {

    fun append(text: String, key: String): String = when {
        key == "." && (text.contains('.') || MoneyFormatter.decimalPlaces == 0) -> text
        key == "." && text.isEmpty() -> "0."
        text.contains('.') && text.substringAfter('.').length >= MoneyFormatter.decimalPlaces -> text
        text == "0" -> key
        else -> text + key
    }

    fun deleteLast(text: String): String = text.dropLast(1)

    /** As append, for a quantity with [digits] decimals of its own, such as a weight. */
    fun appendDecimal(text: String, key: String, digits: Int): String = when {
        key == "." && (text.contains('.') || digits == 0) -> text
        key == "." && text.isEmpty() -> "0."
        text.contains('.') && text.substringAfter('.').length >= digits -> text
        text == "0" -> key
        else -> text + key
    }
}
