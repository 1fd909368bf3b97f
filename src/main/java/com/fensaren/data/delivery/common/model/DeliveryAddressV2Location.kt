/*
 * Holds a delivery address location as five nullable text parts, each defaulting to an empty
 * string.
 */
package com.fensaren.data.delivery.common.model

data class DeliveryAddressV2Location(
    var country: String? = "",
    var state: String? = "",
    var city: String? = "",
    var detail: String? = "",
    var postcode: String? = "",
)
