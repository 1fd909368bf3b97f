/*
 * Computes an order-taking fee from an order total, either as a fixed value or as a percentage
 * rounded to a chosen unit. calculateAmount dispatches by fee type and sends ratio types to
 * roundAmount. roundAmount scales the total with MoneyFormatter.amountScaleDecimal, applies the
 * percentage, rounds through applyRatioRounding and scales back. An unknown fee type or unit
 * yields 0.
 */
package app.format

import java.math.BigDecimal

/**
 * 订单金额计算器
 * 负责订单金额的计算和取整逻辑
 */
object OrderAmountCalculator {

    /**
     * 金额取整
     */
    fun roundAmount(
        takenType: String,
        roundUnit: String,
        value: String,
        totalPrice: Long
    ): Long {
        // value is a percentage, so "10" means 10%. Converting the Float through toString gives
        // BigDecimal "10.0" rather than the float's binary expansion.
        val nRate = value.toFloat()
        val decimal = MoneyFormatter.amountScaleDecimal
        // divide without a MathContext throws ArithmeticException when the quotient doesn't
        // terminate. With a factor of 100, totalPrice 12345 and value "10" give 123.45 × 0.1 =
        // 12.345.
        val prePrice = BigDecimal.valueOf(totalPrice).divide(decimal).multiply(BigDecimal(nRate.toString()).divide(BigDecimal.valueOf(100)))
        // Each branch scales prePrice so that one rounding step lands on the unit, then scales
        // back into minor units. longValueExact throws if a fraction remains or the result
        // overflows. With ceil and "tens", 12.345 becomes 1.2345, then 2, then 2000.
        return when (roundUnit) {
            "units" -> applyRatioRounding(takenType, prePrice).multiply(decimal).longValueExact()
            "tens" -> applyRatioRounding(takenType, prePrice.divide(BigDecimal.valueOf(10)))
                .multiply(decimal).multiply(BigDecimal.valueOf(10)).longValueExact()
            "hundreds" -> applyRatioRounding(takenType, prePrice.divide(BigDecimal.valueOf(100)))
                .multiply(decimal).multiply(BigDecimal.valueOf(100)).longValueExact()
            "thousands" -> applyRatioRounding(takenType, prePrice.divide(BigDecimal.valueOf(1000)))
                .multiply(decimal).multiply(BigDecimal.valueOf(1000)).longValueExact()
            "percentile" -> applyRatioRounding(takenType, prePrice.multiply(decimal)).longValueExact()
            "tenths" -> applyRatioRounding(takenType, prePrice.multiply(BigDecimal.valueOf(10)))
                .divide(BigDecimal.valueOf(10)).multiply(decimal).longValueExact()
            "five_percent" -> applyRatioRounding(takenType, prePrice.divide(BigDecimal(0.05.toString())))
                .multiply(BigDecimal(0.05.toString())).multiply(decimal).longValueExact()
            "five_thousandths" -> applyRatioRounding(takenType, applyRatioRounding(takenType, prePrice.divide(BigDecimal(0.005.toString())))
                .multiply(BigDecimal(0.005.toString())).multiply(decimal)).longValueExact()
            "five_hundred" -> {
                val result = applyRatioRounding(takenType, prePrice.divide(BigDecimal.valueOf(500)))
                // A positive fee that rounds to zero is raised to one 500 step, so floor of
                // 120/500 still charges 500.
                val adjust = if (prePrice > BigDecimal(0) && result == BigDecimal(0)) BigDecimal(1) else result
                adjust
                    .multiply(decimal).multiply(BigDecimal.valueOf(500)).longValueExact()
            }
            else -> 0
        }
    }

    /**
     * 应用比例类型的取整规则
     */
    fun applyRatioRounding(takenType: String, amount: BigDecimal): BigDecimal {
        return when (takenType) {
            "order_amount_ratio_ceil" -> {
                amount.setScale(0, BigDecimal.ROUND_CEILING)
            }
            "order_amount_ratio_round" -> {
                amount.setScale(0, BigDecimal.ROUND_HALF_UP)
            }
            "order_amount_ratio_floor" -> {
                // ROUND_DOWN truncates toward zero, which matches floor for positive amounts.
                amount.setScale(0, BigDecimal.ROUND_DOWN)
            }
            else -> BigDecimal.valueOf(0)
        }
    }

    /**
     * 计算取单费用
     * @param takenType 取单费类型
     * @param roundUnit 取整单位
     * @param value 比例或固定值
     * @param totalPrice 订单总价
     * @return 计算后的取单费
     */
    fun calculateAmount(
        takenType: String,
        roundUnit: String,
        value: String,
        totalPrice: Long
    ): Long {
        return when (takenType) {
            "order_amount_ratio_floor",
            "order_amount_ratio_round",
            "order_amount_ratio_ceil" -> {
                roundAmount(takenType, roundUnit, value, totalPrice)
            }

            "fixed_amount" -> {
                // The fixed value is returned as is, ignoring totalPrice and roundUnit.
                // Non-integer text throws NumberFormatException.
                value.toLong()
            }

            else -> 0
        }
    }
}
