/*
 * Checks that maskDigits keeps only the last four digits behind "****", ignoring spaces, dashes
 * and letters. With fewer than four digits it keeps those that exist, and empty input gives empty
 * output.
 */
package app.format

import org.junit.Assert.assertEquals
import org.junit.Test

class CardNumberMaskerTest {
    @Test
    fun keepsOnlyTheLastFourDigits() {
        assertEquals("****1111", CardNumberMasker.maskDigits("4111 1111-1111 1111"))
        assertEquals("****12", CardNumberMasker.maskDigits("card 12"))
        assertEquals("", CardNumberMasker.maskDigits(""))
    }
}
