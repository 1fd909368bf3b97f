/*
 * Extensions over a v4 order detail test refund bills for custom-label pay channels, flatten
 * transactions, collect sold gift cards, read bar-tab and gift-card flags, and copy the detail
 * into an OrderDetailModel. Refund checks index bills in getRefundBillList's refund-last order.
 */
package com.fensaren.data.order.model.detail_v4.ext

import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.table.model.GiftCardInfoModel

import app.checkout.calc.PaymentChannelUtils
import util.BoolUtils

fun OrderDetailV4?.containsPaymentMethods4OnlineRefunds(billIndex: Int? = null): Boolean {
    // 如果指定了账单索引，只检查该账单
    if (billIndex != null) {
        val bills = this?.getRefundBillList().orEmpty()
        // With two bills, index 2 fails this test and all bills are scanned below; a negative
        // index gets null from getOrNull and returns false.
        if (bills.size > billIndex) {
            val bill = bills.getOrNull(billIndex) ?: return false
            val transactionList = bill.transaction_list.orEmpty()
            if (transactionList.isEmpty()) return false
            
            return transactionList.any { billTransaction ->
                billTransaction.pay_channel in PaymentChannelUtils.customLabelChannels
            }
        }
    }

    // Reached with no index or one that is too large, and checks every transaction of every bill.
    val bills = this?.getRefundBillList().orEmpty()
    if(bills.isEmpty()) return false
    return bills.any { bill ->
        bill.transaction_list.orEmpty().any { billTransaction ->
            billTransaction.pay_channel in PaymentChannelUtils.customLabelChannels
        }
    }
}

fun OrderDetailV4.flatTransactionList(): List<BillTransactionModel>? {
    // A null bill_list gives null, and bills with null transaction lists add nothing.
    return bill_list?.flatMap { it.transaction_list?: listOf() }
}

fun OrderDetailV4?.getGiftCardModels(): List<GiftCardInfoModel> {
    // Keeps only sold gift cards; items without gift_card_info are dropped, and a null receiver or
    // bill_list gives an empty list.
    return this?.bill_list?.flatMap { bill ->
        bill.dishes_list.mapNotNull { item ->
            item.gift_card_info
        }
    }?.filter { it.operate_type == "sales" } ?: emptyList()
}

fun OrderDetailV4.getRefundBillList(): List<OrderDetailBillModel>? {
    // 按类型排序，退款账单排在最后
    return  bill_list?.sortedWith { bill1, bill2 ->
        val isRefund1 = bill1.type == "refund"
        val isRefund2 = bill2.type == "refund"
        // sortedWith is stable, so [refund R, normal A, normal B] becomes [A, B, R].
        when {
            isRefund1 && !isRefund2 -> 1   // 退款单排在普通账单之后（下面）
            !isRefund1 && isRefund2 -> -1
            else -> 0                      // 保持原有相对顺序（稳定排序）
        }
    }
}

/** 是否是酒吧单 */
fun OrderDetailV4?.isBarTabOrder(): Boolean {
    // A null receiver makes bar_tab_id null, which counts as blank, so the result is false.
    return !this?.bar_tab_id.isNullOrBlank()
}

fun OrderDetailV4?.isGiftCardOrder(): Boolean {
    return this?.is_gift_card?.let { BoolUtils.isTrue(it) } == true
}

fun OrderDetailV4?.showSendCardNumber(): Boolean {
    // True only if is_gift_card equals true and at least one sold gift card is found.
    return this?.is_gift_card == true && this.getGiftCardModels().any { it.operate_type == "sales" }
}

fun OrderDetailV4?.transferToV3(): OrderDetailModel {
    return if (
        this == null
    ) {
        OrderDetailModel()
    } else {
        // Fields not named here keep OrderDetailModel's defaults.
        OrderDetailModel(
            bar_tab_id = bar_tab_id,
            bar_tab_info = bar_tab_info,
            checkout_method = checkout_method,
            fare = fare,
            order_id = order_id,
            order_by = order_by,
            type = type,
            status = status,
            tips = tips,
            table = table,
            flag = flag,
            origin = origin,
            pick_up_code = pick_up_code,
            invoice_info = invoice_info,
            bill_list = bill_list,
        )
    }
}
