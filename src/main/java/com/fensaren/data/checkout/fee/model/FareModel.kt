/*
 * Carries a single nullable line-item tax amount.
 */
package com.fensaren.data.checkout.fee.model

import androidx.annotation.Keep

@Keep
data class FareModel(
        var item_price_tax: Long?//明细税额
)
