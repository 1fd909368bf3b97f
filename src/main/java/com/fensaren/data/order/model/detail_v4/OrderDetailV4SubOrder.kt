/*
 * Carries one v4 sub-order: a required dish item list plus nullable id, status, type, time and
 * remark.
 */
package com.fensaren.data.order.model.detail_v4

import com.fensaren.data.order.model.detail_v2.DishesItem

data class OrderDetailV4SubOrder(
    val id: String?,
    val dishes_items: List<DishesItem>,
    val status: String?,
    val type: String?,
    val create_at: Long?,
    val remark: String?,
)
