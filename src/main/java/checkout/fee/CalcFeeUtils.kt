package checkout.fee

import com.fensaren.data.checkout.fee.model.CalcSpecialAmountModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Fee V1 calculator. Amounts are Long in the currency's smallest unit; a percent value is given
 * in hundredths of a percent ("1500" is 15%) for fees and tips, and in plain percent ("15") for
 * special discounts.
 */
class CalcFeeUtils private constructor() {

    companion object {
        val instance by lazy { CalcFeeUtils() }

        fun divide(a: BigDecimal, b: BigDecimal): BigDecimal = PayableCalculator.divide(a, b)

        fun times(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b)

        /**
         * A percent fee is taken of orderAmount, which defaults to amountLimit; a positive
         * amountLimit caps the fee. Text that is not a number gives 0.
         */
        fun calculateFee(
            type: String,
            value: String,
            currencySetting: CurrencySetting,
            amountLimit: Long = 0L,
            orderAmount: Long = amountLimit,
        ): Long {
            val v = value.toBigDecimalOrNull() ?: return 0L
            val fee = if (type == PERCENT) {
                PayableCalculator.roundToUnit(
                    divide(times(BigDecimal.valueOf(orderAmount), v), BigDecimal.valueOf(10000L)),
                    currencySetting,
                )
            } else {
                v.toLong()
            }
            return if (amountLimit > 0) fee.coerceAtMost(amountLimit) else fee
        }

        /**
         * Special discount of one dish unit. "special_discount_amount" takes value as an amount,
         * any other type as a percent of the pre-tax price; the discount never exceeds that price.
         * When tax is charged on the discounted price, the dish tax falls in the same proportion
         * and that part is taxDicount; total is both together.
         */
        fun calcSpecialAmount(
            type: String,
            value: String,
            beforeTax: Long,
            priceTax: Long,
            isTaxDiscounted: Boolean,
            currencySetting: CurrencySetting,
        ): CalcSpecialAmountModel {
            val v = value.toBigDecimalOrNull() ?: BigDecimal.ZERO
            val discount = if (type == "special_discount_amount") {
                v.toLong()
            } else {
                PayableCalculator.roundToUnit(
                    divide(times(BigDecimal.valueOf(beforeTax), v), BigDecimal.valueOf(100L)),
                    currencySetting,
                )
            }.coerceIn(0L, beforeTax.coerceAtLeast(0L))
            val taxDiscount = if (isTaxDiscounted && beforeTax > 0) {
                PayableCalculator.roundToUnit(
                    divide(times(BigDecimal.valueOf(priceTax), BigDecimal.valueOf(discount)), BigDecimal.valueOf(beforeTax)),
                    currencySetting,
                )
            } else {
                0L
            }
            return CalcSpecialAmountModel(discount, taxDiscount, discount + taxDiscount)
        }
    }

    fun multiplyAmount(result: BigDecimal, quantity: BigDecimal): BigDecimal = result.multiply(quantity)

    fun divide(a: BigDecimal, b: BigDecimal, scale: Int, roundingMode: RoundingMode): BigDecimal =
        PayableCalculator.divideWithScale(a, b, scale, roundingMode)
}
