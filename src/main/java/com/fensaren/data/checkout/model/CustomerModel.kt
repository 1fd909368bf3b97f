/*
 * Customer name, phone and user id, each optional and null by default.
 */
package com.fensaren.data.checkout.model

data class CustomerModel(
    val name: String? = null,
    val phone: String? = null,
    val user_id: String? = null
)
