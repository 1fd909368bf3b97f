package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * The body that adds a delivery address to a customer; shaped like UpdateCustomerDeliveryAddress.
 */
data class AddCustomerDeliveryAddress(
    var user_id: String? = "",
    var address: CustomerDeliveryAddress? = null
): Serializable
