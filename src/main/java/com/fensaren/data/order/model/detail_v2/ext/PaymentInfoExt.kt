package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment

/**
 * A null model gives false; both split_by_aa and split_by_seats count as seat splits.
 */
fun OrderDetailModel?.isSeatSplitCheckout(): Boolean {
    return if (this == null) {
        false
    } else {
        getPayment(this)?.checkout_method == "split_by_aa" || getPayment(this)?.checkout_method == "split_by_seats"
    }
}
