package com.fensaren.phone_common.order.model

import androidx.annotation.StringRes

/**
 * One choice of an order-list filter: its label (a string resource, or [title] when there is
 * none), the value sent with the query, whether it is chosen, and whether it is the choice a reset
 * returns to.
 */
data class FilterModel(
    @StringRes val titleRes: Int = 0,
    val title: String? = null,
    val value: String = "",
    var isSelected: Boolean = false,
    val isDefault: Boolean = false,
)
