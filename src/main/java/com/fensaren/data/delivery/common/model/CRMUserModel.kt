package com.fensaren.data.delivery.common.model

/**
 * The CRM member an order belongs to.
 */
data class CRMUserModel(
    var user_id: String? = null,
    var name: String? = null,
    var phone: String? = null
)
