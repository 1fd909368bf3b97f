/*
 * Wraps one string group id, defaulting to an empty string.
 */
package com.fensaren.data.subscription.model

data class ProductPriceGroupInfo(
    var google_group_id: String = ""
)
