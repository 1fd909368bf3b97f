/*
 * Declares invoice status constants and joins a taxpayer address into one line, adding each
 * non-empty part in order: address lines, postcode, city, state, country.
 */
@file:JvmName("TaxpayerInfoModelKt")

package com.fensaren.data.crm.model

import util.isTrue

const val invoice_status_invoiced = "invoiced"

const val invoice_status_voided = "voided"

const val invoice_status_under_review = "under_review"

fun TaxpayerInfoAddressModel.getAddress(): String {
    val address = StringBuilder()

    // A null list adds nothing, and empty lines are skipped.
    address_line?.forEach {
        if (it.isNotEmpty()) {
            address.append("$it, ")
        }
    }

    if (postcode?.isNotEmpty().isTrue()) {
        address.append("$postcode, ")
    }

    if (city?.isNotEmpty().isTrue()) {
        address.append("$city, ")
    }

    if (state?.isNotEmpty().isTrue()) {
        address.append("$state, ")
    }

    if (country?.isNotEmpty().isTrue()) {
        // Country gets no trailing separator, so lines ["1 Main St"], city "Ipoh" and country
        // "Malaysia" give "1 Main St, Ipoh, Malaysia".
        address.append(country)
    }

    return address.toString()
}
