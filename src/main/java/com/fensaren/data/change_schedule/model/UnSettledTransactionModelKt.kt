package com.fensaren.data.change_schedule.model

/** Pre-authorised card payments ("auth") that the phone's PAX batch can close. */
fun hasSupportedAuthTransaction(list: List<UnSettledTransactionModel>): Boolean =
    list.any { it.transaction_type == "auth" && it.pos_app == "pax_store" }

/** Pre-authorised payments taken by another app, which only the old batch flow can close. */
fun hasUnSupportAuthTransaction(list: List<UnSettledTransactionModel>): Boolean =
    list.any { it.transaction_type == "auth" && it.pos_app != "pax_store" }
