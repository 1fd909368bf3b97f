/*
 * One order-list filter option: its type, subtype and string resource id, plus an optional Compose
 * color, text and subtype value.
 */
package com.fensaren.data.order.model

import androidx.compose.ui.graphics.Color

data class OrderListFilterModel(
    val filterType: FilterType,
    val filterSubType: FilterSubType,
    val stringRes: Int,
    val color: Color? = null,
    val stringContent: String? = null,
    val filterSubTypeValue: String? = null
)
