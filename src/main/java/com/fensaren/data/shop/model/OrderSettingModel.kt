/*
 * Holds flags for seat-based ordering and guest count, both false when omitted.
 */
package com.fensaren.data.shop.model

data class OrderSettingModel(
  val order_by_seat: Boolean = false, // 是否啟用依指定座位點餐
  val requires_guest_count: Boolean = false // 是否允許填寫用餐人數
)
