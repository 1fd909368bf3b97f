/*
 * Holds a form reply: a button number, which defaults to -1, and input text.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxSiPayFormResponseModel(
    val buttonNumber: Int = -1,
    val inputText: String = "",
)
