/*
 * Sums the amounts in a list of extra charges and names the credit card fee charge.
 */
@file:JvmName("AdditionalChargeModelKt")

package com.fensaren.data.checkout.model

import java.util.ConcurrentModificationException

const val credit_card_fee_charge_name = "Credit card fee"

fun List<AdditionalChargeModel>.totalAmount(): Long {

    try {
        // The sum starts at 0, so an empty list totals 0.
        var amount: Long = 0
        for (charge in this) {
            amount += charge.amount
        }
        return amount
    } catch (e: ConcurrentModificationException) {
        // The list was modified while summing: wait briefly and sum again
        try {
            // Any exception from the pause, interruption included, is swallowed, so the retry
            // still runs.
            Thread.sleep(10)
        }catch (ex : Exception){

        }
        // Sums again from the start, dropping the partial total; for example, charges of 100 and
        // 250 give 350.
        return this.totalAmount()
    }

}
