/*
 * Extension functions read an order detail model and answer questions about it: bar tab
 * pre-authorization state and amounts, payment channels, refund eligibility, seat grouping and
 * display labels. Most of them accept a nullable receiver and fall back to false, zero or an empty
 * string when the order or a nested field is null. The bar tab checks share a gate:
 * bar_tab_info.status must be "auth" or "full" before pre_auth_list is examined. Seat grouping
 * runs through subOrdersGroupBySeat, which the canceled and normal variants call with opposite
 * status predicates.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_data.R

import util.orFalse

import app.checkout.calc.PaymentChannelUtils
import checkout.fee.noTaxServiceFeeLabel

/**
 * 是否需要显示使用预授权
 */
fun OrderDetailModel?.isGetCheckoutInfo(): Boolean {
    // Captured entries only count when the bar tab status is auth or full, so a capture under any
    // other status still gives false; the result matches barTabHasPreAuthPaid.
    return if (this?.bar_tab_info?.status == "auth" || this?.bar_tab_info?.status == "full") {
        this?.bar_tab_info?.pre_auth_list?.any { it.status == "capture" }.orFalse()
    } else {
        false
    }
}

// 获取当前bar tab使用预授权的金额
fun OrderDetailModel?.getBarTabPreAuthAmount(): Long {
    // Only entries still holding funds add their auth_amount; void, captured or null-amount
    // entries add 0, e.g. auth 500, capture 300, void 200 sums to 500, and a null list gives 0.
    return this?.bar_tab_info?.pre_auth_list?.fold(0L) { acc, preAuthModel ->
        acc + if (preAuthModel.status == "void" || preAuthModel.status == "capture" || preAuthModel.auth_amount == null) {
            0
        } else {
            preAuthModel.auth_amount!!
        }
    } ?: 0L
}

// 获取当前bar tab实际用来预授权的金额
fun OrderDetailModel?.getBarTabPreAuthCapturedAmount(): Long {
    // Sums capture_amount over captured entries with null counted as 0, e.g. captures of 300 and
    // null give 300.
    return this?.bar_tab_info?.pre_auth_list?.filter { it.status == "capture" }?.fold(0L) { acc, preAuthModel ->
        acc + (preAuthModel.capture_amount ?: 0L)
    } ?: 0L
}

// 当前bar tab是否有预授权
fun OrderDetailModel?.barTabHasPreAuth(): Boolean {
    return this?.bar_tab_info?.status == "auth" || this?.bar_tab_info?.status == "full"
}

// 当前bar tab已经使用预授权了
fun OrderDetailModel?.barTabHasPreAuthPaid(): Boolean {
    return if (this?.bar_tab_info?.status == "auth" || this?.bar_tab_info?.status == "full") {
        this?.bar_tab_info?.pre_auth_list?.any { it.status == "capture" }.orFalse()
    } else {
        false
    }
}

// 是否包含可线上退款的支付方式
fun OrderDetailModel?.containsPaymentMethods4OnlineRefunds(bill: OrderDetailBillModel? = null): Boolean {
    // A passed bill decides alone: only its transaction pay_channel values are checked, the
    // order's third-party list is ignored, and a null transaction_list gives false.
    if (bill != null) return bill.transaction_list?.any {
        PaymentChannelUtils.customLabelChannels.contains(it.pay_channel)
    } ?: false
    if (this == null) return false
    return third_party_payment_info_list?.any { PaymentChannelUtils.customLabelChannels.contains(it.platform) }
        ?: false
}

// 是否使用预授权付款中
fun OrderDetailModel?.barTabIsUsePreAuthNow(): Boolean {
    return if (this?.bar_tab_info?.status == "auth" || this?.bar_tab_info?.status == "full") {
        // True while any entry is neither void nor capture, meaning a hold is still pending.
        this?.bar_tab_info?.pre_auth_list?.any { it.status != "void" && it.status != "capture" }.orFalse()
    } else {
        false
    }
}

// 是否使用预授权付款中
fun OrderDetailModel?.barTabPreAuthPaying(): Boolean {
    // A pending hold is required first; the result then also needs checkout_info and an entry in
    // pre_void, pre_capture or capture.
    if (!barTabIsUsePreAuthNow()) {
        return false
    }
    return if (this?.bar_tab_info?.status == "auth" || this?.bar_tab_info?.status == "full") {
        if (this?.bar_tab_info?.checkout_info == null) return false
        this?.bar_tab_info?.pre_auth_list?.any { it.status == "pre_void" || it.status == "pre_capture" || it.status == "capture" }
            .orFalse()
    } else {
        false
    }
}

// 是否是barTab订单
fun OrderDetailModel?.isBarTabOrder(): Boolean {
    // A null or blank bar_tab_id means the order is not a bar tab.
    return !this?.bar_tab_id.isNullOrBlank()
}

// 是否是礼品卡订单
fun OrderDetailModel?.isGiftCardOrder(): Boolean {
    return this?.is_gift_card == true
}

/**
 * 是否是费用V2版本
 */
fun OrderDetailModel?.isFeeV2(): Boolean = this?.fare?.version == "v2"

/**
 * 生成分组后的中已取消的座位商品
 */
fun OrderDetailModel.generateCancelOrderGroupBySeat(): Map<String, List<SeatDishListItemModel>> {
    return subOrdersGroupBySeat {
        it == "canceled"
    }
}

/**
 * 生成分组后的中未取消的座位商品
 */
fun OrderDetailModel.generateNormalOrderGroupBySeat(): Map<String, List<SeatDishListItemModel>> {
    return subOrdersGroupBySeat {
        it != "canceled"
    }
}

/**
 * 按座位号对子订单中满足条件的菜品分组
 */
fun OrderDetailModel.subOrdersGroupBySeat(predicate: (String) -> Boolean): Map<String, List<SeatDishListItemModel>> {
    // Keyed by seat number; each list keeps sub order order, then dish order within each sub
    // order.
    val seatDishGroup = mutableMapOf<String, MutableList<SeatDishListItemModel>>()
    sub_orders?.forEach { subOrder ->
        subOrder.dishes_item_info.items?.forEach { dish ->
            if (predicate.invoke(dish.status)) {//满足条件的菜品
                val seatNumber = dish.seat_number
                // Dishes without a seat number are dropped instead of grouped under a blank key.
                if (!seatNumber.isNullOrBlank()) {
                    val item = SeatDishListItemModel(seatNumber, subOrder, dish)
                    if (seatDishGroup.containsKey(seatNumber)) {
                        seatDishGroup[seatNumber]?.add(item)
                    } else {
                        seatDishGroup[seatNumber] = mutableListOf(item)
                    }
                }
            }
        }
    }
    return seatDishGroup.toMap()
}

/**
 * 退款金额
 * @param isRefundTips 是否包含小费
 */
fun OrderDetailModel.getRefundAmount(isRefundTips: Boolean): Long {
    // With isRefundTips, tips_total is added and missing tips count as 0, e.g. 1000 plus 150 gives
    // 1150.
    val amount = fare.receivable_total
    val tipAmount = tips?.tips_total ?: 0
    return if (isRefundTips) {
        amount + tipAmount
    } else {
        amount
    }
}

/**
 * 获取排序后的退款账单。退款在后
 */
fun OrderDetailModel.getRefundBillList(): List<OrderDetailBillModel>? {
    // sortedWith is stable, so refund bills move to the end and others keep their order, e.g.
    // refund A, payment B, refund C becomes B, A, C.
    return bill_list?.sortedWith { o1, o2 ->
        compareValues(if (o1.type == "refund") 1 else 0, if (o2.type == "refund") 1 else 0)
    }
}

/**
 * 是否允许退款
 */
fun OrderDetailModel?.isOrderCanRefund(): Boolean {
    // With bills present, a refund is allowed only if some bill has type payment; with none, the
    // order status must be PAID.
    return if (this?.getRefundBillList()?.isNotEmpty().orFalse()) {
        this?.getRefundBillList()?.any { it.type == "payment" }.orFalse()
    } else {
        this?.status == "PAID"
    }
}

/**
 * 是否有多条账单
 */
fun OrderDetailModel?.hasMoreBill(): Boolean {
    return (this?.bill_list?.size ?: 0) > 1
}

/**
 * 是否为Paxpay支付
 */
fun OrderDetailModel?.isPaxPay(): Boolean {
    // payments_hub counts here and in isPaymentsHub, while pax_store counts only here.
    return this?.third_party_payment_info_list?.any { it.platform == "payments_hub" || it.platform == "pax_store" }
        .orFalse()
}


/**
 * 是否为Pax支付
 */
fun OrderDetailModel?.isPaymentsHub(): Boolean {
    return this?.third_party_payment_info_list?.any { it.platform == "payments_hub" }
        .orFalse()
}

/**
 * 是否为第三方支付
 */
fun OrderDetailModel?.isThirdPartyPayment(): Boolean {
    return !this?.third_party_payment_info_list.isNullOrEmpty()
}

// 获取当前的服务费名称
fun OrderDetailModel?.getServiceFeeName(): String {
    // The label comes from the unpaid service fee's cal_method value; if any link in the chain is
    // null, the generic no-tax service fee string is used.
    return this?.getPayment()?.unpaid_service_fee?.cal_method?.let {
        noTaxServiceFeeLabel(it.value.toDouble())
    } ?: StringUtils.getString(R.string.common_service_fee_no_tax)
}

// 获取单个税信息
fun OrderDetailModel?.getTaxName(): String {
    // Only the first tax is shown, formatted as name(rate%), e.g. VAT at 8 gives VAT(8%).
    return "${this?.fare?.taxes?.firstOrNull()?.name}(${
        this?.fare?.taxes?.firstOrNull()?.rate
    }%)"
}

// 获取桌号或者取餐号
fun OrderDetailModel?.getTableNum(): String {
    val tableNum = this?.table?.table_num
    val pickUpCode = this?.pick_up_code
    // The table number wins and a pick-up code is appended, e.g. table 12 with code 34 gives
    // 12(#34), code alone gives #34, and neither gives an empty string.
    return if (tableNum.isNullOrEmpty().not()) {
        var result = tableNum
        if (!result.isNullOrEmpty()) {
            result = tableNum
        }

        if (!pickUpCode.isNullOrEmpty()) {
            result = "$result(#${pickUpCode})"
        }
        result ?: ""
    } else {
        if (!pickUpCode.isNullOrEmpty()) return "#$pickUpCode"
        return ""
    }
}

// 判断使用预授权是否需要增量授权
fun OrderDetailModel?.isBarTabPreAuthNeedIncrAuth(paymentAmount: Long): Boolean {
    // Sums auth_amount of held (auth) entries on stripe or sunbay pos channels; when there are
    // none it returns false rather than comparing against 0.
    val authAmount =
        this?.bar_tab_info?.pre_auth_list?.filter { (it.payment_channel == "stripe" && it.payment_sub_channel == "pos") || (it.payment_channel == "sunbay" && it.payment_sub_channel == "pos") }
            ?.filter { it.status == "auth" }?.takeIf { it.isNotEmpty() }?.fold(0L) { acc, preAuthModel ->
            acc + (preAuthModel.auth_amount ?: 0L)
        } ?: return false
    // An increment is needed when the held total falls short, e.g. 5000 held against a 6000
    // payment gives true.
    return authAmount < paymentAmount
}

/**
 * Paid, refunded or cancelled orders all count as completed.
 */
fun OrderDetailModel?.isOrderCompleted(): Boolean =
    this?.status == "PAID" || this?.status == "REFUNDED" || this?.status == "CANCELLED"

/**
 * 订单的第三方支付平台在不可修改小费的渠道中时，不允许修改小费
 */
fun OrderDetailModel?.isNotAllowEditTips(): Boolean =
    this?.third_party_payment_info_list?.any {
        PaymentChannelUtils.adyChannelSet.contains(it.platform)
    }.orFalse()

/**
 * 是否为座位点餐
 */
fun OrderDetailModel?.isSeatOrder(): Boolean {
    // Any historical or current sub order dish with a non-blank seat number marks the payload as
    // seated.
    val isPayloadSeat =
        this?.his_sub_orders?.any { subOrder -> subOrder.dishes_item_info.items?.any { it.seat_number.isNullOrBlank().not() }.orFalse() }
            .orFalse() || this?.sub_orders?.any { subOrder -> subOrder.dishes_item_info.items?.any { it.seat_number.isNullOrBlank().not() }.orFalse() }.orFalse()
    // It must also not be a bar tab and must be type in-store; a null receiver gives false because
    // null never equals false.
    return isPayloadSeat && this?.isBarTabOrder() == false && this?.type == "in-store"
}
