/*
 * Counts orders by fulfilment type: platform delivery, self delivery and self pick-up, each read
 * from a JSON key and starting at zero.
 */
package com.fensaren.data.delivery.orderpin.model

import com.google.gson.annotations.SerializedName

data class OrderTypeQuantityModel(
    @SerializedName("quantity_in_platform_delivery")
    var platformDeliveryQuantity: Int = 0,

    @SerializedName("quantity_in_self_delivery")
    var selfDeliveryQuantity: Int = 0,

    @SerializedName("quantity_in_self_pick_up")
    var selfPickUpQuantity: Int = 0
)
