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
        text == "0" && key != "." -> key
        else -> text + key
    }

    fun deleteLast(text: String): String = text.dropLast(1)

    /** The same entry with [decimals] places instead of the currency's, for weights. */
    fun appendDecimal(text: String, key: String, decimals: Int): String = when {
        key == "." && (text.contains('.') || decimals == 0) -> text
        key == "." && text.isEmpty() -> "0."
        text.contains('.') && text.substringAfter('.').length >= decimals -> text
        text == "0" && key != "." -> key
        else -> text + key
    }
}
