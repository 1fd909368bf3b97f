/*
 * Checks PayableCalculator's order-discount sharing and dish-discount rounding. Shares are
 * proportional to dish price, and the last dish absorbs the rounding remainder so the shares
 * always add up to the total. MoneyFormatter is configured before each test because the calculator
 * reads its decimals.
 */
package checkout.fee

import app.format.MoneyFormatter
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountDishModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OrderDiscountRulesTest {
    @Before
    fun twoStoredDecimals() {
        // Configures two stored decimals, so amounts below are in hundredths.
        MoneyFormatter.configure("MYR", '.', ',', 2, 2)
    }

    private fun dish(id: String, price: Long, dishDiscount: Long = 0) = FeeV2CalcOrderDiscountDishModel(
        id, price, price.toDouble(), 1, 1, 1, dishDiscount, false, "", 0.0, dishTotalSalePrice = price
    )

    /**
     * Returns the order's total discount followed by each dish's share, in dish order.
     */
    private fun shares(type: String, value: String, vararg dishes: FeeV2CalcOrderDiscountDishModel) =
        PayableCalculator().calcOrderDiscount(type, value, dishes.toList()).let { r -> listOf(r.totalDiscountAmount) + r.dishDiscountDetailList.map { it.amount } }

    @Test
    fun anOrderDiscountIsSharedByPriceAndTheLastDishTakesTheRest() {
        // 15% of 2000 is 300, split evenly at 150 each.
        assertEquals(listOf(300L, 150L, 150L), shares("percent", "15", dish("a", 1000), dish("b", 1000)))
        // The first dish gets 1000/3000 of 100, which is 33.3 rounded down to 33. The last dish
        // takes the rest, 67.
        assertEquals(listOf(100L, 33L, 67L), shares("amount", "100", dish("a", 1000), dish("b", 2000)))
        // Each of the first two dishes gets 33, and the last gets 100 - 66 = 34.
        assertEquals(listOf(100L, 33L, 33L, 34L), shares("amount", "100", dish("a", 1000), dish("b", 1000), dish("c", 1000)))
        // a fixed discount is capped at what the dishes still cost after their own discounts
        assertEquals(listOf(800L, 800L), shares("amount", "5000", dish("a", 1000, dishDiscount = 200)))
        // A negative percent gives no discount at all.
        assertEquals(listOf(0L, 0L), shares("percent", "-5", dish("a", 1000)))
    }

    @Test
    fun dishDiscountsAndRoundingFollowTheCurrency() {
        val calc = PayableCalculator()
        // 1000 times 2 units times 0.15 is 300.
        assertEquals(300L, calc.calcDishDiscountByRate(1000.0, BigDecimal.valueOf(2), 0.15).amountAfterRound)
        // 1500 off exceeds the 1000 unit price. The result, 2000, is the full price of both units.
        assertEquals(2000L, calc.calcDishDiscountByAmount(1000.0, BigDecimal.valueOf(2), 1500).amountAfterRound)
        // With 2 decimals, a half rounds up: 1234.5 becomes 1235.
        assertEquals(1235L, PayableCalculator.roundToUnit(BigDecimal("1234.5"), CurrencySetting(2, '.')))
        // One decimal rounds to tens, and 1234 becomes 1230.
        assertEquals(1230L, PayableCalculator.roundToUnit(BigDecimal("1234"), CurrencySetting(1, '.')))
        assertEquals(1200L, PayableCalculator.roundToUnit(BigDecimal("1234"), CurrencySetting(0, '.')))
    }
}
