/*
 * Serializable delivery address record where the string fields default to empty, except user_id,
 * which defaults to null. location and saveCustomer also default to null, and the two booleans to
 * false; saveCustomer is the only read-only property.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerDeliveryAddress(
    var user_id : String? = null,
    var id: String? = "",
    var contact_name:String? = "",
    var contact_number:String? = "",
    var is_default: Boolean? = false,
    var location: CustomerLocation? = null,
    var notes: String? = "",
    var name: String? = "",
    var mobile: String? = "",
    val saveCustomer: CustomerModel? = null,
    var deleteDeliveryAddress: Boolean? = false
): Serializable
