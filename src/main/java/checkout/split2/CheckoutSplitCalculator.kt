/*
 * Computes the amounts for paying one split of an order: the tax-exclusive dish subtotal, the
 * order-discount summary, the payable breakdown and whether this split settles everything still
 * owed. Most figures come from buildPayableResult, which turns the split's dishes, the order
 * payment's service fee and additional costs, and the order discount into models for
 * CalcFeeUtils.calcPayable. buildAdditionalCosts and getServiceFeeCost each run that whole
 * calculation again and pick single entries out of its result. Dishes, order detail, discount
 * result and split type are read through getDishes, getOrderDetail, getCalcDiscountResult and
 * getSplitOrderType.
 */
package checkout.split2

import checkout.split.countDishes
import app.format.MoneyFormatter
import checkout.fee.CalcFeeUtils
import app.checkout.calc.sumSpecialDiscountAmount
import com.fensaren.data.checkout.fee.model.CalMethod
import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcDiscountTaxAmountDishModel
import com.fensaren.data.checkout.fee.model.CalcDishModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.Element
import com.fensaren.data.checkout.fee.model.ExtraFeeListItemModel
import com.fensaren.data.checkout.fee.model.OrderDiscountModel
import com.fensaren.data.checkout.fee.model.ServiceFeeModel
import com.fensaren.data.checkout.fee.model.SpecialDiscountModel
import com.fensaren.data.checkout.fee.model.Tax
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.DiscountInfoModel
import com.fensaren.data.checkout.model.DiscountInfoTaxDiscountModel
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.checkout.model.getBeforeTax
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.shop.model.TaxSettingModel
import com.fensaren.phone_checkout.checkout.model.SplitOrderType

import util.isTrue

/**
 * Overrides the fee hooks of BaseFeeCalculator with rules for a split checkout.
 */
class CheckoutSplitCalculator : BaseFeeCalculator() {

    /**
     * Sums unit price times quantity over the split's dishes, and a missing fare counts as 0. For
     * example, an inclusive-tax dish with sale price 1100, price tax 100 and quantity 2 adds 2000;
     * the same dish without inclusive tax adds 2200.
     */
    override fun getDishesSubtotal(): Long {
        var total = 0L
        getDishes().forEach { item ->
            // Inclusive-tax dishes are counted without their tax part
            val unitPrice =
                if (item.dishesItem?.is_inclusive_tax.isTrue()) {
                    (item.dishesItem?.fare?.item_sale_price ?: 0L) -
                        (item.dishesItem?.fare?.item_price_tax ?: 0L)
                } else {
                    item.dishesItem?.fare?.item_sale_price ?: 0L
                }
            total += unitPrice * item.quantity
        }
        return total
    }

    /**
     * Builds the order-discount summary. The tax name comes from the last unpaid dish tax of the
     * payment, then from the last shop tax, and otherwise is empty.
     */
    override fun buildDiscountInfo(
        reasonText: String,
        discountOtherReason: String,
        taxSetting: TaxSettingModel?,
    ): DiscountInfoModel {
        if (getCalcDiscountResult() == null) {
            return DiscountInfoModel()
        }
        // The summary stays empty only when both amounts are zero or below, so a positive tax
        // discount alone still produces one.
        if (getCalcDiscountResult()!!.discount <= 0 && getCalcDiscountResult()!!.taxDicountAmount <= 0) {
            return DiscountInfoModel()
        }

        val taxName = getOrderDetail().getPayment()?.unpaid_dishes_taxes?.lastOrNull()?.name
            ?: taxSetting?.taxes?.lastOrNull()?.name
            ?: ""
        val amount = getCalcDiscountResult()!!.discount
        // A rate of 0.0 gives an empty string, and any other rate is shown as its Double text,
        // such as "10.0".
        val discountRate = if (getDiscountRate() != 0.0) getDiscountRate().toString() else ""

        // The tax discount is listed only when the shop setting marks taxes as discounted.
        val taxDiscounts =
            if (taxSetting?.is_tax_discounted.isTrue()) {
                listOf(
                    DiscountInfoTaxDiscountModel(
                        getCalcDiscountResult()!!.taxDicountAmount,
                        taxName,
                    ),
                )
            } else {
                emptyList()
            }

        // With discount 500 and tax discount 50, the total is 550 when taxes are discounted and
        // 500 otherwise.
        val totalDiscount =
            if (!taxSetting?.is_tax_discounted.isTrue()) {
                getCalcDiscountResult()!!.discount
            } else {
                getCalcDiscountResult()!!.discount + getCalcDiscountResult()!!.taxDicountAmount
            }

        return DiscountInfoModel(
            amount = amount,
            text = reasonText,
            otherReason = discountOtherReason,
            discountRate = discountRate,
            taxDiscounts = taxDiscounts,
            totalDiscount = totalDiscount,
        )
    }

    /**
     * The round price is added as given, so a negative value lowers the payable.
     */
    override fun addRoundPrice(payable: Long, roundPrice: Long): Long = payable + roundPrice

    /**
     * Starts from the tax-exclusive subtotal of getDishesSubtotal and subtracts every dish's
     * special discount.
     */
    override fun getAdjustedTotal(): Long = getDishesSubtotal() - getDishes().sumSpecialDiscountAmount()

    /**
     * Unlike getDishesSubtotal, this keeps the full sale price of inclusive-tax dishes. A dish at
     * 1100 with quantity 2 and a specialDiscount of 300 gives 1900.
     */
    override fun calcSubtotal(specialDiscount: Long): Long {
        var total = 0L
        getDishes().forEach { item ->
            val price = item.dishesItem?.fare?.item_sale_price ?: 0L
            total += price * item.quantity
        }
        return total - specialDiscount
    }

    /**
     * The service fee model carries the unpaid fee's calculation method, with empty strings and
     * false standing in for absent fields, and the amount already paid net of its tax. With no
     * unpaid fee, its element is null.
     */
    override fun buildPayableResult(isCalcOrderDiscount: Boolean): CalPayableResult {
        val paid = getOrderDetail().getPayment()?.paid_service_fee?.amount ?: 0L
        // The tax of the paid service fee only counts when something was paid
        val paidTax =
            if (paid > 0L) {
                getOrderDetail().getPayment()?.paid_service_fee?.tax?.amount ?: 0L
            } else {
                0L
            }
        val unpaid = getOrderDetail().getPayment()?.unpaid_service_fee
        val serviceFee =
            ServiceFeeModel(
                element =
                    unpaid?.let {
                        Element(
                            cal_method =
                                CalMethod(
                                    it.cal_method?.taken_type ?: "",
                                    it.cal_method?.value ?: "",
                                    it.cal_method?.round_unit ?: "",
                                    it.cal_method?.is_taxable ?: false,
                                ),
                            tax = Tax(it.tax?.rate),
                        )
                    },
                paid_amount = paid - paidTax,
            )

        val extraFeeList = ArrayList<ExtraFeeListItemModel>()
        val unpaidCosts = getOrderDetail().getPayment()?.unpaid_additional_costs
        // Costs without a calculation method are left out. Fixed-amount costs count nothing as
        // already paid.
        getAdditionalCosts()?.forEach {
            val calMethod = it.callMethod
            if (calMethod != null) {
                if (calMethod.taken_type == "fixed_amount") {
                    extraFeeList.add(
                        ExtraFeeListItemModel(
                            name = it.name ?: "",
                            element =
                                Element(
                                    cal_method =
                                        CalMethod(
                                            calMethod.taken_type,
                                            calMethod.value,
                                            calMethod.round_unit,
                                            calMethod.is_taxable ?: false,
                                        ),
                                    tax = Tax(it.tax?.rate),
                                ),
                            paid_amount = 0L,
                        ),
                    )
                } else {
                    // The first unpaid cost with the same name is used, so costs sharing a name
                    // all read the same entry.
                    val matchingCost = unpaidCosts?.find { model -> model.name == it.name }
                    val costAmount = matchingCost?.amount ?: 0L
                    // An amount of 300 with tax 30 gives a paid amount of 270. An amount of 0 or
                    // less ignores the tax.
                    val costTax =
                        if (costAmount > 0L) {
                            matchingCost?.tax?.amount ?: 0L
                        } else {
                            0L
                        }
                    extraFeeList.add(
                        ExtraFeeListItemModel(
                            name = it.name ?: "",
                            element =
                                Element(
                                    cal_method =
                                        CalMethod(
                                            calMethod.taken_type,
                                            calMethod.value,
                                            calMethod.round_unit,
                                            calMethod.is_taxable ?: false,
                                        ),
                                    tax = Tax(it.tax?.rate),
                                ),
                            paid_amount = costAmount - costTax,
                        ),
                    )
                }
            }
        }

        // share_quantity_denominator is set to the dish's own quantity.
        val calcDish =
            getDishes().map {
                CalcDishModel(
                    price_tax = it.dishesItem?.fare?.item_price_tax ?: 0L,
                    price_tax_discount = it.special_discount?.taxDiscountAmount ?: 0L,
                    price_without_tax = it.getBeforeTax(),
                    price_without_tax_discount = it.special_discount?.amount ?: 0L,
                    quantity = it.quantity,
                    special_discount_name = it.special_discount?.name ?: "",
                    share_quantity_denominator = it.quantity,
                )
            }

        // The order discount is passed on only when asked for. A missing discount result counts as
        // zero.
        val calDiscountModel =
            if (isCalcOrderDiscount) {
                val taxDiscount = getCalcDiscountResult()?.taxDicountAmount ?: 0L
                OrderDiscountModel(getCalcDiscountResult()?.discount ?: 0L, taxDiscount)
            } else {
                OrderDiscountModel(0L, 0L)
            }

        // isPay is true when this split covers all owed dishes. taxSetting receives
        // isDiscounted().
        return CalcFeeUtils.calcPayable(
            dishList = calcDish,
            calDiscountModel = calDiscountModel,
            serviceFeeModel = serviceFee,
            additionAmount = extraFeeList,
            feeConfig = currencySetting(),
            calTotalArgsModel = calTotalArgs(),
            isPay = isSplitComplete(),
            taxSetting = isDiscounted(),
            isRefund = false,
        )
    }

    /**
     * Runs buildPayableResult with its default argument and matches each requested cost by name
     * against the computed extra fees. Costs with no matching fee are dropped.
     */
    override fun buildAdditionalCosts(costList: List<CheckoutSplitAdditionalCostModel>): List<AdditionalCostsListModel> {
        val result = buildPayableResult()
        return costList
            .mapNotNull { modelPara ->
                val model = result.extra_fee.find { it.name == modelPara.name }
                model?.let {
                    AdditionalCostsListModel(
                        name = it.name,
                        amount = it.total,
                        tax =
                            if (modelPara.callMethod?.is_taxable.isTrue()) {
                                TaxParamsModel(
                                    amount = model.tax,
                                    name = modelPara.tax?.name ?: "",
                                    rate = modelPara.tax?.rate,
                                )
                            } else {
                                null
                            },
                        calMethod = modelPara.callMethod,
                    )
                }
            }
    }

    /**
     * Takes the total and tax from a fresh payable calculation, and the tax name and rate from the
     * unpaid service fee. When the fee is not taxable, no tax is attached.
     */
    override fun getServiceFeeCost(): AdditionalCostsListModel {
        val payment = getOrderDetail().getPayment()
        val unpaid = payment?.unpaid_service_fee
        val isTaxable = unpaid?.cal_method?.is_taxable.isTrue()
        val taxName = unpaid?.tax?.name ?: ""
        val serviceFee = buildPayableResult().service_fee
        return AdditionalCostsListModel(
            amount = serviceFee.total,
            tax =
                if (isTaxable) {
                    TaxParamsModel(
                        amount = serviceFee.tax,
                        name = taxName,
                        rate = unpaid?.tax?.rate,
                    )
                } else {
                    null
                },
        )
    }

    /**
     * Delegates to CalcFeeUtils.calcDiscountAmount with a currency scale of 0.01 divided by
     * MoneyFormatter.amountScale. It passes each dish's quantity, price tax, special discount
     * amounts and before-tax price.
     */
    override fun calcOrderDiscount(
        discountType: String,
        discountValue: String,
        isDishesInclusiveTax: Boolean,
    ): CalcDiscountAmountResult =
        CalcFeeUtils.calcDiscountAmount(
            discountType = discountType,
            currencyScale = 0.01 / MoneyFormatter.amountScale,
            discountValue = discountValue,
            isDishesInclusiveTax = isDishesInclusiveTax,
            inOutPriceSetting = isDiscounted(),
            feeConfig = currencySetting(),
            dishList =
                getDishes().map { dish ->
                    CalcDiscountTaxAmountDishModel(
                        quantity = dish.quantity,
                        priceTax = dish.dishesItem?.fare?.item_price_tax ?: 0L,
                        special_discount =
                            SpecialDiscountModel(
                                dish.special_discount?.taxDiscountAmount,
                                dish.special_discount?.amount,
                            ),
                        beforeTax = dish.getBeforeTax(),
                    )
                },
        )

    // Whether the dishes of this split cover all dishes still to be paid
    fun isSplitComplete(): Boolean =
        when {
            // A seat split is complete when its dish count equals the count of normal items in
            // confirmed or unconfirmed sub-orders. For example, a split of 3 dishes against
            // sub-orders holding 2 and 1 normal items is complete. Items with a null quantity
            // count as 0.
            getSplitOrderType() == SplitOrderType.seat -> {
                var splitQuantity = 0
                var owedQuantity = 0
                getDishes().forEach { item ->
                    splitQuantity += item.quantity
                }
                getOrderDetail()?.sub_order_list?.forEach {
                    if (it.status == "CONFIRMED" || it.status == "UNCONFIRMED") {
                        it.dishes_item_info?.items?.forEach { item ->
                            if (item.status == "normal") {
                                owedQuantity += item.quantity ?: 0
                            }
                        }
                    }
                }
                splitQuantity == owedQuantity
            }

            // Compares the split's dish count with countDishes of the order. A null order detail
            // makes this false, and any other split type counts as complete.
            isSplitByDish() -> getDishes().sumOf { it.quantity } == getOrderDetail()?.countDishes()
            else -> true
        }

    /**
     * Uses MoneyFormatter's decimal places and separator for every amount calculation here.
     */
    private fun currencySetting() = CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator)

    // Fees are taken of the tax-included amount: the order's sale prices include tax and this checkout counts them so
    private fun calTotalArgs() = isTaxIncluded() && getOrderDetail()?.fare?.is_sale_price_inclusive_tax.isTrue()

    /**
     * A split type of none is treated as a split by dish.
     */
    private fun isSplitByDish() = getSplitOrderType() == SplitOrderType.none
}
