/*
 * Checks two rounding entry points with amounts in hundredths. PriceRounder.roundPrice returns the
 * difference between the price and its rounded value: positive when rounding takes an amount off,
 * negative when it adds one. OrderAmountCalculator.calculateAmount returns the fee itself, either
 * a percentage of the total rounded to a unit or a fixed amount.
 */
package app.checkout.calc

import app.format.MoneyFormatter
import app.format.OrderAmountCalculator
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class RoundingRulesTest {
    /**
     * MoneyFormatter keeps its setting globally, so it is reset before each test to the MYR setup
     * under which amounts are hundredths.
     */
    @Before
    fun twoStoredDecimals() {
        MoneyFormatter.configure("MYR", '.', ',', 2, 2)
    }

    @Test
    fun priceRounderReturnsWhatTheRuleTakesOffOrAdds() {
        // 1234 is 12.34; rounding to units gives 12.00, so 34 is taken off. Ceiling 12.01 gives
        // 13.00, which adds 99, returned as -99.
        assertEquals(34L, PriceRounder.roundPrice("round", "units", 1234))
        assertEquals(-99L, PriceRounder.roundPrice("ceil", "units", 1201))
        // 12.39 floored to a 0.05 step is 12.35, so 4 is taken off.
        assertEquals(4L, PriceRounder.roundPrice("floor", "five_percent", 1239))
        // an amount already on a five step is left as it is
        assertEquals(0L, PriceRounder.roundPrice("ceil", "five_thousandths", 35))
        // 1100 yuan rounds down to 1000, 1300 yuan up to 1500
        assertEquals(10000L, PriceRounder.roundPrice("round", "five_hundred", 110000))
        // 1300.00 rounds up to 1500.00, which adds 200.00, returned as -20000.
        assertEquals(-20000L, PriceRounder.roundPrice("round", "five_hundred", 130000))
        // A zero price needs no adjustment, and the truncate rule also returns 0 for 1234.
        assertEquals(0L, PriceRounder.roundPrice("round", "units", 0))
        assertEquals(0L, PriceRounder.roundPrice("truncate", "units", 1234))
    }

    @Test
    fun pickUpFeeIsAPercentOfTheTotalRoundedByItsUnitOrAFixedAmount() {
        // 10 % of 123.45 is 12.345
        assertEquals(1300L, OrderAmountCalculator.calculateAmount("order_amount_ratio_ceil", "units", "10", 12345))
        // 10 % of 12345 is 1234.5 hundredths; flooring to tens gives 10.00, that is 1000.
        assertEquals(1000L, OrderAmountCalculator.calculateAmount("order_amount_ratio_floor", "tens", "10", 12345))
        // Rounding 12.345 to hundredths gives 12.35, that is 1235.
        assertEquals(1235L, OrderAmountCalculator.calculateAmount("order_amount_ratio_round", "percentile", "10", 12345))
        // 1 % of 123.45 is 247 steps of 0.005, 1.235, charged as 1.24
        assertEquals(124L, OrderAmountCalculator.calculateAmount("order_amount_ratio_ceil", "five_thousandths", "1", 12345))
        // a positive fee that rounds to no 500 step is charged one step
        assertEquals(50000L, OrderAmountCalculator.calculateAmount("order_amount_ratio_round", "five_hundred", "1", 1000))
        // fixed_amount returns the configured 250 (2.50) whatever the total is.
        assertEquals(250L, OrderAmountCalculator.calculateAmount("fixed_amount", "units", "250", 12345))
        // per_dish yields 0 from the order total alone.
        assertEquals(0L, OrderAmountCalculator.calculateAmount("per_dish", "units", "10", 12345))
    }
}
