/*
 * Holds one payment service fee setting; every property is nullable, so absent values stay null.
 */
package com.fensaren.data.shop.model

data class PaymentServiceFeeModel(
     val is_taxable: Boolean?,
     val order_types: List<String>?,
     val taken_type: String?,
     val value: String?
)
