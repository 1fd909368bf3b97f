/*
 * Extension predicates test a PaxEcrPayingModel's reference number and payment channel.
 */
@file:JvmName("PaxEcrPayingModelKt")

package com.fensaren.data.pay.pax_si.model

fun PaxEcrPayingModel.isNotEmpty() : Boolean {
    return requestEcrReferenceNumber.isNotEmpty()
}

fun PaxEcrPayingModel?.isPaxOrAdy() : Boolean {
    // A null model yields false.
    return this?.payChannel == "payments_hub" || this?.payChannel == "ady"
}
