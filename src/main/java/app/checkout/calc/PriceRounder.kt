/*
 * Works out how far a positive integer amount moves when it is rounded by a rule (round, floor or
 * ceil) to a unit step. It returns the original amount minus the rounded one, so subtracting the
 * result from the amount gives the rounded amount. A positive result means the amount was rounded
 * down and a negative result means it was rounded up. In the amount's own integer units,
 * percentile steps by 1, tenths by 10, units by 100, tens by 1000, hundreds by 10000, thousands by
 * 100000, and five_percent and five_thousandths both by 5.
 */
package app.checkout.calc

import numeric.NumberUtils
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * Has no state, so roundPrice depends only on its arguments.
 */
object PriceRounder {
    /**
     * 获取某个数按进位规则处理后，原数与处理结果的差值
     * @param rule: 采用的进位规则。可能的值有round、floor、ceil，分别为四舍五入、向下取整和向上取整
     * @param unit: 进位单位，如units、tenths、percentile等
     * @param priceValue: 原数
     * @return 原数减去进位后结果的差值，规则或单位不匹配时为0
     */
    fun roundPrice(
        rule: String?,
        unit: String?,
        priceValue: Long
    ): Long {
        // The guard against a non-positive amount or a null unit is repeated inside each rule. A
        // matched rule with an unmatched unit falls out of its when and returns 0 at the end.
        if ("round" == rule) {
            // In this branch the quotient is rounded by NumberUtils.roundToLong, and then the step
            // is multiplied back.
            if (priceValue <= 0 || unit == null) return 0
            // 四舍五入
            when (unit) {
                "units" ->
                    // 元
                    return (priceValue - NumberUtils.roundToLong(
                        priceValue * .01,
                    ) * 100)

                "tenths" ->
                    // 角
                    return (priceValue - NumberUtils.roundToLong(
                        priceValue * .1,
                    ) * 10)

                "percentile" ->
                    // 分
                    return (priceValue - NumberUtils.roundToLong(
                        priceValue * 1.0
                    ))

                "tens" ->
                    // 十元
                    return priceValue - NumberUtils.roundToLong(
                        priceValue * .001
                    ) * 1000

                "five_percent" ->
                    // 五分
                    return priceValue - NumberUtils.roundToLong(
                        priceValue / 100.0 / .05,
                    ) * 5

                "five_thousandths" ->
                    // 五厘
                    return priceValue - NumberUtils.roundToLong(
                        priceValue / 1000.0 / .005,
                    ) * 5

                "thousands" ->
                    // 千元
                    return priceValue - NumberUtils.roundToLong(
                        priceValue * 1e-05
                    ) * 100000

                "hundreds" ->
                    // 百元
                    return priceValue - NumberUtils.roundToLong(
                        priceValue * .0001
                    ) * 10000

                "five_hundred" -> {
                    // targetTotal truncates the amount to hundreds, so the last two digits do not
                    // affect this case.
                    val targetTotal = (priceValue * .01).toLong()
                    val quarterOfThousand = (targetTotal / 250) % 4
                    // The amount is split into quarters of 25000 inside each 100000. Quarters 0
                    // and 2 lie below the midpoint of a 50000 step and round down, while quarters
                    // 1 and 3 round up. For example, 12500 returns 12500 (rounded to 0), 37500
                    // returns -12500 (rounded to 50000), 60000 returns 10000 (rounded to 50000)
                    // and 80000 returns -20000 (rounded to 100000).
                    return when (quarterOfThousand) {
                        0L -> (targetTotal % 250) * 100
                        1L -> (targetTotal % 1000) * 100 - 50000
                        2L -> (targetTotal % 250) * 100
                        3L -> (targetTotal % 1000) * 100 - 100000
                        else -> 0
                    }
                }

                else -> {}
            }
        } else if ("floor" == rule) {
            // Floor never rounds up, so the result is 0 or positive. For example, units with 1234
            // gives floor(12.34) = 12, so 1200, and returns 34. five_percent divides through
            // BigDecimal at 10 significant digits with HALF_UP before flooring, so 1234 gives 246
            // steps of 5, which is 1230, and returns 4. percentile returns 0 for any amount.
            if (priceValue <= 0 || unit == null) return 0

            // 向下取整
            when (unit) {
                "five_percent" -> {
                    // 五分
                    return priceValue - (Math.floor(
                        BigDecimal.valueOf(priceValue)
                            .divide(BigDecimal(100.0.toString()), MathContext(10, RoundingMode.HALF_UP))
                            .divide(BigDecimal(0.05.toString()), MathContext(10, RoundingMode.HALF_UP))
                            .toDouble()
                    ) * .05 * 100.0).toLong()
                }

                "five_thousandths" -> {
                    // 五厘
                    return priceValue - (Math.floor(
                        BigDecimal.valueOf(priceValue)
                            .divide(BigDecimal(1000.0.toString()), MathContext(10, RoundingMode.HALF_UP))
                            .divide(BigDecimal(0.005.toString()), MathContext(10, RoundingMode.HALF_UP))
                            .toDouble()
                    ) * .005 * 1000.0).toLong()
                }

                "units" ->
                    // 元
                    return priceValue - (Math.floor(
                        priceValue * .01
                    ) * 100).toLong()

                "tenths" ->
                    // 角
                    return priceValue - (Math.floor(
                        priceValue * .1
                    ) * 10).toLong()

                "percentile" ->
                    // 分
                    return priceValue - Math.floor(
                        priceValue * 1.0
                    ).toLong()

                "tens" ->
                    // 十元
                    return priceValue - (Math.floor(
                        priceValue * .001
                    ) * 1000).toLong()

                "hundreds" ->
                    // 百元
                    return priceValue - (Math.floor(
                        priceValue * .0001
                    ) * 10000).toLong()

                "thousands" ->
                    // 千元
                    return priceValue - (Math.floor(
                        priceValue * 1e-05
                    ) * 100000).toLong()

                "five_hundred" ->
                    // 五百元
                    return priceValue - (Math.floor(
                        priceValue * 5e-05
                    ) * 50000).toLong()

                else -> {}
            }
        } else if ("ceil" == rule) {
            // Ceil never rounds down, so the result is 0 or negative. For example, units with 1234
            // gives ceil(12.34) = 13, so 1300, and returns -66. tenths with 1234 gives 124 steps,
            // which is 1240, and returns -6. percentile returns 0.
            if (priceValue <= 0 || unit == null) return 0

            // 向上取整
            when (unit) {
                "five_percent" ->
                    // 五分
                    return priceValue - Math.ceil(
                        priceValue / 100.0 / .05,
                    ).toLong() * 5

                "five_thousandths" ->
                    // 五厘
                    return priceValue - Math.ceil(
                        priceValue / 5.0,
                    ).toLong() * 5

                "units" ->
                    // 元
                    return priceValue - Math.ceil(
                        priceValue * .01
                    ).toLong() * 100

                "tenths" ->
                    // 角
                    return priceValue - Math.ceil(
                        priceValue * .1
                    ).toLong() * 10

                "percentile" ->
                    // 分
                    return priceValue - Math.ceil(
                        priceValue * 1.0
                    ).toLong()

                "tens" ->
                    // 十元
                    return priceValue - Math.ceil(
                        priceValue * .001
                    ).toLong() * 1000

                "hundreds" ->
                    // 百元
                    return priceValue - Math.ceil(
                        priceValue * .0001
                    ).toLong() * 10000

                "thousands" ->
                    // 千元
                    return priceValue - Math.ceil(
                        priceValue * 1e-05
                    ).toLong() * 100000

                "five_hundred" ->
                    // 五百元
                    return priceValue - Math.ceil(
                        priceValue * 5e-05
                    ).toLong() * 50000

                else -> {}
            }
        }
        // Reached for an unknown or null rule, or for a known rule whose unit matched no case.
        return 0
    }
}
