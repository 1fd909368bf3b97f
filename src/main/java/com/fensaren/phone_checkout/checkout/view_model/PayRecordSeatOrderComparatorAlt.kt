/*
 * Sorts pay records by seat_number in descending order, highest seat first.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.order.model.detail.PayRecord

class PayRecordSeatOrderComparatorAlt : Comparator<PayRecord> {
    override fun compare(o1: PayRecord, o2: PayRecord): Int {
        return compareValues(o2.seat_number, o1.seat_number)
    }
}
