package input

import app.format.MoneyFormatter

/** Keypad amount text written back in the currency's own form ("12.5" becomes "12.50"). */
object AmountInputFormatter {
    fun format(text: String): String = if (text.isEmpty()) text else MoneyFormatter.formatAmount(MoneyFormatter.parseAmount(text))
}
