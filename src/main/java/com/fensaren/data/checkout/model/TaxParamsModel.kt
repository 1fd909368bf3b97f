/*
 * Holds a tax's name and rate text, plus an optional amount defaulting to null.
 */
package com.fensaren.data.checkout.model

data class TaxParamsModel(
    val amount : Long? = null,
    val name : String?,
    val rate : String?
)
