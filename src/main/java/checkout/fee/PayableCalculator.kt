/*
 * Turns an order's dishes, discounts, fees and taxes into a rounded payable amount, using
 * BigDecimal for intermediate sums and Long for results. calcOrderDiscount works out an
 * order-level discount and splits it across dishes. calculatePayable takes that result and matches
 * each dish's share by id and special discount name, so the share can lower that dish's taxable
 * base. calculatePayable then adds service fee, gratuity, extra fees, fixed fees and taxes,
 * applies exemptions and subtracts what is already paid. The two dish discount helpers return a
 * raw and a rounded discount for one dish line. All of these methods round through the companion's
 * roundToUnit with the shared currencySetting.
 */
package checkout.fee

import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.collection.ArrayMap
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.DishDiscountDetailListItemModel
import com.fensaren.data.checkout.fee.model.ExtraFeeModel
import com.fensaren.data.checkout.fee.model.FeeV2AdditionalCostModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcDishDiscountResultModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountDishModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountResultModel
import com.fensaren.data.checkout.fee.model.ServiceFeeRes
import com.fensaren.data.checkout.fee.model.getDishPriceBeforeTax
import com.fensaren.data.checkout.fee.model.getSpecialDiscountAmountD
import com.fensaren.data.checkout.fee.model.getTotalDishDiscount
import com.fensaren.data.checkout.model.BillExemptFeeModel
import com.fensaren.data.checkout.model.ExemptFeeType
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.checkout.model.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel
import util.BoolUtils
import app.log.LogUtils
import numeric.NumberUtils
import app.format.MoneyFormatter
import logging.Logger
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.LinkedHashMap
import kotlin.math.min

/**
 * Fee V2 - Payable Calculator
 **/
class PayableCalculator {

    companion object {
        /**
         * Read once, when the companion object is initialized. Every method here rounds with the
         * decimal places and separator MoneyFormatter held at that moment.
         */
        val currencySetting = CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator)

        fun divide(a: BigDecimal, b: BigDecimal): BigDecimal {
            // Limiting the quotient to 20 significant digits with HALF_UP keeps non-terminating
            // results such as 1/3 from throwing, which a plain BigDecimal.divide would do. A zero
            // divisor still throws ArithmeticException.
            val mc = MathContext(20, RoundingMode.HALF_UP)
            return a.divide(b, mc)
        }

        fun divideWithScale(a: BigDecimal, b: BigDecimal, scale: Int, roundingMode: RoundingMode): BigDecimal {
            // With scale 0 the quotient is a whole number. For example, 1000 / 3 at HALF_UP gives
            // 333, which is how calcOrderDiscount rounds dish share prices.
            return a.divide(b, scale, roundingMode)
        }

        fun subtract(a: BigDecimal, b: BigDecimal): BigDecimal {
            return a.subtract(b)
        }

        fun subtractBoth(a: BigDecimal, b: BigDecimal, c: BigDecimal): BigDecimal {
            return a.subtract(b).subtract(c)
        }

        fun multiply2(a: BigDecimal, b: BigDecimal): BigDecimal {
            return a.multiply(b)
        }

        fun multiplyAll(a: BigDecimal, b: BigDecimal, c: BigDecimal): BigDecimal {
            return a.multiply(b).multiply(c)
        }

        /**
         * 金额取整，小数点按照货币要求
         * @param amount 待转换金额
         * @param currencySetting CurrencySetting 货币格式化设置
         * @return 取整后的金额
         */
        fun roundToUnit(amount: BigDecimal, currencySetting: CurrencySetting): Long {
            var amount = amount
            val decimalPlaces = currencySetting.decimalPlaces
            // Rounds to the nearest ten. For example, 1234 becomes 123.4, then 123, then 1230.
            if (decimalPlaces == 1) { // 只到角，两个零
                amount = divide(amount, BigDecimal.valueOf(10L))
                amount = BigDecimal.valueOf(NumberUtils.roundToLong(amount.toDouble()))
                amount = multiply2(amount, BigDecimal.valueOf(10L))
            }
            // Rounds to the nearest hundred. For example, 1234 becomes 12.34, then 12, then 1200.
            if (decimalPlaces == 0) { // 只到元
                amount = divide(amount, BigDecimal.valueOf(100L))
                amount = BigDecimal.valueOf(NumberUtils.roundToLong(amount.toDouble()))
                amount = multiply2(amount, BigDecimal.valueOf(100L))
            }
            // Two or three decimal places only round away the fraction, so 170.4 becomes 170.
            if (decimalPlaces == 2 || decimalPlaces == 3) {
                amount = BigDecimal.valueOf(NumberUtils.roundToLong(amount.toDouble()))
            }
            // For any other decimalPlaces value nothing was rounded above, and BigDecimal.toLong
            // simply drops the fraction.
            return amount.toLong()
        }
    }

    /**
     * 功能：计算应付总金额
     * @param dishes_list List<FeeV2CalcOrderDiscountDishModel>：商品列表
     * @param order_discount FeeV2CalcOrderDiscountResultModel?：订单优惠结果（calcOrderDiscount() 的结果）
     * @param service_fee CalculateMethod?：服务费
     * @param gratuity CalculateMethod?：小费
     * @param extra_fee_list List<FeeV2AdditionalCostModel>?：附加费用列表
     * @param temporaryFee Long：临时费用
     * @param deliveryFee Long：配送费
     * @param packageFee Long：打包费
     * @param selectUserCouponPrice Long：订单优惠券金额
     * @param paidPrice Long：订单已支付金额
     * @param tax_rate CalcTaxModel?：税率，返回时写入税费总额
     * @param is_tax_discounted Boolean：税费是否按优惠后的菜价计算
     * @param isCardPrice Boolean：是否使用刷卡价。非刷卡价，传 false。
     * @return 应付金额: CalPayableResult
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun calculatePayable(
            dishes_list: List<FeeV2CalcOrderDiscountDishModel>,
            order_discount: FeeV2CalcOrderDiscountResultModel?,
            service_fee: CalculateMethod?,
            gratuity: CalculateMethod? = null,
            extra_fee_list: List<FeeV2AdditionalCostModel>?,
            commissionFeeList: List<CommissionFeeModel>? = null,
            tax_rate: CalcTaxModel?,
            is_tax_discounted: Boolean,
            temporaryFee: Long,
            deliveryFee: Long = 0,
            packageFee: Long,
            selectUserCouponPrice: Long = 0,
            paidPrice: Long = 0,
            isCardPrice: Boolean,
            isPrintFeeInfo2Net: Boolean = false,
            shopName: String = "",
            billExemptFeeList: List<BillExemptFeeModel> = ArrayList()
    ): CalPayableResult {

        // A single PACKAGE_FEE entry in billExemptFeeList zeroes the whole package fee.
        // TEMPORARY_CHARGE works the same way below, while delivery fee has no exemption check.
        val isExemptPackageFee = billExemptFeeList.any { it.feeType == ExemptFeeType.PACKAGE_FEE }
        val realPackageFee = if (isExemptPackageFee) 0L else packageFee

        //region 堂食费、配送费、打包费、额外费用
        val isExemptTemporaryFee = billExemptFeeList.any { it.feeType == ExemptFeeType.TEMPORARY_CHARGE }
        val realTemporaryFee = if (isExemptTemporaryFee) 0L else temporaryFee

        // These fixed fees never enter totalAfterDiscount, so the percentage-based service fee,
        // gratuity and extra fees are never computed on them.
        val baseFee = realTemporaryFee + deliveryFee + realPackageFee

        var cashPaymentServiceFee = 0L
        // Commission amounts are summed as given. A null list contributes 0, and the total appears
        // in the debug message as null.
        commissionFeeList?.forEach {
            cashPaymentServiceFee += it.amount
        }

        // Added once to the payable at the end. It is not taxed here and not affected by any
        // discount.
        val allExtraFee = BigDecimal.valueOf(baseFee + cashPaymentServiceFee)
        //endregion

        //region 菜价合计
        // 菜品价格之和（税前）
        var dishPriceSumBeforeTax = BigDecimal(0)
        var dishSalePriceSum = BigDecimal(0)
        var dishDiscountSum = BigDecimal(0)
        // 非免税菜品税前价格之和
        var dishPriceSumTaxable = BigDecimal(0)

        // 是否含税价
        var isTaxInclusive = false

        // 各税种对应的菜品应税金额
        val dishPaid4Tax = ArrayMap<CalcTaxModel, BigDecimal>()

        // 订单税费部分
        val orderTaxDetail = ArrayMap<TaxModel, BigDecimal>()

        // 税费详情列表，包含菜品部分 & 订单部分
        val totalTaxesDetail = ArrayList<CalcTaxModel>()

        // For each dish, this pass adds to the pre-tax sum, the sale price sum and the dish
        // discount sum. It also adds that dish's taxable base to dishPaid4Tax under every tax
        // model the dish carries.
        dishes_list.forEach { dish ->
            val dishTaxList = dish.taxModels

            // 单菜菜价（税前）
            val dishPriceSingleBeforeTaxBd = BigDecimal(dish.getDishPriceBeforeTax(isCardPrice).toString())
            // 单菜菜品数量份子
            val dishQuantityNumeratorBd = BigDecimal.valueOf(dish.shareQuantityNumerator.toLong())
            // 单菜菜品数量分母
            val dishQuantityDenominatorBd = BigDecimal.valueOf(dish.shareQuantityDenominator.toLong())

            // A shared dish counts only its share. For example, a price of 900 with numerator 1
            // and denominator 3 adds 300; a zero denominator throws in divide.
            val dishPriceTaxableBd = multiply2(dishPriceSingleBeforeTaxBd, dishQuantityNumeratorBd)
            val dishPriceBd = divide(dishPriceTaxableBd, dishQuantityDenominatorBd)
            dishPriceSumBeforeTax = dishPriceSumBeforeTax.add(dishPriceBd)

            // 菜品特殊折扣
            val specialDiscountAmountBd: BigDecimal = if (dish.special_discount_type == "special_discount_amount") {
                // The special_discount_amount type is a per-unit amount multiplied by the full
                // dishQuantity. Any other type is scaled by the share fraction, just as the price
                // is.
                multiply2(BigDecimal(dish.getSpecialDiscountAmountD(isCardPrice).toString()), BigDecimal.valueOf(dish.dishQuantity.toLong()))
            } else {
                val specialDiscount = BigDecimal(dish.getSpecialDiscountAmountD(isCardPrice).toString())
                val shareNumerator = BigDecimal.valueOf(dish.shareQuantityNumerator.toLong())
                val shareDenominator = BigDecimal.valueOf(dish.shareQuantityDenominator.toLong())
                divide(multiply2(specialDiscount, shareNumerator), shareDenominator)
            }

            // 菜品售价
            val dishSalePriceBd = BigDecimal.valueOf(dish.dishTotalSalePrice)
            // The sale price sum is only used later, for the tax-inclusive correction of the tax
            // total.
            dishSalePriceSum = dishSalePriceSum.add(dishSalePriceBd)

            val taxablePriceBd = if (dish.isTaxFree) BigDecimal.valueOf(0) else dishPriceBd
            dishPriceSumTaxable = dishPriceSumTaxable.add(taxablePriceBd)

            // This flag turns true as soon as any dish is tax inclusive and stays true for the
            // rest of the loop.
            if (!isTaxInclusive) {
                isTaxInclusive = BoolUtils.isTrue(dish.isInclusiveTax)
            }

            // 单菜折扣之和
            val dishDiscountBd = BigDecimal.valueOf(dish.getTotalDishDiscount(isCardPrice))
            // This is summed unrounded here and rounded once after the loop, before it is
            // subtracted from the dish total.
            dishDiscountSum = dishDiscountSum.add(dishDiscountBd)

            //region 菜品有免税，将其除去
            if (!dish.isTaxFree) {
                // This finds the first order discount share with the same dish id and special
                // discount name, where a null name on the dish is compared as the empty string.
                // When no share matches, the dish's order discount counts as 0.
                val excludeTaxDetail = order_discount?.dishDiscountDetailList?.find { it.id == dish.id && it.specialDiscountName == (dish.specialDiscountName ?: "") }
                val excludeTaxDetailAmountBd: BigDecimal = if (excludeTaxDetail != null) {
                    BigDecimal.valueOf(excludeTaxDetail.amount)
                } else {
                    BigDecimal.valueOf(0)
                }

                // 优惠作用在单菜上后，单菜（税前）实际价格
                var dishSinglePriceBd = dishPriceBd
                // 单菜除去菜品优惠和订单折扣后的金额（不含税）
                var currentPriceAfterDiscount = subtractBoth(dishPriceBd, specialDiscountAmountBd, excludeTaxDetailAmountBd)
                // The discounted price is floored at zero, so discounts larger than the share
                // price cannot produce a negative tax base.
                if (currentPriceAfterDiscount <= BigDecimal("0.0")) {
                    currentPriceAfterDiscount = BigDecimal.valueOf(0)
                }

                // When is_tax_discounted is false, the tax base stays the full share price
                // dishPriceBd, and the order discount and special discount are ignored for tax.
                if (is_tax_discounted == true) {
                    dishSinglePriceBd = currentPriceAfterDiscount
                }

                // 菜品价格是否含优惠券金额，是则减去优惠券金额
                if (is_tax_discounted != null && is_tax_discounted == true) {
                    // The coupon amount is per unit, chosen by card price and multiplied by
                    // dishQuantity. For example, a coupon of 100 on 3 units takes 300 off the
                    // base, which is then floored at zero below.
                    var couponBuyAmount: BigDecimal = dish.dishCouponAmount
                    if (isCardPrice) {
                        couponBuyAmount = dish.dishCouponAmountCard
                    }
                    if (couponBuyAmount != BigDecimal.ZERO && dishSinglePriceBd != BigDecimal.ZERO) {
                        val dishQuantity: BigDecimal = BigDecimal.valueOf(dish.dishQuantity.toLong())
                        dishSinglePriceBd = dishSinglePriceBd.subtract(couponBuyAmount.multiply(dishQuantity))
                    }
                }

                // Keeps a negative result from the coupon subtraction out of dishPaid4Tax.
                if (dishSinglePriceBd < BigDecimal.ZERO) {
                    dishSinglePriceBd = BigDecimal.ZERO
                }

                // 应用税费记录
                dishTaxList?.forEach { taxModel ->
                    dishPaid4Tax[taxModel] = dishPaid4Tax[taxModel]?.add(dishSinglePriceBd) ?: dishSinglePriceBd
                }
            }
            //endregion
        }
        //endregion

        //region 订单优惠后总额
        // 菜品折扣金额之和
        val dishDiscountSumBaseTaxExclude = BigDecimal.valueOf(roundToUnit(dishDiscountSum, currencySetting))
        // Both sums are rounded to the currency unit before subtracting, so the dish subtotal is
        // built from rounded figures.
        val dishPriceSumExcludeTax = BigDecimal.valueOf(roundToUnit(dishPriceSumBeforeTax, currencySetting))
        // 减去菜品优惠后的总金额
        val totalAfterDishDiscount = dishPriceSumExcludeTax.subtract(dishDiscountSumBaseTaxExclude)
        // 订单优惠总金额
        val totalDiscount = if (order_discount != null) BigDecimal.valueOf(order_discount.totalDiscountAmount) else BigDecimal.valueOf(0)
        // 减去订单优惠后的总金额
        val totalAfterTotalDiscount = totalAfterDishDiscount.subtract(totalDiscount)
        // 减去优惠后的总金额
        var totalAfterDiscount = if (totalAfterTotalDiscount > BigDecimal("0.0")) totalAfterTotalDiscount else BigDecimal("0.0")
        // The coupon can take the total down to zero but not below. For example, a total of 500
        // with a coupon of 800 gives 0.
        if (selectUserCouponPrice > 0) {
            // 优惠券抵扣
            if (totalAfterDiscount.subtract(BigDecimal.valueOf(selectUserCouponPrice)) > BigDecimal("0.0")) {
                totalAfterDiscount = totalAfterDiscount.subtract(BigDecimal.valueOf(selectUserCouponPrice))
            } else {
                totalAfterDiscount = BigDecimal("0.0")
            }
        }
        //endregion

        //region 服务费、小费
        var realServiceFee = BigDecimal.valueOf(0)
        val serviceFeeValue = service_fee?.value
        if (serviceFeeValue?.isNotBlank() == true) {
            // Computed as a percentage of the discounted dish total. For example, 10000 × 0.01 ×
            // "10" = 1000. A non-numeric value makes BigDecimal throw NumberFormatException. A
            // taxable, non-exempted service fee adds its amount to orderTaxDetail under its own
            // TaxModel.
            realServiceFee = BigDecimal.valueOf(roundToUnit(multiplyAll(totalAfterDiscount, BigDecimal("0.01"), BigDecimal(serviceFeeValue)), currencySetting))
            if (BoolUtils.isTrue(service_fee?.is_taxable)) {
                val isExemptServiceFee = billExemptFeeList.any { it.feeType == ExemptFeeType.SERVICE_FEE }
                if (!isExemptServiceFee)
                    service_fee?.tax?.let {
                        orderTaxDetail[it] = realServiceFee.add(orderTaxDetail[it] ?: BigDecimal.valueOf(0))
                    }
            }
        }

        var realGratuity = BigDecimal.valueOf(0)
        val gratuityValue = gratuity?.value
        if (gratuityValue?.isNotBlank() == true) {
            // Any taken_type other than fixed_amount is treated as a percentage of
            // totalAfterDiscount, taxed the same way as the service fee unless AUTO_SERVICE_FEE is
            // exempted.
            if (gratuity?.taken_type != "fixed_amount") {
                realGratuity = BigDecimal.valueOf(roundToUnit(multiplyAll(totalAfterDiscount, BigDecimal("0.01"), if (gratuityValue != null) BigDecimal(gratuityValue) else BigDecimal(0)), currencySetting))
                if (BoolUtils.isTrue(gratuity?.is_taxable)) {
                    val isExemptAutoServiceFee = billExemptFeeList.any { it.feeType == ExemptFeeType.AUTO_SERVICE_FEE }
                    if (!isExemptAutoServiceFee)
                        gratuity?.tax?.let {
                            orderTaxDetail[it] = realGratuity.add(orderTaxDetail[it] ?: BigDecimal.valueOf(0))
                        }
                }
            } else {
                // A fixed gratuity is used as given, without roundToUnit, and never adds to
                // orderTaxDetail.
                realGratuity = if (gratuityValue.isNotEmpty()) {
                    BigDecimal(gratuityValue)
                } else {
                    BigDecimal.valueOf(0)
                }
            }
        }

        //endregion

        //region 额外费用
        var extraFeePrice = BigDecimal(0)
        var exemptedExtraFeePrice = BigDecimal(0)
        val extraFees = ArrayList<LinkedHashMap<String, Any>>()
        // Each extra fee is either a percentage of totalAfterDiscount or a fixed amount, and is
        // floored at zero. An exempted fee, matched by type and by name, still counts in
        // extraFeePrice and in the returned list. Its amount is also collected in
        // exemptedExtraFeePrice, which is subtracted from the total later.
        extra_fee_list?.forEach { extraFeeItem ->
            val extraFee = linkedMapOf<String, Any>()
            extraFee["name"] = extraFeeItem.name
            var extraFeeBd: BigDecimal
            if (extraFeeItem.calcType != "fixed_amount") {
                extraFeeBd = BigDecimal.valueOf(roundToUnit(multiplyAll(totalAfterDiscount, BigDecimal("0.01"), BigDecimal(extraFeeItem.value)), currencySetting))
            } else {
                extraFeeBd = BigDecimal(extraFeeItem.value)
            }
            if (extraFeeBd <= BigDecimal("0.0")) {
                extraFeeBd = BigDecimal("0.0")
            }

            extraFeePrice = extraFeePrice.add(extraFeeBd)
            val isExemptAdditionalFee = billExemptFeeList.any { it.feeType == ExemptFeeType.ADDITIONAL_COST_FEE && it.name == extraFeeItem.name }
            if (isExemptAdditionalFee) {
                exemptedExtraFeePrice = exemptedExtraFeePrice.add(extraFeeBd)
            }

            // The result mapping reads this key back as a BigDecimal. The name key is read back
            // the same way.
            extraFee["without_tax"] = extraFeeBd

            // 处理额外费用的税费逻辑
            if (isExemptAdditionalFee == false && extraFeeItem.isTaxable) {
                extraFeeItem.tax?.let {
                    orderTaxDetail[it] = extraFeeBd.add(orderTaxDetail[it] ?: BigDecimal.valueOf(0))
                }
            }

            extraFees.add(extraFee)
        }
        //endregion

        //region 订单税费（菜品优惠、订单优惠、服务费、小费）
        // 免除的服务费、小费不计入总额
        val isExemptServiceFee = billExemptFeeList.any { it.feeType == ExemptFeeType.SERVICE_FEE }
        // The exempted service fee and gratuity are left out of the total here, but realServiceFee
        // and realGratuity are still returned unchanged in the result.
        val realExemptServiceFee = if(isExemptServiceFee) BigDecimal.ZERO else realServiceFee
        val isExemptedGratuity = billExemptFeeList.any { it.feeType == ExemptFeeType.AUTO_SERVICE_FEE }
        val realExemptedGratuity = if(isExemptedGratuity) BigDecimal.ZERO else realGratuity
        val orderTempAmountAfterExtraFee = totalAfterDiscount.add(extraFeePrice)
        // Adding all extra fees and then subtracting the exempted ones leaves only the
        // non-exempted extra fees in the order amount.
        val orderAmountTotal = orderTempAmountAfterExtraFee.subtract(exemptedExtraFeePrice)
        val orderAmountAfterExtraFeeWithServiceFee = orderAmountTotal.add(realExemptServiceFee)
        val orderAmountAfterExtraFeeWithServiceFeeAndGratuity = orderAmountAfterExtraFeeWithServiceFee.add(realExemptedGratuity)

        // 菜品折扣后税费 += 各菜品的税费
        dishPaid4Tax.forEach { value ->
            val taxInfo = value.key
            val dishPriceBeforeTax = value.value
            // Dish taxes come first. Each tax model's summed base is multiplied by rate × 0.01;
            // for example, a base of 2000 at rate 8.5 gives 170. The result is added to an
            // existing entry when indexOf finds one equal by CalcTaxModel's equals.
            val index = totalTaxesDetail.indexOf(taxInfo)
            val tax = multiplyAll(dishPriceBeforeTax, if (taxInfo != null) BigDecimal(taxInfo.taxRate.toString()) else BigDecimal("0.0"), BigDecimal("0.01"))
            if (index >= 0) {
                totalTaxesDetail[index].taxAmountBigDecimal = totalTaxesDetail[index].taxAmountBigDecimal.add(tax)
            } else {
                totalTaxesDetail.add(CalcTaxModel(taxInfo.taxName, taxInfo.taxRate, taxAmountBigDecimal = tax))
            }
        }

        orderTaxDetail.forEach { value ->
            val taxInfo = value.key
            val orderPriceBeforeTax = value.value
            // An order-level TaxModel is turned into a CalcTaxModel, with a null name becoming ""
            // and a null or empty rate becoming 0.0. The tax is then merged into an equal dish tax
            // entry, or appended as a new one.
            val currTaxModel = CalcTaxModel(taxInfo.name ?: "", if (taxInfo.rate != null && taxInfo.rate.isNotEmpty()) taxInfo.rate.toDouble() else 0.0)
            val index = totalTaxesDetail.indexOf(currTaxModel)
            val tax = multiplyAll(orderPriceBeforeTax, BigDecimal(currTaxModel.taxRate.toString()), BigDecimal("0.01"))
            if (index >= 0) {
                totalTaxesDetail[index].taxAmountBigDecimal = totalTaxesDetail[index].taxAmountBigDecimal.add(tax)
            } else {
                totalTaxesDetail.add(CalcTaxModel(currTaxModel.taxName, currTaxModel.taxRate, taxAmountBigDecimal = tax))
            }
        }
        // 判断税费是否豁免
        val exemptedTaxNames = billExemptFeeList.filter { it.feeType == ExemptFeeType.TAX }.mapNotNull { it.name }
        // Exempted taxes stay in totalTaxesDetail with isExempted set, so they are still returned.
        // Only the filtered list below feeds totalTax.
        totalTaxesDetail.forEach {
            if (exemptedTaxNames.contains(it.taxName)) {
                it.isExempted = true
            }
        }
        val totalTaxesDetailWithoutExemptedTax = totalTaxesDetail.filter { !it.isExempted }

        // 各税费先取整再求和
        var totalTaxBd = BigDecimal.valueOf(0)
        // Each tax is rounded before summing. For example, 170.4 and 33.4 give 170 + 33 = 203,
        // where rounding the unrounded sum 203.8 would give 204.
        totalTaxesDetailWithoutExemptedTax.forEach {
            val taxToAdd = BigDecimal.valueOf(roundToUnit(it.taxAmountBigDecimal, currencySetting))
            totalTaxBd = totalTaxBd.add(taxToAdd)
        }
        val totalTax = BigDecimal.valueOf(roundToUnit(totalTaxBd, currencySetting))
        //endregion

        //region 含税菜价修正税费
        // 菜品售价合计
        val totalTaxesExclude = dishSalePriceSum
        // 菜品售价合计 - 税前菜价合计
        val totalTaxBase = totalTaxesExclude.subtract(dishPriceSumExcludeTax)

        // 菜品含税，且无订单优惠、无订单税费、无菜品折扣、无豁免税费、未用优惠券时，按售价修正税费
        var needCalcEtaxOrderPayable = false
        // The correction stays zero unless it is switched on below.
        var needCalcEtaxOrderPayable_diffPrice = BigDecimal.valueOf(0)
        // The correction applies only when at least one taxable dish exists, some dish is tax
        // inclusive, and the order has no order discount, no order-level tax, no dish discount, no
        // exempted tax and no coupon. In that case the gap between sale prices and pre-tax prices
        // replaces the computed tax.
        if (dishPaid4Tax.size > 0 && isTaxInclusive) {
            val hasOrderDiscount = order_discount != null && order_discount.totalDiscountAmount != 0L
            val hasOrderTax = orderTaxDetail.size != 0
            needCalcEtaxOrderPayable = if (hasOrderDiscount || hasOrderTax) false else (dishDiscountSumBaseTaxExclude == BigDecimal.valueOf(0)) && totalTaxesDetail.none { it.isExempted } && (0L == selectUserCouponPrice)
        }
        if (needCalcEtaxOrderPayable) {
            // For example, a sale total of 10850, a pre-tax sum of 10000 and a computed tax of 849
            // give a difference of 1. That 1 is added to the payable, so the payable matches the
            // sale prices.
            needCalcEtaxOrderPayable_diffPrice = totalTaxBase.subtract(totalTax)

            // 差额计入最后一项未豁免的税费
            if (totalTaxesDetailWithoutExemptedTax.isNotEmpty()) {
                // The difference is booked on the last non-exempted tax entry, so the returned
                // per-tax amounts add up to the corrected tax. The isNotEmpty check above
                // guarantees such an entry exists.
                totalTaxesDetail.lastOrNull { !it.isExempted }?.let { currTax ->
                    currTax.taxAmountBigDecimal = currTax.taxAmountBigDecimal.add(needCalcEtaxOrderPayable_diffPrice)
                }
            }
        } else {
            // 不重新计算，订单应付金额不变
            needCalcEtaxOrderPayable_diffPrice = BigDecimal.valueOf(0)
        }
        //endregion

        //region 应付金额计算
        val orderPayable = orderAmountAfterExtraFeeWithServiceFeeAndGratuity
                .add(allExtraFee)
                .add(totalTax)
                .add(needCalcEtaxOrderPayable_diffPrice)
                .subtract(BigDecimal.valueOf(paidPrice))

        // The sum is the discounted dishes, plus non-exempted extra fees, service fee and
        // gratuity, plus fixed fees and commissions, plus tax and correction, minus paidPrice. It
        // is rounded once at the end. There is no floor at zero, so a paidPrice above the total
        // gives a negative payable.
        val orderPayableAfterMath = BigDecimal.valueOf(roundToUnit(orderPayable, currencySetting))
        //endregion

        val msg = "Fee v2: $dishPriceSumExcludeTax 税前价 + $totalTax 应付税费 + $needCalcEtaxOrderPayable_diffPrice 修正税费+ ${realExemptServiceFee.toLong()} 服务费总价 + ${realExemptedGratuity.toLong()} 服务费（自动小费）总价 + ${extraFeePrice.toLong()} 额外费总价 + $temporaryFee 临时费 + $deliveryFee 配送费 + $realPackageFee 打包费 + ${if (commissionFeeList != null) cashPaymentServiceFee else null} 刷卡手续费 - ${exemptedExtraFeePrice.toLong()} 免除额外费用合计 - ${order_discount?.totalDiscountAmount} 订单折扣不含税 - $dishDiscountSumBaseTaxExclude 菜品折扣不含税 - $selectUserCouponPrice 优惠券 - $paidPrice 已付 = $orderPayableAfterMath payable ~ ${roundToUnit(orderPayableAfterMath, currencySetting)} payable（四舍五入） "
        // These debug lines serialize the intermediate maps and lists with Gson, for tracing how
        // each figure was reached.
        Log.d("DEBUG.fee", msg)
        Log.d("DEBUG.fee", "菜品税 ${GsonUtils.toJson(dishPaid4Tax)}")
        Log.d("DEBUG.fee", "其他税 ${GsonUtils.toJson(orderTaxDetail)}")
        Log.d("DEBUG.fee", "所有非减免的税 ${GsonUtils.toJson(totalTaxesDetailWithoutExemptedTax)}")
        Log.d("DEBUG.fee", "所有税 ${GsonUtils.toJson(totalTaxesDetail)}")

        // Only when isPrintFeeInfo2Net is set is the same summary, prefixed with shopName, written
        // through LogUtils with force = true.
        if (isPrintFeeInfo2Net) {
            LogUtils.writeLog(tag = "FEE", data = mapOf("data" to "shopName = $shopName $msg"), force = true)
        }

        // tax_rate is changed in place by apply, setting its taxAmount to the rounded totalTax,
        // and then returned; a null tax_rate stays null. Each per-tax entry, exempted ones
        // included, is returned with a rounded taxAmount and its unrounded BigDecimal.
        return CalPayableResult(
                orderPayableAfterMath.toLong(),
                ServiceFeeRes(realServiceFee.toLong()),
                ServiceFeeRes(realGratuity.toLong()),
                extraFees.map {
                    // If an entry lacks a BigDecimal without_tax or a String name, the result
                    // falls back to 0 and an empty name.
                    ExtraFeeModel((it["without_tax"] as? BigDecimal)?.toLong() ?: 0, name = it["name"] as? String
                            ?: "")
                },
                tax_rate?.apply {
                    taxAmount = totalTax.toLong()
                },
                totalTaxesDetail.map {
                    CalcTaxModel(it.taxName, it.taxRate,
                            taxAmount = roundToUnit(it.taxAmountBigDecimal, currencySetting),
                            taxAmountBigDecimal = it.taxAmountBigDecimal,
                            isExempted = it.isExempted
                    )
                }
        )
    }

    /**
     * 根据金额-菜品优惠
     * @param dishPriceBeforeTax 菜品税前价格
     * @param dishQuantity 菜品数量
     * @param discountAmount 优惠金额
     * @return 优惠总额及其取整金额
     */
    fun calcDishDiscountByAmount(
            dishPriceBeforeTax: Double,
            dishQuantity: BigDecimal,
            discountAmount: Long
    ): FeeV2CalcDishDiscountResultModel {
        // The per-unit discount is capped at the unit price before multiplying by quantity. For
        // example, a price of 800 with a discount of 1000 and quantity 2 gives 1600, returned both
        // as a Double and rounded.
        val compared = min(dishPriceBeforeTax, discountAmount.toDouble())
        val total = multiply2(BigDecimal(compared.toString()), dishQuantity)
        return FeeV2CalcDishDiscountResultModel(
                total.toDouble(),
                roundToUnit(total, currencySetting)
        )
    }

    /**
     * 根据折扣率-菜品优惠
     * @param dishPriceBeforeTax 菜品税前价格
     * @param dishQuantity 菜品数量
     * @param discountRate 优惠折扣率
     * @return 优惠总额及其取整金额
     */
    fun calcDishDiscountByRate(
            dishPriceBeforeTax: Double,
            dishQuantity: BigDecimal,
            discountRate: Double
    ): FeeV2CalcDishDiscountResultModel {
        // The rate is multiplied in as given, with no 0.01 factor. For example, a price of 1000 at
        // rate 0.1 with quantity 3 gives 300.
        val tempDiscountAmount = multiply2(BigDecimal(dishPriceBeforeTax.toString()), BigDecimal(discountRate.toString()))
        val discountAmount = multiply2(tempDiscountAmount, dishQuantity)
        return FeeV2CalcDishDiscountResultModel(discountAmount.toDouble(), roundToUnit(discountAmount, currencySetting))
    }

    /**
     * 功能：订单优惠
     * @param type String：优惠类型，percent：折扣率，其他：减免金额
     * @param value String：优惠额或折扣率
     * @param dishes_item_list List<FeeV2CalcOrderDiscountDishModel>：订单折扣菜品列表
     * @param isCardPrice Boolean：是否使用刷卡价格，默认 false
     * @return 订单优惠总额及各菜品分摊明细
     */
    fun calcOrderDiscount(
            type: String,
            value: String,
            dishes_item_list: List<FeeV2CalcOrderDiscountDishModel>,
            isCardPrice: Boolean = false,
    ): FeeV2CalcOrderDiscountResultModel {
        // The result's dishDiscountDetailList is filled in the same order as dishes_item_list,
        // with one entry per dish.
        val orderDiscountDetailResult = FeeV2CalcOrderDiscountResultModel()

        var remaindAmount = BigDecimal(0)
        var discountItemAmount = BigDecimal(0)

        // The first pass builds the discountable base. It sums max(share price, dish discount) and
        // then subtracts all dish discounts, so each dish adds its net price, or 0 when its
        // discount exceeds its price. For example, a share of 1000 with a discount of 200 adds
        // 800.
        dishes_item_list.forEach { dish ->
            val dishPrice = BigDecimal(dish.getDishPriceBeforeTax(isCardPrice).toString())
            val dishQuantityNumerator = BigDecimal.valueOf(dish.shareQuantityNumerator.toLong())
            val tempDishTotalPrice = multiply2(dishPrice, dishQuantityNumerator)
            val dishSharePrice = divide(tempDishTotalPrice, BigDecimal.valueOf(dish.shareQuantityDenominator.toLong()))

            val dishItemDiscount = BigDecimal.valueOf(dish.getTotalDishDiscount(isCardPrice))
            val maxAmount = if (dishItemDiscount > dishSharePrice) {
                dishItemDiscount
            } else {
                dishSharePrice
            }

            remaindAmount = remaindAmount.add(maxAmount)

            discountItemAmount = discountItemAmount.add(dishItemDiscount)
        }

        remaindAmount = remaindAmount.subtract(discountItemAmount)
        // 每道菜的优惠金额总和 = 订单优惠总金额

        var discount = BigDecimal(0)

        if (type == "percent") {
            // The currency's decimal separator is swapped for "." before parsing, so "12,5" parses
            // as 12.5 when the separator is a comma. For example, a base of 8000 at "10" percent
            // gives 800.
            val percent = value.replace(currencySetting.decimal_separator.toString(), ".")
            discount = BigDecimal.valueOf(roundToUnit(multiplyAll(remaindAmount, BigDecimal(percent), BigDecimal("0.01")), currencySetting))

            Logger.log("'?? percent', $percent, $discount, 'remaindAmount', $remaindAmount")
        } else {
            val inputDollar = BigDecimal(value.replace(currencySetting.decimal_separator.toString(), "."))
            // A fixed discount is capped at the rounded base. For example, an input of 1000
            // against a base of 800 gives 800. The cap passes through Double.
            val cappedDiscount = min(inputDollar.toDouble(), roundToUnit(remaindAmount, currencySetting).toDouble())
            discount = BigDecimal(cappedDiscount.toString())
            Logger.log("'?? discount', $discount, 'remaindAmount', $remaindAmount, 'amount', $inputDollar")
        }
        // Zero or negative discounts become 0, so the split below never hands out negative shares.
        discount = if (discount <= BigDecimal.valueOf(0)) BigDecimal(0) else discount

        var distributeDiscount = BigDecimal(0)
        // The second pass splits the discount in proportion to each dish's net price. Here the
        // share price is rounded to a whole number with scale 0, unlike the unrounded first pass.
        dishes_item_list.forEachIndexed { index, dishItem ->
            val dishQuantity = BigDecimal.valueOf(dishItem.dishQuantity.toLong())
            val dishPrice = BigDecimal(dishItem.getDishPriceBeforeTax(isCardPrice).toString())
            // 这里进行取整
            val dishQuantityNumerator = BigDecimal.valueOf(dishItem.shareQuantityNumerator.toLong())
            val tempDishTotalPrice = multiply2(dishPrice, dishQuantityNumerator)
            val dishPriceWithRate = divideWithScale(tempDishTotalPrice, BigDecimal.valueOf(dishItem.shareQuantityDenominator.toLong()), 0, RoundingMode.HALF_UP)
            // 减去菜品折扣
            val dishItemDiscount = BigDecimal.valueOf(dishItem.getTotalDishDiscount(isCardPrice))
            val dishItemDiscountMath = subtract(dishPriceWithRate, dishItemDiscount)
            var maxAmount = if (dishItemDiscountMath > BigDecimal.valueOf(0)) subtract(dishPriceWithRate, dishItemDiscount) else BigDecimal(0)

            // When the base is zero, every dish gets 0, which avoids dividing by zero.
            var currentDiscount = if (remaindAmount > BigDecimal.valueOf(0)) {
                // 按比例分摊订单优惠
                multiply2(discount, divide(maxAmount, remaindAmount))
            } else {
                BigDecimal(0)
            }
            currentDiscount = BigDecimal.valueOf(roundToUnit(currentDiscount, currencySetting))
            maxAmount = BigDecimal.valueOf(roundToUnit(maxAmount, currencySetting))
            Logger.log("'currentDiscount',\n                $maxAmount,\n                $currentDiscount,\n                'remaindAmount',\n                $remaindAmount")

            // A dish's share is capped at its own rounded net price.
            if (currentDiscount > maxAmount) currentDiscount = maxAmount
            distributeDiscount = distributeDiscount.add(currentDiscount)
            // 最后一个菜品算最后的一笔折扣
            if (distributeDiscount > discount || ((index == dishes_item_list.lastIndex) && distributeDiscount < discount)) {
                // 总的减去之前已经均摊完成的，剩下就是最后一笔金额（比例）
                val lastDiscount = discount.subtract(distributeDiscount.subtract(currentDiscount))
                // When the running total passes the discount, or the last dish leaves it short,
                // the current dish takes whatever remains. For example, 100 split over three equal
                // dishes gives 33, 33, and then 100 − 66 = 34.
                distributeDiscount = distributeDiscount.subtract(currentDiscount).add(lastDiscount)
                currentDiscount = lastDiscount
            }

            // calculatePayable looks these records up by id and special discount name to lower
            // each dish's tax base.
            orderDiscountDetailResult.dishDiscountDetailList.add(DishDiscountDetailListItemModel(
                    dishItem.id, currentDiscount.toLong(), dishItem.isTaxFree, dishItem.specialDiscountName))
        }

        // BigDecimal.toLong drops any fraction left over from a fixed input such as "12.5".
        orderDiscountDetailResult.totalDiscountAmount = discount.toLong()
        return orderDiscountDetailResult
    }

}
