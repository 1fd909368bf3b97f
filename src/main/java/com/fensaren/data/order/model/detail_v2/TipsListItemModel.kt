/*
 * Holds one tip entry whose fields all default to null, so a missing value stays distinct from
 * zero or empty.
 */
package com.fensaren.data.order.model.detail_v2

data class TipsListItemModel(
        var amount: Long?= null,
        var payment_method: String? = null,
        var rate: String? = null,
        var sub_payment_method: String? = null,
        var transaction_id: String? = null
)
