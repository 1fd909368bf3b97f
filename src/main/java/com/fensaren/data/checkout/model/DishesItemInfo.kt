/*
 * Pairs an optional total with dish items typed by the order-detail DishesItem, not this package's
 * class.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.DishesItem

 data class DishesItemInfo(
      var total: Int? = 0,
      var items: List<DishesItem>? = null,
)
