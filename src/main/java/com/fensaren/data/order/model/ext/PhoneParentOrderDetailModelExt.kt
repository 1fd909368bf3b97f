/*
 * Null-tolerant queries on PhoneParentOrderDetailModel. They choose the online or offline payment
 * record, detect third-party payment from a non-empty third_party_payment_info_list, and recognise
 * fare version "v2". They also flag PaxPay when any third-party entry's platform is payments_hub
 * or pax_store. A null model answers false, or null for getPayment.
 */
package com.fensaren.data.order.model.ext

import com.fensaren.data.order.model.detail.OnAndOfflinePayment
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import util.orFalse

fun PhoneParentOrderDetailModel?.getPayment(): OnAndOfflinePayment? {
    // Equality with a non-null constant proves this is non-null inside the branch, which is why
    // the next line needs no safe call on this.
    return if (this?.payment?.payment_method == payment_method_online_request) {
        this.payment?.online_payment
    } else
        this?.payment?.offline_payment
}

//是否是ThirdPartyPayment
fun PhoneParentOrderDetailModel?.isThirdPartyPayment(): Boolean {
    return !(this?.third_party_payment_info_list.isNullOrEmpty())
}

/**
 * 返回true则表示是新的fee（fare version 为 v2）
 */
fun PhoneParentOrderDetailModel?.isFeeV2(): Boolean {
    // Exact match on "v2", so a null model, fare or version, or any other string, gives false.
    return if (this?.fare?.version == "v2") {
        true
    } else
        false
}

/**
 * 返回是否为 PaxPay：platform = payments_hub/pax_store 时，为 PaxPay
 */
fun PhoneParentOrderDetailModel?.isPaxPay(): Boolean {
    // One matching entry is enough, and a missing model or list makes the chain null, which
    // orFalse resolves.
    return this?.third_party_payment_info_list?.any { platform -> (platform.platform == "payments_hub" || platform.platform == "pax_store") }.orFalse()
}
