/*
 * Has the same three nullable fields as PackageFee: order types, taken type and value string.
 */
package com.fensaren.data.shop.model

data class PackageFeeModel(
  val order_types: List<String>?,
  val taken_type: String?,
  val value: String?
)
