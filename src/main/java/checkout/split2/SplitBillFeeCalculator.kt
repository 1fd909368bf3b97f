/*
 * Computes split-bill amounts by feeding the bill's dishes, order discount, service fee, extra
 * costs, first unpaid tax and package and temporary fees into a PayableCalculator, then reading
 * totals back from its result. buildPayableResult is the hub: buildAdditionalCosts and
 * getServiceFeeCost each rerun it and take one piece of the result, so they reflect the base class
 * getters at call time. Subtotals are computed locally instead, one rounded through the currency
 * setting and one summed from raw sale prices.
 */
package checkout.split2

import android.annotation.SuppressLint
import androidx.annotation.RequiresApi
import checkout.fee.AMOUNT
import checkout.fee.PERCENT
import checkout.fee.PayableCalculator
import app.checkout.calc.priceOfDish
import app.checkout.calc.sumSpecialDiscountAmount
import app.checkout.calc.toFeeV2DiscountDishes
import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.FeeV2AdditionalCostModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountResultModel
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.shop.model.TaxSettingModel
import java.math.BigDecimal

/**
 * 分帳計算器 — 以 PayableCalculator 實作 BaseFeeCalculator 的抽象方法。
 */
class SplitBillFeeCalculator : BaseFeeCalculator() {

    /**
     * One instance serves both buildPayableResult and calcOrderDiscount.
     */
    private val calculator = PayableCalculator()

    /**
     * When isCalcOrderDiscount is false, order_discount is null and the payable is built without
     * the stored order discount. Extra costs with missing fields still go in, with empty text and
     * isTaxable false.
     */
    @RequiresApi(24)
    override fun buildPayableResult(isCalcOrderDiscount: Boolean): CalPayableResult = calculator.calculatePayable(
        dishes_list = getDishes().toFeeV2DiscountDishes(),
        order_discount = if (isCalcOrderDiscount) getCalcDiscountResult()?.feeV2CalcOrderDiscountResultModel else null,
        service_fee = getOrderDetail().getPayment()?.unpaid_service_fee?.cal_method,
        extra_fee_list = getAdditionalCosts()?.map { cost ->
            FeeV2AdditionalCostModel(
                name = cost.name ?: "",
                calcType = cost.callMethod?.taken_type ?: "",
                value = cost.callMethod?.value ?: "",
                isTaxable = cost.callMethod?.is_taxable ?: false,
                tax = cost.tax,
            )
        },
        // 只取第一筆未付稅項；稅率為空時視為 0
        tax_rate = getOrderDetail().getPayment()?.unpaid_taxes?.firstOrNull()?.let { tax ->
            CalcTaxModel(
                taxName = tax.name ?: "",
                taxRate = if (tax.rate.isNullOrEmpty()) 0.0 else tax.rate!!.toDouble(),
            )
        },
        is_tax_discounted = isDiscounted(),
        temporaryFee = getTemporaryChargeFee(),
        packageFee = getPackageFee(),
        isCardPrice = false,
    )

    /**
     * Accumulates quantity times priceOfDish in Double, so 3 dishes at 33.3 add 99.9 before
     * rounding to the currency unit.
     */
    override fun getDishesSubtotal(): Long {
        var total = 0.0
        getDishes().forEach { dish ->
            total += dish.quantity.toDouble() * dish.priceOfDish().toDouble()
        }
        // 依幣別設定做進位
        // Going through the Double's decimal text gives the BigDecimal the printed value, so 0.1
        // stays exactly 0.1 instead of the long binary expansion new BigDecimal(0.1) would carry.
        return PayableCalculator.roundToUnit(BigDecimal(total.toString()), PayableCalculator.currencySetting)
    }

    /**
     * discountValue must parse as a Long for AMOUNT or as a Double otherwise; the conversion
     * throws if it does not.
     */
    override fun calcOrderDiscount(
        discountType: String,
        discountValue: String,
        isDishesInclusiveTax: Boolean,
    ): CalcDiscountAmountResult {
        val discountDishes = getDishes().toFeeV2DiscountDishes()

        val result: FeeV2CalcOrderDiscountResultModel
        var discountInputRate = 0.0
        var discountInputFeeAmount = 0L

        // Any discount type other than AMOUNT is treated as a percentage.
        if (discountType == AMOUNT) {
            discountInputFeeAmount = discountValue.toLong()
            result = calculator.calcOrderDiscount(
                type = AMOUNT,
                value = discountValue,
                dishes_item_list = discountDishes,
            )
        } else {
            // 百分比輸入轉為比率
            discountInputRate = discountValue.toDouble() * 0.01
            // An input of 10 becomes a rate of about 0.1, passed to the calculator as its decimal
            // text.
            result = calculator.calcOrderDiscount(
                type = PERCENT,
                value = discountInputRate.toString(),
                dishes_item_list = discountDishes,
            )
        }

        // The calculator's total fills the first two positions and the third is 0. Of the input
        // amount and input rate, only the one matching discountType is set; the other stays 0.
        return CalcDiscountAmountResult(
            result.totalDiscountAmount,
            result.totalDiscountAmount,
            0L,
            result,
            discountType,
            discountInputFeeAmount,
            discountInputRate,
        )
    }

    /**
     * Each requested cost is matched by name to the calculator's extra fees; the first match wins,
     * and a cost with no match is dropped. The amount comes from the calculator, the method from
     * the request.
     */
    @SuppressLint("NewApi")
    override fun buildAdditionalCosts(
        costList: List<CheckoutSplitAdditionalCostModel>,
    ): List<AdditionalCostsListModel> {
        val calcPayable = buildPayableResult()

        return costList.mapNotNull { cost ->
            val extraFee = calcPayable.extra_fee.firstOrNull {
                it.name == cost.name
            }
            extraFee?.let {
                AdditionalCostsListModel(
                    name = extraFee.name,
                    amount = extraFee.total,
                    calMethod = cost.callMethod,
                )
            }
        }
    }

    @SuppressLint("NewApi")
    override fun getServiceFeeCost(): AdditionalCostsListModel? {
        // Only the total is copied; the other fields keep their defaults.
        val serviceFee = buildPayableResult().service_fee
        return AdditionalCostsListModel(
            amount = serviceFee.total,
        )
    }

    /**
     * Uses item_sale_price directly, with a missing price counted as 0 and no rounding: 2 × 150
     * with specialDiscount 50 gives 250.
     */
    override fun calcSubtotal(specialDiscount: Long): Long {
        var subtotal = 0L
        getDishes().forEach { dish ->
            subtotal += dish.quantity.toLong() * (dish.dishesItem?.fare?.item_sale_price ?: 0L)
        }
        return subtotal - specialDiscount
    }

    override fun getAdjustedTotal(): Long {
        // Starts from the rounded dish subtotal, unlike calcSubtotal, and removes the dishes'
        // summed special discounts.
        return getDishesSubtotal() - getDishes().sumSpecialDiscountAmount()
    }

    override fun buildDiscountInfo(
        reasonText: String,
        discountOtherReason: String,
        taxSetting: TaxSettingModel?,
    ): DiscountInfoModel {
        // Info is filled only for a positive discount; otherwise an empty model is returned. A
        // zero rate leaves discountRate blank, while 0.1 becomes "0.1".
        return if (getCalcDiscountResult() != null && getCalcDiscountResult()!!.discount > 0) {
            DiscountInfoModel(
                amount = getCalcDiscountResult()!!.discount,
                text = reasonText,
                otherReason = discountOtherReason,
                discountRate = if (getDiscountRate() != 0.0) "${getDiscountRate()}" else "",
            )
        } else {
            DiscountInfoModel()
        }
    }

    override fun addRoundPrice(payable: Long, roundPrice: Long): Long {
        // A negative roundPrice lowers the payable.
        return payable + roundPrice
    }
}
