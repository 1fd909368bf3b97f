/*
 * Wraps the ongoing shift's staff list; items may be null, not only empty.
 */
package com.fensaren.data.shop.model

data class OnGoingShiftStaffModel(
    val items: List<OnGoingShiftStaffItemModel>?
)
