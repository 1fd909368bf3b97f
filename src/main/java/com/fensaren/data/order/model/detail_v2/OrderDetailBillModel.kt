/*
 * Holds a bill as parsed from JSON, along with extension functions over bill, transaction and
 * refund models that build display text and compute refund amounts. cannotTipsEnterToast picks a
 * message resource for why tips are locked, and canTipsEnter builds on it. getSelectDishRate
 * divides selectDishAmountTotal by allDishAmountTotal, with dish tax left out of both.
 * requestTipAmount, requestTransactionAmount and getVoidTransactionType all branch on
 * isUseTransactionAdjustment. Several sums use reduce, which throws on an empty list, so their
 * callers must pass at least one element.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.checkout.model.ServiceFeeModel
import com.fensaren.data.checkout.model.AdditionalCost
import com.google.gson.annotations.SerializedName
import com.fensaren.data.checkout.model.DishesItem
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.CommissionFeeModel
import app.cache2.listToMaps
import app.checkout.calc.PaymentChannelUtils
import app.format.CardNumberMasker
import app.format.MoneyFormatter
import app.format.ResourceStrings
import checkout.fee.PayableCalculator
import com.fensaren.data.checkout.model.hasDishTax
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.data.crm.model.isPointPaymentRuleOpen
import com.fensaren.data.user.model.isCompanyAccountAndShopOwner
import com.fensaren.module_data.R
import util.isTrue
import session.UserSessionHolder
import java.math.BigDecimal
import java.math.RoundingMode

data class OrderDetailBillModel(
    val additional_cost_list: List<AdditionalCost>? = null,
    val allow_edit_change_method: Boolean?,
    val bill_id: String?,
    val bill_number: String?,
    val cash_discount_total: Long?,
    val cash_voucher: Long?,
    val change_amount: Long?,
    val change_method: String?,
    val checkout_record_id: String?,
    val comp_total: Long?,
    val coupon_total: Long?,
    val discount_total: Long?,
    val dishes_total_excl_tax: Long?,
    val dishes_total_pre_tax: Long?,
    val operator: String?,
    val package_fee: Long?,
    val refund_info: BillRefundInfoModel?,
    val rounding: Long?,
    val seat_number: String?,
    val service_fee: ServiceFeeModel?,
    val gratuity: ServiceFeeModel?,
    val special_discount_total: Long?,
    val tax_list: List<TaxesModel>?,
    val fee_exempt_list: List<FeeExemptModel>?,
    var temporary_charge_list: List<AdditionalCost>?,
    val time_at: Long?,
    val total: Long?,
    val transaction_list: List<BillTransactionModel>?,
    val type: String?,
    var dishes_list: List<DishesItem> = emptyList(),
    var is_only_refund_by_entire_bill: Boolean?,
    val commission_fee_list: List<CommissionFeeModel>?,
    var customer: CustomerModel? = CustomerModel(null, null, null, "", null, ""),
    @SerializedName("edc_type")
    val edcType: String = ""
)

/**
 * These are values of the bill's type field.
 */
const val OrderDetailBillTypePayment = "payment"
const val OrderDetailBillTypeRefund = "refund"

/**
 * These are refund types. notAllowRefundString compares against RefundTypeAll for transactions
 * that may only be refunded as a whole bill.
 */
const val RefundTypeAll = "all"
const val RefundTypeItems = "items"
const val RefundTypeAmount = "amount"

/**
 * These are transaction status strings. cannotTipsEnterToast compares status against the settled,
 * voided and refunded values.
 */
const val BillTransactionStatusPaid = "paid"
const val BillTransactionStatusRefunded = "refunded"
const val BillTransactionStatusAuth = "auth"
const val BillTransactionStatusSettled = "settled"
const val BillTransactionStatusUnSettled = "unsettled"
const val BillTransactionStatusSale = "sale"
const val BillTransactionStatusCaptured = "captured"
const val BillTransactionStatusVoided = "voided"

/**
 * With the default arguments, the transaction is treated as having no refund info and as not being
 * a gift card.
 */
fun BillTransactionModel.canTipsEnter(
    refundInfo: BillRefundInfoModel? = null,
    isGiftCard: Boolean = false,
): Boolean {
    // Channels in the Dime set are refused even when no message applies.
    return cannotTipsEnterToast(refundInfo, isGiftCard) == 0 && !PaymentChannelUtils.dimeChannelNames
        .contains(pay_channel)
}

fun BillTransactionModel.cannotTipsEnterToast(
    refundInfo: BillRefundInfoModel? = null,
    isGiftCard: Boolean = false,
): Int {
    // The refund's transactions are matched to this transaction by associated_trans_id against
    // trans_id. The non-null assertions are reached only after the list was found non-empty.
    val isRefundTips = refundInfo?.transaction_list?.isNotEmpty().isTrue() &&
            refundInfo!!.transaction_list!!.any { it.associated_trans_id == this.trans_id }
    // The first matching case wins, so this order sets which message is shown. A return of 0 means
    // tips may be entered.
    return when {
        isRefundTips -> {
            R.string.tips_cannot_be_modified_7
        }

        isGiftCard -> {
            R.string.gift_card_not_supported_tip
        }

        // The current session user is read here. Company-account shop owners skip the shift-end
        // lock, but every other user is blocked once is_shift_end is set.
        !UserSessionHolder.user.value.isCompanyAccountAndShopOwner().isTrue() && is_shift_end.isTrue() -> {
            R.string.tips_cannot_be_modified_1
        }

        // A settled status blocks entry only for channels in allChannelCodes. A settled
        // transaction on another channel falls through to the later checks.
        status == BillTransactionStatusSettled && PaymentChannelUtils.allChannelCodes
            .contains(pay_channel) -> {
            R.string.tips_cannot_be_modified_3
        }

        status == BillTransactionStatusVoided -> {
            R.string.tips_cannot_be_modified_2
        }

        // Voided and refunded transactions share the same message resource.
        status == BillTransactionStatusRefunded || is_already_refunded == true -> {
            R.string.tips_cannot_be_modified_2
        }

        tips_details?.is_settled.isTrue() -> {
            R.string.tips_cannot_be_modified_4
        }

        tips_details?.is_pre_auth.isTrue() -> {
            R.string.tips_cannot_be_modified_5
        }

        PaymentChannelUtils.adyChannelSet.contains(pay_channel) -> {
            R.string.tips_cannot_be_modified_6
        }

        is_delivery_transaction.isTrue() -> {
            R.string.tips_cannot_be_modified_8
        }

        pay_channel == "points" -> {
            R.string.point_not_support_tip_entry
        }

        else -> {
            // 0 is never a valid resource id here; it is the sentinel that canTipsEnter tests for.
            0
        }
    }
}

/**
 * Builds the label from the channel name, an optional "/edcType" suffix and an optional prefix of
 * third-party channel and payment number. Null fields are treated as empty strings.
 */
fun BillTransactionModel.getPaymentMethodShow(): String {
    val payChannel = pay_channel ?: ""
    val paySubChannel = pay_sub_channel ?: ""
    var channelName = PaymentChannelUtils.buildPayChannelName(payChannel, paySubChannel)
    // The three POS flags compare the raw pay_channel and pay_sub_channel strings, not the built
    // channel name.
    val isStripePos =
        payChannel == "stripe" && paySubChannel == "pos"
    val isAdyenPos =
        payChannel == "adyen" && paySubChannel == "pos"
    val isSunBayPos =
        payChannel == "sunbay" && paySubChannel == "pos"
    // POS sub-channels of stripe, adyen and sunbay never show the "/edcType" suffix.
    val edcFullStr = if (isStripePos || isAdyenPos || isSunBayPos) "" else {
        // A null or empty edcType gives no suffix.
        if (edcType != null && edcType.length > 0) "/${edcType}" else ""
    }
    var paymentNo = payment_no ?: ""
    val thirdPartyPayChannel = third_party_pay_channel ?: ""
    var middleStr = ""
    // The two parts are joined with two spaces even if one is empty. With no third-party channel
    // and payment_no "1234", middleStr is "  1234" and the result is "  1234  (channelName/edc)".
    if (thirdPartyPayChannel.isNotEmpty() || paymentNo.isNotEmpty()) {
        middleStr = thirdPartyPayChannel + "  " + paymentNo
    }
    // Gift cards show the masked payment number. Otherwise, with a third-party channel or payment
    // number, the output reads "third  no  (channel/edc)".
    return if (payChannel == "gift_card") {
        // The gift card branch ignores both middleStr and the edc suffix.
        channelName + "  (" + CardNumberMasker.maskDigits(paymentNo) + ")"
    } else if (middleStr.isNotEmpty()) {
        "$middleStr  ($channelName$edcFullStr)"
    } else {
        channelName + edcFullStr
    }
}

/**
 * Converts a points-channel refund amount into points. It returns a non-zero value only when a
 * points activity is passed and its payment rule is open.
 */
fun BillRefundTransactionModel.getRefundPoint(pointsActivityModel: PointsActivityModel? = null): Long {
    if (transaction.pay_channel == "points" && pointsActivityModel != null && pointsActivityModel.isPointPaymentRuleOpen()) {
        // Missing rule fields default to 0, and the check below then turns them into a result of
        // 0.
        val conversionRate = pointsActivityModel.payment_rule?.conversion_rate ?: 0L
        val minRedemptionInc = pointsActivityModel.payment_rule?.min_redemption_inc ?: 0L
        val amount = refund_amount ?: 0
        // A missing or non-positive amount, rate or increment yields 0 points rather than a
        // division or modulo by zero.
        if (amount <= 0 || conversionRate <= 0 || minRedemptionInc <= 0) {
            return 0L
        }
        // With a scale of 100 for illustration, amount 130, rate 2 and increment 1 give price 260.
        // The step is 100, so the remainder is 60. The price rounds up to 260 + 100 − 60 = 300,
        // which divides to 3 points. Amount 150 gives 300 with no remainder, also 3 points.
        val price = amount * conversionRate
        // round up to the next multiple of the minimum redemption increment
        val remainder = price % (minRedemptionInc * MoneyFormatter.amountScale.toLong())
        return if (remainder != 0L) {
            price + minRedemptionInc * MoneyFormatter.amountScale.toLong() - remainder
        } else {
            price
        } / MoneyFormatter.amountScale.toLong()
    }
    // Non-points channels, a null activity or a closed rule all yield 0 points.
    return 0L
}

/**
 * reduce throws on an empty list, so at least one transaction is required. Tips are included here
 * but not in refundAmountTotalNotTips.
 */
fun List<BillRefundTransactionModel>.refundAmountTotal(): Long =
    map { model -> (model.refund_amount ?: 0L) + (model.refund_tips_amount ?: 0L) }.reduce { acc, l -> acc + l }

/**
 * This sum leaves out refund_tips_amount. Like refundAmountTotal, it throws on an empty list.
 */
fun List<BillRefundTransactionModel>.refundAmountTotalNotTips(): Long =
    map { model -> model.refund_amount ?: 0L }.reduce { acc, l -> acc + l }

/**
 * Returns true if at least one transaction succeeded. A null trans_list, or no success, gives
 * false.
 */
fun BillRefundResultModel.allTransRefundHasSuccess(): Boolean =
    trans_list?.any { it.is_success.isTrue() } ?: false

/**
 * Per dish: sub_total, plus payable tax when not tax-inclusive, minus special_discount_total. A
 * non-empty taxes list takes precedence over the single tax. The result is floored at 0 per dish.
 * reduce throws on an empty list.
 */
fun List<BillRefundDishItemModel>.allDishAmountTotal(containDishTax: Boolean = true): BigDecimal =
    map { model ->
        var result = model.dish.fare.sub_total + (if (model.dish.is_inclusive_tax == true) {
            0L
        } else {
            // A non-empty taxes list is summed. With no list, the single tax's payable amount is
            // used, and with neither, 0. The non-null assertion is reached only after the
            // non-empty check.
            if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.payable_amount ?: 0L }
                .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.payable_amount
                ?: 0L) else 0L)
        }) - model.dish.fare.special_discount_total

        // Subtracts the payable tax again. For a non-inclusive dish this cancels the tax added
        // above: sub_total 1000, tax 80 and special discount 100 give 980, or 900 without dish
        // tax. For an inclusive dish it removes tax held inside sub_total.
        if (!containDishTax) {
            result = result.minus(
                if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.payable_amount ?: 0L }
                    .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.payable_amount
                    ?: 0L) else 0L)
            )
        }
        // For tax-inclusive dishes the exempt tax amount is taken out of the sub_total.
        if (model.dish.is_inclusive_tax == true) {
            result = result.minus(
                if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.exempt_amount ?: 0L }
                    .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.exempt_amount
                    ?: 0L) else 0L)
            )
        }

        // realTaxAmount is payable plus exempt tax, taken from the same source (the taxes list,
        // else the single tax). It is used only for the zeroing test below.
        var realTaxAmount =
            if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.payable_amount ?: 0L }
                .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.payable_amount
                ?: 0L) else 0L)

        realTaxAmount += if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.exempt_amount ?: 0L }
            .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.exempt_amount
            ?: 0L) else 0L)

        // A taxable, not tax-free dish whose payable plus exempt tax is not positive contributes
        // nothing.
        if (model.dish.hasDishTax() && (model.dish.is_tax_free == false) && realTaxAmount <= 0) {
            result = 0L
        }
        // Each dish is floored at 0 before summing, so a dish whose discount exceeds its price
        // cannot lower the total. The Long sum becomes a BigDecimal only after the reduce.
        result.coerceAtLeast(0L)
    }.reduce { acc, l -> acc + l }.toBigDecimal()


/**
 * The per-dish amount is computed exactly as in allDishAmountTotal. It is then scaled by the
 * selected quantity and summed as BigDecimal, so the result can carry fractions. reduce throws on
 * an empty list.
 */
fun List<BillRefundDishItemModel>.selectDishAmountTotal(containDishTax: Boolean = true): BigDecimal =
    map { model ->
        var result = model.dish.fare.sub_total + (if (model.dish.is_inclusive_tax == true) {
            0L
        } else {
            if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.payable_amount ?: 0L }
                .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.payable_amount
                ?: 0L) else 0L)
        }) - model.dish.fare.special_discount_total

        if (!containDishTax) {
            result = result.minus(
                if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.payable_amount ?: 0L }
                    .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.payable_amount
                    ?: 0L) else 0L)
            )
        }
        if (model.dish.is_inclusive_tax == true) {
            result = result.minus(
                if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.exempt_amount ?: 0L }
                    .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.exempt_amount
                    ?: 0L) else 0L)
            )
        }
        var realTaxAmount =
            if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.payable_amount ?: 0L }
                .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.payable_amount
                ?: 0L) else 0L)

        realTaxAmount += if (model.dish.fare.taxes?.isNotEmpty().isTrue()) model.dish.fare.taxes!!.map { it.exempt_amount ?: 0L }
            .reduce { acc, l -> acc + l } else (if (model.dish.fare.tax != null) (model.dish.fare.tax?.exempt_amount
            ?: 0L) else 0L)

        if (model.dish.hasDishTax() && (model.dish.is_tax_free == false) && realTaxAmount <= 0) {
            result = 0L
        }
        // Quantity scaling uses the shared numerator if positive, otherwise the dish quantity. For
        // a per-dish amount of 1000, dish quantity 4 and selected numerator 1, the result is 1000
        // × 0.25 = 250.
        var quantity = model.dish.share_quantity?.numerator ?: 0
        // A missing or non-positive share numerator falls back to the dish's own quantity.
        if (quantity <= 0) {
            quantity = model.dish.quantity
        }
        // The ratio is formed as a Double and passed through its string form. For example, 1 of 3
        // becomes "0.3333333333333333" before multiply2 is applied.
        PayableCalculator.multiply2(
            result.coerceAtLeast(0L).toBigDecimal(),
            BigDecimal((model.quantity.numerator / quantity.toDouble()).toString()),
        )
    }.reduce { acc, decimal -> acc + decimal }

fun List<BillRefundDishItemModel>.getSelectDishRate(): BigDecimal {
    // Both totals come from the same list, so each dish adds its full amount to dishTotal and only
    // its selected fraction to selectTotal.
    val selectTotal = selectDishAmountTotal(containDishTax = false)
    val dishTotal = allDishAmountTotal(containDishTax = false)
    // Both totals exclude dish tax. Either one truncating to 0 gives rate 0, and a selection above
    // the full total is capped at 1. Otherwise the quotient is kept to 6 places, HALF_UP, e.g. 250
    // / 1000 = 0.250000.
    return if (selectTotal.toLong() == 0L || dishTotal.toLong() == 0L) {
        // toLong truncates, so a selected total below 1 counts as zero and yields rate 0.
        BigDecimal.valueOf(0)
    } else if (selectTotal.toLong() > dishTotal.toLong()) {
        // 选菜价格大于账单总额
        BigDecimal.valueOf(1)
    } else {
        PayableCalculator.divideWithScale(
            selectTotal,
            dishTotal,
            6,
            RoundingMode.HALF_UP,
        )
    }
}

/**
 * A null receiver, missing tips details or a missing pre_tips_amount give false. Only a strictly
 * positive amount counts.
 */
fun BillTransactionModel?.hasPreTipsAmount(): Boolean =
    (this?.tips_details?.pre_tips_amount ?: 0) > 0

/**
 * When requestPaxWithoutAmount is set, null is returned and no tip amount is sent. In adjustment
 * mode the amount left after the refund is sent: max tips 500 with 200 refunded gives "300".
 * Otherwise the refunded tips are sent.
 */
fun BillTransactionRefundModel.requestTipAmount(isSupportTransactionAdjustment: Boolean): String? {
    return if (requestPaxWithoutAmount) {
        null
    } else if (isUseTransactionAdjustment(isSupportTransactionAdjustment)) {
        (maxRefundTipsAmount - refundTipsAmount).toString()
    } else {
        refundTipsAmount.toString()
    }
}

/**
 * This follows the same rule as requestTipAmount for the main amount. Max 2000 with 500 refunded
 * gives "1500" in adjustment mode, or "500" otherwise.
 */
fun BillTransactionRefundModel.requestTransactionAmount(isSupportTransactionAdjustment: Boolean): String? {
    return if (requestPaxWithoutAmount) {
        null
    } else if (isUseTransactionAdjustment(isSupportTransactionAdjustment)) {
        (maxRefundAmount - refundAmount).toString()
    } else {
        refundAmount.toString()
    }
}

// 判断当前交易是否处于状态调整
fun BillTransactionRefundModel.isUseTransactionAdjustment(isSupportTransactionAdjustment: Boolean): Boolean {
    // This is an adjustment only when supported and the refund does not cover both the full amount
    // and the full tips.
    val refundMoney = refundAmount >= maxRefundAmount && refundTipsAmount >= maxRefundTipsAmount
    // Refund 1000 of max 1000 with tips 0 of max 0 covers everything, so it is not an adjustment
    // even when adjustment is supported. Refund 400 of 1000 is an adjustment.
    return isSupportTransactionAdjustment && !refundMoney
}

// transaction type code: "38" for an adjustment, "16" for a void
fun BillTransactionRefundModel.getVoidTransactionType(isSupportTransactionAdjustment: Boolean): String {
    // An adjustment uses type "38". A full refund, or no adjustment support, uses "16".
    return if (isUseTransactionAdjustment(isSupportTransactionAdjustment))
        "38"
    else
        "16"
}

/**
 * Messages come from string resources, so the text depends on the current locale.
 */
fun BillRefundTransactionModel.notAllowRefundString(refundType: String): String {
    // The backend refusal is checked before the whole-bill-only rule. An empty string means the
    // refund is allowed.
    if (transaction.allow_refund == false) {
        return ResourceStrings.getString(R.string.bill_number_backend_refund)
    }
    // Transactions that may only be refunded as a whole reject the "items" and "amount" refund
    // types.
    if (transaction.only_refund_by_all.isTrue() && refundType != RefundTypeAll) {
        return ResourceStrings.getString(R.string.bill_number_only_refund_bill_check)
    }
    return ""
}

/**
 * Sums tips_details.amount over the bill's transactions, with a missing tips detail counting as 0.
 */
fun OrderDetailBillModel.getTipsPrice(): Long {
    // A null transaction_list gives 0, but an empty one makes reduce throw.
    return transaction_list?.map { model ->
        (model.tips_details?.amount ?: 0L)
    }?.reduce { acc, l -> acc + l } ?: 0L
}

fun List<BillRefundDishItemModel>.toRefundDishItemMap(): List<Map<String, Any?>> {
    return listToMaps(setOf("dish"))
}

/**
 * The name set passed here lists the four flag properties and transaction, while
 * toRefundDishItemMap passes only "dish".
 */
fun List<BillRefundTransactionModel>.toRefundTransactionMap(): List<Map<String, Any?>> {
    return listToMaps(
        setOf(
            "hasRefundAmount",
            "hasRefundTipsAmount",
            "canEditRefundAmount",
            "canEditRefundTipsAmount",
            "transaction"
        ),
    )
}
