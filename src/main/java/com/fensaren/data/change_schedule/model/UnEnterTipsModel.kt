package com.fensaren.data.change_schedule.model

/**
 * items may be null as well as empty.
 */
data class UnEnterTipsModel(
    val total: Int? = 0,
    val items: List<UnEnterTipsItemModel>? = null
)
