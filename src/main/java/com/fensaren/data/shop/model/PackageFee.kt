/*
 * Holds a fee value string with its taken type and the order types it covers, all nullable.
 */
package com.fensaren.data.shop.model

data class PackageFee(
  val order_types: List<String>?,
  val taken_type: String?,
  val value: String?
)
