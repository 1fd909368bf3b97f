/*
 * Orders seat models by seatNumber in descending order, so the highest seat number comes first.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.phone_checkout.checkout.model.SeatOrderModel

class SeatOrderModelComparator : Comparator<SeatOrderModel> {
    override fun compare(o1: SeatOrderModel, o2: SeatOrderModel): Int {
        return compareValues(o2.seatNumber, o1.seatNumber)
    }
}
