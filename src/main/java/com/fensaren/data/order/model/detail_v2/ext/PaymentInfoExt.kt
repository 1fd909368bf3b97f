/*
 * True only for a non-null order whose payment checkout_method is split_by_aa or split_by_seats; a
 * null model or null payment gives false.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment

fun OrderDetailModel?.isSeatSplitCheckout(): Boolean {
    return if (this == null) {
        false
    } else {
        getPayment()?.checkout_method == "split_by_aa" || getPayment()?.checkout_method == "split_by_seats"
    }
}
