/*
 * Pins down CalcFeeUtils' fee, tip, special-discount and division rules with small worked amounts.
 * Amounts are in minor units, and percentage values arrive as strings.
 */
package checkout.fee

import com.fensaren.data.checkout.fee.model.CalcSpecialAmountModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.math.RoundingMode

@RunWith(RobolectricTestRunner::class)
class CalcFeeUtilsTest {
    /**
     * The first argument is the number of decimals the currency shows. With 2, amounts keep their
     * last two digits as cents.
     */
    private val cents = CurrencySetting(2, '.')
    /**
     * With 0 decimals, results are rounded to whole units, that is to multiples of 100 in stored
     * amounts.
     */
    private val wholeUnits = CurrencySetting(0, '.')

    @Test
    fun aPercentFeeIsTakenOfTheOrderAmountInHundredthsOfAPercent() {
        // "1500" means 15.00%, so the fee is 15% of 1000, which is 150.
        assertEquals(150L, CalcFeeUtils.calculateFee("percent", "1500", cents, orderAmount = 1000))
        // 16.67% of 1000 is 166.7, which rounds to 167.
        assertEquals(167L, CalcFeeUtils.calculateFee("percent", "1667", cents, orderAmount = 1000))
        // The same 150 rounded to a whole unit with half-up rounding gives 200.
        assertEquals(200L, CalcFeeUtils.calculateFee("percent", "1500", wholeUnits, orderAmount = 1000))
    }

    @Test
    fun aTipIsTakenOfTheLimitAndNeverExceedsIt() {
        assertEquals(100L, CalcFeeUtils.calculateFee("percent", "1000", cents, amountLimit = 1000))
        // 120% of the 1000 limit is 1200, so the result is capped at 1000.
        assertEquals(1000L, CalcFeeUtils.calculateFee("percent", "12000", cents, amountLimit = 1000))
        assertEquals(800L, CalcFeeUtils.calculateFee("amount", "800", cents, amountLimit = 1000))
        assertEquals(1000L, CalcFeeUtils.calculateFee("amount", "1800", cents, amountLimit = 1000))
        // Without amountLimit, a fixed amount passes through unchanged.
        assertEquals(1800L, CalcFeeUtils.calculateFee("amount", "1800", cents))
        // An empty value gives a fee of 0 rather than an error.
        assertEquals(0L, CalcFeeUtils.calculateFee("amount", "", cents, amountLimit = 1000))
    }

    @Test
    fun aSpecialDiscountCutsThePreTaxPriceAndTheTaxWhenTaxIsDiscounted() {
        // 15% of the 1000 pre-tax price is 150. Because taxes are not discounted, the tax share is
        // 0 and the total is 150.
        assertEquals(CalcSpecialAmountModel(150, 0, 150), CalcFeeUtils.calcSpecialAmount("special_discount_percent", "15", 1000, 100, false, cents))
        // With the tax discounted too, 15% of the 100 tax is 15, giving a total of 165.
        assertEquals(CalcSpecialAmountModel(150, 15, 165), CalcFeeUtils.calcSpecialAmount("special_discount_percent", "15", 1000, 100, true, cents))
        // 300 off 1000 is 30%, so the tax is cut by the same 30%: 30 of 100.
        assertEquals(CalcSpecialAmountModel(300, 30, 330), CalcFeeUtils.calcSpecialAmount("special_discount_amount", "300", 1000, 100, true, cents))
        // 5000 exceeds the price, so the discount is capped at the full 1000 and the whole 100
        // tax.
        assertEquals(CalcSpecialAmountModel(1000, 100, 1100), CalcFeeUtils.calcSpecialAmount("special_discount_amount", "5000", 1000, 100, true, cents))
    }

    @Test
    fun sharesAreDividedAndMultipliedExactly() {
        assertEquals(BigDecimal("0.333333"), CalcFeeUtils.instance.divide(BigDecimal(1), BigDecimal(3), 6, RoundingMode.HALF_UP))
        // `compareTo` is used so that a different scale in the product does not fail the check.
        assertEquals(0, BigDecimal("150").compareTo(CalcFeeUtils.instance.multiplyAmount(BigDecimal(300), BigDecimal("0.5"))))
        assertEquals(0.15, CalcFeeUtils.divide(BigDecimal.valueOf(15L), BigDecimal("100.0")).toDouble(), 0.0)
    }
}
