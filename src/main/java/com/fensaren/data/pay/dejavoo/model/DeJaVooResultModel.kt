package com.fensaren.data.pay.dejavoo.model

/** A card payment as the DeJaVoo payment app reports it (transactionResultJson). */
data class DeJaVooResultModel(
    val referenceId: String? = null,
    val rrn: String? = null,
    val authCode: String? = null,
    val cardType: String? = null,
    val last4: String? = null,
    val paymentType: String? = null,
    val entryMode: String? = null,
)
