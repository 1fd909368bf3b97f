/*
 * Holds a single order attribution mode string, with a default when omitted.
 */
package com.fensaren.data.shop.model

data class OrderAttributionSettingModel(
  val mode: String = ""
)
