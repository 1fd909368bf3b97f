/*
 * Wraps an order's dish lines; items is null when not sent.
 */
package com.fensaren.data.delivery.common.model

data class DishesItemInfoModel(val items: List<DishesItemInfoItemModel>? = null)
