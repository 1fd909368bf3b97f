/*
 * Mutable holder of one item id, defaulting to an empty string, though null is also accepted.
 */
package com.fensaren.data.order.model.confirm

data class FailedDishesItems(
    var item_id: String? = "",
)
