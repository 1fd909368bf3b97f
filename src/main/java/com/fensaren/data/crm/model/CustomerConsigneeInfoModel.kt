package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * Who receives an order, and where.
 */
data class CustomerConsigneeInfoModel(
    var consignee_name: String? = null,
    var phone_number: String? = null,
    var address: CustomerLocation? = null
) : Serializable
