package checkout.fee

import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcDiscountTaxAmountDishModel
import com.fensaren.data.checkout.fee.model.CalcDishModel
import com.fensaren.data.checkout.fee.model.CalcSpecialAmountModel
import com.fensaren.data.checkout.fee.model.Element
import com.fensaren.data.checkout.fee.model.ExtraFeeListItemModel
import com.fensaren.data.checkout.fee.model.ExtraFeeModel
import com.fensaren.data.checkout.fee.model.OrderDiscountModel
import com.fensaren.data.checkout.fee.model.ServiceFeeModel
import com.fensaren.data.checkout.fee.model.ServiceFeeRes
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

        /**
         * Fee V1 payable of one checkout. Dishes count at their pre-tax price less special
         * discounts, then the order discount; a ratio fee is taken of that (tax included when the
         * sale prices include tax), a fixed fee is charged whole, less what is paid, only by the
         * checkout that pays the last dishes (isPay). Dish tax is reduced by the discounts only
         * when tax is discounted (taxSetting); a taxable fee adds its own tax.
         */
        fun calcPayable(
            dishList: List<CalcDishModel>,
            calDiscountModel: OrderDiscountModel,
            serviceFeeModel: ServiceFeeModel,
            additionAmount: List<ExtraFeeListItemModel>,
            feeConfig: CurrencySetting,
            calTotalArgsModel: Boolean,
            isPay: Boolean,
            taxSetting: Boolean,
            isRefund: Boolean,
        ): CalPayableResult {
            val sign = if (isRefund) -1 else 1
            val base = dishList.sumOf { (it.price_without_tax - it.price_without_tax_discount) * it.quantity } - calDiscountModel.without_tax_discount
            val dishTax = dishList.sumOf { (it.price_tax - if (taxSetting) it.price_tax_discount else 0L) * it.quantity } -
                if (taxSetting) calDiscountModel.tax_discount else 0L
            val feeBase = if (calTotalArgsModel) base + dishTax else base
            fun fee(element: Element?, paid: Long): ServiceFeeRes {
                val method = element?.cal_method ?: return ServiceFeeRes()
                val withoutTax = if (method.taken_type == FIXED_AMOUNT) {
                    if (isPay) ((method.value.toBigDecimalOrNull()?.toLong() ?: 0L) - paid).coerceAtLeast(0L) else 0L
                } else calculateFee(PERCENT, method.value, feeConfig, orderAmount = feeBase)
                val tax = if (method.is_taxable) PayableCalculator.roundToUnit(
                    times(BigDecimal.valueOf(withoutTax), (element.tax?.rate?.toBigDecimalOrNull() ?: BigDecimal.ZERO).movePointLeft(2)), feeConfig) else 0L
                return ServiceFeeRes(withoutTax + tax, tax, withoutTax)
            }
            val serviceFee = fee(serviceFeeModel.element, serviceFeeModel.paid_amount)
            val extraFee = additionAmount.map { item -> fee(item.element, item.paid_amount).let { ExtraFeeModel(it.total, it.tax, it.without_tax, item.name) } }
            val payable = base + dishTax + serviceFee.total + extraFee.sumOf { it.total }
            return CalPayableResult(payable = sign * payable.coerceAtLeast(0L), service_fee = serviceFee, extra_fee = extraFee)
        }

        /**
         * Fee V1 order discount: "percent" takes discountValue in percent of what the dishes still
         * cost after their special discounts, any other type an amount in the smallest unit, capped
         * at that cost. With inclusive-tax prices the discount covers dish and tax in proportion;
         * otherwise the tax falls with it only when tax is discounted (inOutPriceSetting).
         */
        fun calcDiscountAmount(
            discountType: String,
            currencyScale: Double,
            discountValue: String,
            isDishesInclusiveTax: Boolean,
            inOutPriceSetting: Boolean,
            feeConfig: CurrencySetting,
            dishList: List<CalcDiscountTaxAmountDishModel>,
        ): CalcDiscountAmountResult {
            val beforeTax = dishList.sumOf { (it.beforeTax - (it.special_discount?.discount ?: 0L)) * it.quantity }.coerceAtLeast(0L)
            val tax = dishList.sumOf { (it.priceTax - (it.special_discount?.taxDicount ?: 0L)) * it.quantity }.coerceAtLeast(0L)
            val whole = if (isDishesInclusiveTax) beforeTax + tax else beforeTax
            val value = discountValue.replace(feeConfig.decimal_separator, '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
            val rate = if (discountType == PERCENT) value.toDouble() / 100 else 0.0
            val amount = (if (discountType == PERCENT) PayableCalculator.roundToUnit(times(BigDecimal.valueOf(whole), value.movePointLeft(2)), feeConfig)
                else value.toLong()).coerceIn(0L, whole)
            fun share(part: Long, of: Long) = if (of <= 0L) 0L else PayableCalculator.roundToUnit(
                divide(times(BigDecimal.valueOf(amount), BigDecimal.valueOf(part)), BigDecimal.valueOf(of)), feeConfig)
            val taxDiscount = when {
                isDishesInclusiveTax -> share(tax, whole)
                inOutPriceSetting -> share(tax, beforeTax)
                else -> 0L
            }
            val discount = if (isDishesInclusiveTax) amount - taxDiscount else amount
            return CalcDiscountAmountResult(amount = amount, discount = discount, taxDicountAmount = taxDiscount,
                discountType = discountType, discountAmount = if (discountType == PERCENT) 0L else amount, discountRate = rate)
        }
    }

    fun multiplyAmount(result: BigDecimal, quantity: BigDecimal): BigDecimal = result.multiply(quantity)

    fun divide(a: BigDecimal, b: BigDecimal, scale: Int, roundingMode: RoundingMode): BigDecimal =
        PayableCalculator.divideWithScale(a, b, scale, roundingMode)
}
