/*
 * Extension helpers that turn a payment channel's enum string into the channel key and display
 * name used at checkout. They also give null-tolerant checks of that enum against fixed values.
 */
package com.fensaren.phone_common.checkout.model

import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_common.R

/**
 * Returns enum itself for cash, ghl and rm. Any other value, including null, falls back to name.
 */
fun PhonePayChannelListModel.getPaymentChannel() =
    when(enum) {
        "cash", "ghl", "rm" -> enum!!
        else -> name
    }


/**
 * ghl, ezetap and rm show as e-wallet QR when method_enum is h2h, and as credit or debit card
 * otherwise.
 */
fun PhonePayChannelListModel.getPaymentName() =
    when(enum) {
        "cash" -> getString(R.string.print_cash)
        "ghl", "ezetap", "rm" -> if(method_enum == "h2h") getString(R.string.ghl_pay_e_wallet_qr) else getString(R.string.ghl_pay_credit_debit_card)
        else -> name
    }

val PhonePayChannelListModel?.isPaxPay get() = this?.enum == "payments_hub" || this?.enum == "pax_store"

val PhonePayChannelListModel?.isPaxStorePay get() = this?.enum == "pax_store"

val PhonePayChannelListModel?.isHandPointPay get() = this?.enum == "handpoint"

val PhonePayChannelListModel?.isDeepLinkingPay get() = this?.enum == "ipos_pays" || this?.enum == "deeplink"

val PhonePayChannelListModel?.isRMPay get() = this?.enum == "rm"

val PhonePayChannelListModel?.isEzetapPay get() = this?.enum == "ezetap"

val PhonePayChannelListModel?.isGhlPay get() = this?.enum == "ghl"
