package com.fensaren.phone_common.order.model

import com.fensaren.phone_order.main_order.model.FilterConditionType

/** A titled group of filter choices of one [type], of which one is chosen. */
data class FilterGroupModel(
    val title: String,
    val type: FilterConditionType,
    val conditionList: List<FilterModel>,
)
