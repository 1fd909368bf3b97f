/*
 * MoneyFormatter holds one global configuration, so each check calls configure before it formats
 * or parses, and every result depends on the most recent call.
 */
package app.format

import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyFormatterTest {
    @Test
    fun formatsStoredMinorUnitsWithTheShopCurrencyAndSeparators() {
        MoneyFormatter.configure("MYR", '.', ',', 2, 2)
        // Under the two-decimal MYR setup, 123456 becomes 1,234.56 with "RM" and a space in front.
        assertEquals("RM 1,234.56", MoneyFormatter.formatWithSymbol(123456))
        assertEquals("RM", MoneyFormatter.currencySymbol)
        // hideTailZero drops the trailing zero, so 1,234.50 shows as 1,234.5.
        assertEquals("1,234.5", MoneyFormatter.formatAmount(123450, hideTailZero = true))
        assertEquals("S$ - 1,234.56", MoneyFormatter.formatSigned(123456, customCurrencySymbol = "S$", mathSymbol = "- "))

        // a symbol that starts with a space goes after the amount; unknown codes show the code
        MoneyFormatter.configure("VND", ',', '.', 0, 0)
        // With no decimals and '.' as the grouping mark, 12345 becomes 12.345, and the symbol goes
        // after the amount.
        assertEquals("12.345 ₫", MoneyFormatter.formatWithSymbol(12345))
        MoneyFormatter.configure("EUR", ',', '.', 2, 2)
        assertEquals("EUR 1.234,56", MoneyFormatter.formatWithSymbol(123456))
    }

    @Test
    fun parsesAndRoundsBackToStoredUnits() {
        MoneyFormatter.configure("MYR", '.', ',', 2, 2)
        assertEquals(123450L, MoneyFormatter.parseAmount("1,234.5"))
        // Text that does not parse gives 0 instead of failing.
        assertEquals(0L, MoneyFormatter.parseAmount("abc"))

        MoneyFormatter.configure("IDR", '.', ',', 0, 2)
        // From the same 12399.0, toStorageAmount cuts down to 12300, while roundToStorage rounds
        // up to 12400.
        assertEquals(12300L, MoneyFormatter.toStorageAmount(12399.0))
        assertEquals(12400L, MoneyFormatter.roundToStorage(12399.0))
    }
}
