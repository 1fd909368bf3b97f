package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * A customer's address. Both postcode spellings occur, so both are kept; the coordinate may be
 * missing.
 */
data class CustomerLocation(
    var detail: String? = null,
    var site: String? = null,
    var street: String? = null,
    var postcode: String? = null,
    var post_code: String? = null,
    var city: String? = null,
    var state: String? = null,
    var country: String? = null,
    var coordinate: CustomerCoordinate? = null,
    var name: String? = null,
    var mobile: String? = null
) : Serializable
